/*
 * Callback the manager's dialogs invoke after changing entries, so views reload.
 */
package com.gallelix.keyvaluemanagerlibrary;

public interface RefreshListener {
	void onRefresh();
}
