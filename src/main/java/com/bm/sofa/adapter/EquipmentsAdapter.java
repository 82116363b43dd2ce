/*
 * Feeds a ListView one row per device map: getCount and getItem read whatever list setAroundBTs
 * last handed in, and getView writes only the map's "name" into the row's text view, so the
 * address is carried but never shown.
 */
package com.bm.sofa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.sofa.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of Bluetooth devices, each a map with "name" and "address", in the order of the list.
 */
public class EquipmentsAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * Starts empty, so getCount returns 0 before setAroundBTs is called.
	 */
	private ArrayList<HashMap<String, String>> aroundBTs = new ArrayList<HashMap<String, String>>();

	public EquipmentsAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setAroundBTs(ArrayList<HashMap<String, String>> aroundBTs) {
		// Keeps the caller's list itself and does not call notifyDataSetChanged, so the caller
		// must do that before the view shows new rows.
		this.aroundBTs = aroundBTs;
	}

	@Override
	public int getCount() {
		return aroundBTs.size();
	}

	@Override
	public Object getItem(int position) {
		return aroundBTs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only its name text is rewritten below.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_equipment, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_equipment_name)).setText(aroundBTs.get(position).get("name"));
		return convertView;
	}
}
