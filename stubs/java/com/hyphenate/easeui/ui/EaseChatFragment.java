// Stand-in for EaseUI's chat screen (the Hyphenate chat UI kit, not served). It sends and shows no
// messages; it shows which conversation is open: the peer's user id from the arguments.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class EaseChatFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        TextView peer = new TextView(getActivity());
        peer.setPadding(24, 24, 24, 24);
        peer.setText("与 " + args.getString("userId") + " 的对话");
        return peer;
    }
}
