/*
 * Shows a full-screen page from the create_user_text layout, opened from the registration screen's
 * agreement text; its back image just closes it.
 */
package com.calrolia.ashuangyunli.asactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;

public class CreateUserTextActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_user_text);
        Dom.fullScreen(this);

        ImageView back = findViewById(R.id.button_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 finish();

            }
        });

    }
}
