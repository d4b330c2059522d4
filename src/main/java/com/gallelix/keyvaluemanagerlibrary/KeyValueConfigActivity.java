/*
 * Abstract screen that lists key/value entries and wires the reset, add, save and load buttons to
 * a KeyValueManager. onCreate runs the subclass hooks setupConfig and setupViews, looks up the
 * list, then fills it. Manager dialogs call back through onRefresh, which reloads entries through
 * loadEntries and ends with the onListUpdated hook. Subclasses must assign configManager before
 * any button is tapped, since the handlers read it.
 */
package com.gallelix.keyvaluemanagerlibrary;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

public abstract class KeyValueConfigActivity extends AppCompatActivity implements RefreshListener {

	protected KeyValueManager configManager;
	protected ListView listView;
	protected KeyValueAdapter adapter = null;

	protected abstract void setupConfig();

	protected abstract void setupViews();

	protected abstract void addEntry();

	protected abstract void onListUpdated();

	protected abstract List<KeyValueEntry> loadEntries();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyvalue_config);

		// setup config
		setupConfig();
		// set up views
		setupViews();

		// This must be assigned before refreshList runs, because its first call attaches the
		// adapter to this list.
		listView = (ListView) findViewById(R.id.listView);

		Button btnResetPattern = (Button) findViewById(R.id.btn_reset_pattern);
		btnResetPattern.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				configManager.confirmReset(KeyValueConfigActivity.this);
			}
		});

		Button btnAddPattern = (Button) findViewById(R.id.btn_add_pattern);
		btnAddPattern.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addEntry();
			}
		});

		Button btnSaveConfig = (Button) findViewById(R.id.btn_save_config);
		btnSaveConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				configManager.showSaveDialog();
			}
		});

		Button btnLoadConfig = (Button) findViewById(R.id.btn_load_config);
		btnLoadConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				configManager.showLoadDialog(KeyValueConfigActivity.this);
			}
		});

		refreshList();
	}

	/**
	 * The first call creates the adapter; later calls reuse it and only swap its items.
	 */
	private void refreshList() {
		// sync patterns to listView
		List<KeyValueEntry> entries = loadEntries();

		if (adapter == null) {
			adapter = new KeyValueAdapter(this, R.layout.listview_item_row, entries);
			listView.setAdapter(adapter);
		} else {
			adapter.replaceItems(entries);
		}

		onListUpdated();
	}

	@Override
	public void onRefresh() {
		refreshList();
	}

	/**
	 * Called when a key button is tapped. Despite its name, it asks the manager to confirm
	 * deleting that key and passes this activity as the refresh listener.
	 */
	void editEntry(String name) {
		configManager.confirmDelete(name, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
