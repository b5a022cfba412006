/*
 * Outer list adapter with one row per order group: each row holds a nested ListView filled by
 * ListViewOrdersListViewAdapter from that group's rows, plus a grab button. The list is the same
 * object FragmentMain edits, so counts and rows follow its changes on each notifyDataSetChanged.
 * Each button carries its row position as a tag for the shared click listener, and a
 * CountDownTimer keeps a newly inflated button disabled for five seconds.
 */
package com.calrolia.ashuangyunli.asfragment;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.calrolia.ashuangyunli.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewOrdersAdapter extends BaseAdapter {
    private Context mContext;
    View.OnClickListener myclick;
    /**
     * The empty list is replaced in the constructor by the caller's list, which is kept by
     * reference.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> DataList = new ArrayList<>();

    public ListViewOrdersAdapter(Context context, View.OnClickListener myclick, ArrayList<ArrayList<HashMap<String, String>>> list) {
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
        // The countdown starts only when a row view is first inflated; a recycled view is bound to
        // a new position with its button in whatever state its timer left it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_item, null);
            holder.listView=convertView.findViewById(R.id.list);
            holder.send_order=convertView.findViewById(R.id.send_order);
            // 5000 ms in total with a tick every 1000 ms.
            new TimeCount(5000,1000,holder.send_order).start();//构造CountDownTimer对象
            convertView.setTag(holder); // 给convertView添加holder
        } else {
            holder = (ViewHolder) convertView.getTag(); // 得到holder
        }

        ViewGroup.LayoutParams layoutParams=holder.listView.getLayoutParams();
        // The nested list is given 400 px per inner row so all of them show without scrolling
        // inside the outer list; a group of 3 rows gets 1200 px.
        layoutParams.height=400*DataList.get(position).size();

        holder.listView.setLayoutParams(layoutParams);

        // 设置数据
        ListViewOrdersListViewAdapter adapter = new
                ListViewOrdersListViewAdapter(mContext, null, DataList.get(position));
        holder.listView.setAdapter(adapter);

        // The tag is set on every bind so a recycled button reports its current position, which
        // the listener uses as an index into the shared list.
        holder.send_order.setTag(position);
        holder.send_order.setOnClickListener(myclick);
        return convertView;
    }

    /**
     * Disables the given button while counting down and enables it with the grab label when time
     * runs out.
     */
    class TimeCount extends CountDownTimer {
        Button bt;
        public TimeCount(long millisInFuture, long countDownInterval,Button bt) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
            this.bt=bt;
        }
        @Override
        public void onFinish() {//计时完毕时触发
            bt.setText("接单");
            bt.setBackgroundColor(0xff104ca0);
            bt.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示

            bt.setClickable(false);
            bt.setBackgroundColor(0xff66667e);
            // Integer division truncates, so 4,999 ms remaining displays as 4 seconds.
            bt.setText(millisUntilFinished / 1000+"秒后可接单");
        }
    }
    class ViewHolder {
        private ListView listView;
        private Button send_order;
    }

}
