/*
 * Shows each map's "name" value in a grid where at most one cell is highlighted at a time. The
 * highlighted cell is the one whose position equals the index last passed to setSelection. The
 * selection lives only in the adapter; the data maps are never changed. A redraw is needed before
 * a new selection shows.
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

public class GridViewRadioAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts at -1, which matches no position, so no cell is highlighted until setSelection is
	 * called.
	 */
	private int lastPosition = -1;
	private ArrayList<HashMap<String, String>> DataList = new ArrayList<HashMap<String,String>>();
	
	public GridViewRadioAdapter(Context context) {
		mContext = context;
	}
	
	public void setDataList(ArrayList<HashMap<String,String>> list){
		DataList = list;		
	}
	
	/**
	 * Only the index is stored. On the next redraw the previously chosen cell loses its highlight,
	 * because just one position can match.
	 */
	public void setSelection(int position) {
        lastPosition = position;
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
	
	public ArrayList<HashMap<String, String>> getDataList(){
		return DataList;	        
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_gridview_item, null);
			holder.textView =convertView.findViewById(R.id.textView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(DataList.get(position).get("name"));
	    // For example, after setSelection(2), only the cell at position 2 gets the selected
	    // background and colour.
	    if(lastPosition == position){
	    	holder.textView.setBackgroundResource(R.drawable.icon_typexuanzhong);
	    	holder.textView.setTextColor(0xFF104CA0);
	    }else{
	    	holder.textView.setBackgroundResource(R.drawable.icon_typeweixuanzhong);
	    	holder.textView.setTextColor(0xFF999999);
	    }		
		return convertView;
	}

	class ViewHolder{
		private TextView textView;
	}

}
