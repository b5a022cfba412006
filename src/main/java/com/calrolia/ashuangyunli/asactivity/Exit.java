/*
 * Acts as a small exit dialog that closes on any touch its views don't consume, while taps inside
 * exit_layout only show a hint toast. exitbutton1 just closes, and exitbutton0 first stores "0k"
 * under the "isreding" key of the "isreding" preferences.
 */
package com.calrolia.ashuangyunli.asactivity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;

/**
 * 功能描述："Exit"
 */
public class Exit extends Activity {

    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_dialog);
        Dom.fullScreen(this);
        layout = findViewById(R.id.exit_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
            }
        });
    }  
  
    @Override  
    public boolean onTouchEvent(MotionEvent event) {
        finish();  
        return true;  
    }

    public void exitbutton1(View v) {
        finish();  
    }

    public void exitbutton0(View v) {
        SharedPreferences UserInfo = getSharedPreferences("isreding",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = UserInfo.edit();
        editor.putString("isreding", "0k");
        // commit writes synchronously, so the value is stored before finish closes the screen.
        editor.commit();
        finish();

    }

}
