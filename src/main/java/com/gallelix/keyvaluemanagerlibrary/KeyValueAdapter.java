/*
 * Binds key/value entries to list rows, showing each key on a button and its value as text. Rows
 * are reused through a holder kept in the view tag, and tapping a key calls back into the hosting
 * KeyValueConfigActivity.
 */
package com.gallelix.keyvaluemanagerlibrary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class KeyValueAdapter extends ArrayAdapter<KeyValueEntry> {
	Context context;
	int layoutResId;
	List<KeyValueEntry> items = null;

	public KeyValueAdapter(Context context, int layoutResourceId, List<KeyValueEntry> entries) {
		super(context, layoutResourceId, entries);
		this.layoutResId = layoutResourceId;
		this.context = context;
		this.items = entries;
	}

	/**
	 * Clears and refills the list given to the constructor, then redraws. The argument must be a
	 * different list object, or the clear would empty it before addAll.
	 */
	public void replaceItems(List<KeyValueEntry> list) {
		items.clear();
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResId, parent, false);

			holder = new ViewHolder();
			holder.keyButton = (Button) row.findViewById(R.id.btn_key);
			holder.valueText = (TextView) row.findViewById(R.id.tv_text);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		final KeyValueEntry entry = items.get(position);
		holder.keyButton.setText(entry.getKey());
		holder.valueText.setText(entry.getValue());

		// The context must be a KeyValueConfigActivity for this cast. The handler is set again on
		// every bind so that a recycled row acts on the entry it now shows.
		holder.keyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((KeyValueConfigActivity) context).editEntry(entry.getKey());
			}
		});

		return row;
	}

	static class ViewHolder {
		Button keyButton;
		TextView valueText;
	}
}
