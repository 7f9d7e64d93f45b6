/*
 * Backs the address list under the map. update swaps in a new list of GpsView.Address rows and
 * refreshes the view. getView fills each row's two text views and tags the row with its Address,
 * which GpsView.onItemClick reads back. Row 0, the map-centre address, is coloured apart from the
 * POI rows.
 */
package com.k1.store.page.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.utils.Res;

import java.util.ArrayList;
import java.util.List;

public class InfoListViewAdapter extends BaseAdapter {

	private List<GpsView.Address> mList = new ArrayList<>();
	private LayoutInflater mInflater;
	private Context mContext;

	public InfoListViewAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public void update(List<GpsView.Address> list) {
		// Keeps the caller's list by reference instead of copying it.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The background is set only when a row is inflated; recycled rows keep it.
			convertView = mInflater.inflate(R.layout.activity_amap_text, null);
			convertView.setBackgroundResource(R.drawable.general_selector);
		}
		GpsView.Address address = (GpsView.Address) getItem(position);
		TextView title = (TextView) convertView.findViewById(R.id.text_map);
		TextView load = (TextView) convertView.findViewById(R.id.text_load);
		
		// Colours are set on every bind because a recycled row may still carry the other colour.
		if (position == 0) {
			title.setTextColor(Res.color.k1);
			load.setTextColor(Res.color.k1);
		} else {
			int color = mContext.getResources().getColor(R.color.color_text);
			title.setTextColor(color);
			load.setTextColor(color);
		}
		title.setText(address.address);
		load.setText(address.snippet);
		// The tag is what GpsView.onItemClick casts back to an Address for save.
		convertView.setTag(address);
		return convertView;
	}
}
