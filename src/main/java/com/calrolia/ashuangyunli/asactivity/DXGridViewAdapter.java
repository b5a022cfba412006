/*
 * Turns a list of maps into grid cells showing each map's "name" value, with one cell drawn as
 * selected. changeState stores the chosen position and refreshes the grid, and getView compares
 * each position with it to pick the text colour and, when bord is true, the selected or unselected
 * background drawable.
 */
package com.calrolia.ashuangyunli.asactivity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolia.ashuangyunli.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DXGridViewAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> mList;
    private Context mContext;
    /**
     * Starts at 0, so the first cell shows as selected until changeState is called.
     */
    private int selectorPosition;
    private boolean bord;

    public DXGridViewAdapter(Context mContext,
                           ArrayList<HashMap<String, String>> mList, boolean bord) {

        this.mContext = mContext;
        this.mList = mList;
        this.bord=bord;

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid asks getView for no position and mList is never
        // read there unchecked.
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (mList != null) {
            return mList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        if (mList != null) {
            return position;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = View.inflate(mContext, R.layout.type_gridv_item,
                null);
        RelativeLayout ll = itemView.findViewById(R.id.ll);
        TextView tv = itemView.findViewById(R.id.tv);
        tv.setText(mList.get(position).get("name"));
        if (selectorPosition == position) {
            if(bord){
                ll.setBackgroundResource(R.drawable.icon_xuanzhong);
            }
            tv.setTextColor(Color.parseColor("#104CA0"));

        }else {
            if(bord){
                ll.setBackgroundResource(R.drawable.icon_weixuanzhong);
            }
            tv.setTextColor(Color.parseColor("#5E5E5E"));
        }

        return itemView;
    }
    /**
     * Any int is accepted; a position outside the list simply leaves every cell unselected.
     */
    public void changeState(int pos) {
        selectorPosition = pos;
        notifyDataSetChanged();
    }

}
