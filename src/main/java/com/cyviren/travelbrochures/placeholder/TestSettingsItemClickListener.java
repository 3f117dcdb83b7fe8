/*
 * Handles item clicks for a TestSettingsFragment list. It keeps the fragment passed to its
 * constructor, and its onItemClick has an empty body.
 */
package com.cyviren.travelbrochures.placeholder;

import android.view.View;
import android.widget.AdapterView;

class TestSettingsItemClickListener implements AdapterView.OnItemClickListener {

	final TestSettingsFragment fragment;

	TestSettingsItemClickListener(final TestSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Item clicks are ignored
	}

}
