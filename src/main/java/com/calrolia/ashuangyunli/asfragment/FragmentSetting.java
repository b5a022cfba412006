/*
 * Two switches that write the global flags FragmentMain reads: the order switch turns the socket
 * connection on or off through the heartbeat, and the voice switch decides whether new orders are
 * spoken.
 */
package com.calrolia.ashuangyunli.asfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;

public class FragmentSetting extends Fragment {
    Context context;
    boolean flag = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        context=getActivity();
        Switch swttts = view.findViewById(R.id.swtich_tts);
        Switch swtorder= view.findViewById(R.id.order_online);
        // The heartbeat reads this flag only on its next tick, so the connection closes or comes
        // back up to ten seconds after the switch moves.
        swtorder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    Dom.order_isopen=true;
                }else {
                    Dom.order_isopen=false;
                }
            }
        });
        // Read when each new order message is handled, so the change applies from the next order
        // on.
        swttts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if(isChecked){
                    Dom.tts_isopen=true;
                }else {
                    Dom.tts_isopen=false;
                }
            }
        });
        return view;
    }
}
