/*
 * Inner list adapter that shows one line per row map of an order group, giving the start and end
 * address, price, type text and bill number. It reads the list it was given by reference and
 * inflates one item view per row, reusing views through a ViewHolder.
 */
package com.calrolia.ashuangyunli.asfragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrolia.ashuangyunli.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewOrdersListViewAdapter extends BaseAdapter {
    private Context mContext;
    View.OnClickListener myclick;
    /**
     * Replaced in the constructor by the group list passed in, which is never copied.
     */
    private ArrayList<HashMap<String, String>> DataList = new ArrayList<>();

    public ListViewOrdersListViewAdapter(Context context, View.OnClickListener myclick, ArrayList<HashMap<String, String>> list) {
        mContext=context;
        this.myclick=myclick;
        DataList=list;
    }
    @Override
    public int getCount() {
        return DataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Each inner row view is inflated once and then reused, with its TextViews kept in the
            // holder.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_listview_item, null);
            holder.tv_staraddr=convertView.findViewById(R.id.tv_staraddr);
            holder.tv_endaddr=convertView.findViewById(R.id.tv_endaddr);
            holder.tv_pic=convertView.findViewById(R.id.tv_pic);
            holder.tv_contxt=convertView.findViewById(R.id.tv_contxt);
            holder.yundan_id=convertView.findViewById(R.id.yundan_id);
            convertView.setTag(holder); // 给convertView添加holder
        } else {
            holder = (ViewHolder) convertView.getTag(); // 得到holder
        }

        // 设置数据
        holder.tv_staraddr.setText(DataList.get(position).get("foaddr"));
        holder.tv_endaddr.setText(DataList.get(position).get("toaddr"));
        holder.tv_pic.setText(DataList.get(position).get("price"));
        holder.tv_contxt.setText(DataList.get(position).get("otype"));
        holder.yundan_id.setText(DataList.get(position).get("billnum"));

        return convertView;
    }

    class ViewHolder {
        private TextView tv_staraddr, tv_endaddr, tv_pic, tv_contxt, yundan_id;
    }

}
