/*
 * Shows a list of string maps as toggle cells in a grid that allows many selections. Each map's
 * "num" value is the cell text, and its "isChecked" value chooses the checked or unchecked
 * background and text colour. setSelection flips that flag inside the map itself, so the change
 * shows only after the grid redraws. The caller can read the choices back from the same list
 * through getDataList.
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

public class GridViewCheckAdapter extends BaseAdapter {

	private Context mContext;
	private int lastPosition = -1;
	private ArrayList<HashMap<String, String>> DataList = new ArrayList<HashMap<String,String>>();
	
	public GridViewCheckAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Keeps the caller's list itself, so toggles made here show up in the caller's list and in
	 * getDataList.
	 */
	public void setDataList(ArrayList<HashMap<String,String>> list){
		DataList = list;		
	}
	
	// Toggles the "isChecked" flag of the item at the given position
	public void setSelection(int position) {
        lastPosition = position;
        // Each map must hold an "isChecked" key, or equals is called on null and throws. Any value
        // other than "0", including "1", counts as checked and becomes "0".
        if(DataList.get(position).get("isChecked").equals("0")){
        	HashMap<String,String> map = DataList.get(position);
        	map.put("isChecked", "1");
	    	// The map was already changed in place, so this set stores the same object back at its
	    	// index.
	    	DataList.set(position, map);	        	
        }else{
        	HashMap<String,String> map = DataList.get(position);
	    	map.put("isChecked", "0");
	    	DataList.set(position, map);      	
        }
	}
	
	public ArrayList<HashMap<String, String>> getDataList(){
		return DataList;	        
	}

	@Override
	public int getCount() {
		return DataList.size();
	}

	/**
	 * Returns the position boxed as an Integer, not the row's map.
	 */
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
		// A null convertView means no recycled cell is available, so one is inflated and its
		// holder is stored in the tag for later reuse.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_gridview_item, null);
			holder.textView =convertView.findViewById(R.id.textView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(DataList.get(position).get("num"));
        // Only the exact string "1" gets the checked style; every other value, such as "0", gets
        // the unchecked one.
        if (DataList.get(position).get("isChecked").equals("1")) {
        	holder.textView.setBackgroundResource(R.drawable.icon_typexuanzhong);
        	holder.textView.setTextColor(0xFFff8700);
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
