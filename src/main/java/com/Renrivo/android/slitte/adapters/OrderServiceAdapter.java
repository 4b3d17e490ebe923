/*
 * Lists order-service places as plain one-line rows, taking each row's text from the place's
 * "Name" field.
 */
package com.Renrivo.android.slitte.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Renrivo.android.slitte.SlitteApp;

import java.util.ArrayList;

import org.json.JSONObject;

/** The order service's places (server JSON with "PlaceID" and "Name"), one row per place. */
public class OrderServiceAdapter extends ArrayAdapter<JSONObject> {

	public OrderServiceAdapter(ArrayList<JSONObject> _alPlaces) {
		// A null list becomes an empty one, so the adapter starts with no rows.
		super(SlitteApp.getAppContext(), android.R.layout.simple_list_item_1, _alPlaces == null ? new ArrayList<JSONObject>() : _alPlaces);
	}

	@Override
	public View getView(int _iPosition, View _convertView, ViewGroup _parent) {
		TextView tvView = (TextView) super.getView(_iPosition, _convertView, _parent);
		// optString gives an empty string when "Name" is missing, so the row stays blank instead
		// of failing.
		tvView.setText(getItem(_iPosition).optString("Name"));
		return tvView;
	}
}
