/*
 * Backs the input-tip list shown in search mode. setData copies the given tips into this adapter's
 * own list and refreshes the view. getView shows each tip's name and district using the same row
 * layout as the address list. GpsView indexes its own tip copy by row position, so both lists must
 * receive the same data.
 */
package com.k1.store.page.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.k1.store.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {

	private List<Tip> mInputTips = new ArrayList<>();
	private LayoutInflater mInflater;
	private Context mContext;
	
	public SearchAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void setData(List<Tip> list) {
		// Replaces the contents rather than keeping the caller's list.
		mInputTips.clear();
		mInputTips.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mInputTips.size();
	}

	@Override
	public Object getItem(int position) {
		return mInputTips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated and given its background only when there is no recycled view to reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_amap_text, null);
			convertView.setBackgroundResource(R.drawable.general_selector);
		}

		TextView text = (TextView) convertView.findViewById(R.id.text_map);
		TextView load = (TextView) convertView.findViewById(R.id.text_load);
		text.setText(mInputTips.get(position).getName());
		load.setText(mInputTips.get(position).getDistrict());
		return convertView;
	}

}
