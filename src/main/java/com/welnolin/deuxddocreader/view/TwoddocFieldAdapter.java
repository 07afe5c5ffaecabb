/*
 * Shows each result field as a list row with its label and value.
 */
package com.welnolin.deuxddocreader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welnolin.deuxddocreader.R;
import com.welnolin.deuxddocreader.bean.response.ResultFieldV1;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TwoddocFieldAdapter extends ArrayAdapter<ResultFieldV1> {
	public TwoddocFieldAdapter(Context context, List<ResultFieldV1> fields) {
		// No layout resource id is given because getView inflates its own row layout.
		super(context, 0, fields);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ResultFieldV1 field = getItem(position);
		// A recycled row is reused, so both texts are rewritten below in every case to avoid
		// showing an earlier field's values.
		if (convertView == null) {
			// Passing parent with false takes its layout params without attaching the row, since
			// the ListView attaches it itself.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.twoddoc_list_adapter, parent, false);
		}

		TextView twoddocFieldKey = convertView.findViewById(R.id.twoddocFieldKey);
		TextView twoddocFieldValue = convertView.findViewById(R.id.twoddocFieldValue);

		// With an empty or null label both texts are cleared, as in a new row.
		if (StringUtils.isNotEmpty(field.getLabel())) {
			twoddocFieldKey.setText(field.getLabel());
			twoddocFieldValue.setText(field.getValue());
		} else {
			twoddocFieldKey.setText(null);
			twoddocFieldValue.setText(null);
		}

		return convertView;
	}
}
