/*
 * Turns each map in a list into a row showing its start and end addresses, its total, the "toname"
 * and "tophone" values and its id. All delete buttons share one click listener given to the
 * constructor. Each button's tag holds its row position, so that listener can tell which row was
 * tapped. The constructor keeps a reference to the given list, not a copy, so later changes to
 * that list show after a redraw.
 */
package com.calrolia.ashuangyunli.asactivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrolia.ashuangyunli.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewPackageAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * This one listener is attached to the delete button of every row.
	 */
	View.OnClickListener myclick;
	private ArrayList<HashMap<String, String>> DataList = new ArrayList<HashMap<String, String>>();
	
	public ListViewPackageAdapter(Context context,View.OnClickListener click,ArrayList<HashMap<String, String>> str){
		this.mContext = context;
		myclick = click;
		DataList = str;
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
		// Rows are recycled. The six views are looked up once per inflated row and cached in the
		// holder kept in the view's tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.package_item, null);
			holder.tv_staraddr = convertView.findViewById(R.id.tv_staraddr);
			holder.tv_endaddr = convertView.findViewById(R.id.tv_endaddr);
			holder.tv_pic = convertView.findViewById(R.id.tv_pic);
			holder.tv_contxt = convertView.findViewById(R.id.tv_contxt);
			holder.tv_del = convertView.findViewById(R.id.tv_del);
			holder.yundan_id = convertView.findViewById(R.id.yundan_id);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_staraddr.setText(DataList.get(position).get("saddr"));
		holder.tv_endaddr.setText(DataList.get(position).get("eaddr"));
		holder.tv_pic.setText(DataList.get(position).get("total"));
		// String concatenation turns a missing key into the text "null". For example, with no
		// "tophone", the row shows "Ann null".
		holder.tv_contxt.setText(DataList.get(position).get("toname")+" "+DataList.get(position).get("tophone"));
		holder.yundan_id.setText(DataList.get(position).get("id"));
		// The delete button carries its row position for the click listener
		holder.tv_del.setTag(position);
		// The tag and listener are set again on every bind, so a recycled row reports its new
		// position, not the one it first showed.
		holder.tv_del.setOnClickListener(myclick);
		return convertView;
	}
	
	class ViewHolder{
		private TextView tv_staraddr,tv_endaddr,tv_pic,yundan_id,tv_contxt,tv_del;		
	}

}
