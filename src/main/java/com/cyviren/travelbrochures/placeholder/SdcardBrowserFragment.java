/*
 * Reports its onStart and onStop to the New Relic ApplicationStateMonitor, so the agent counts
 * this fragment as visible or hidden.
 */
package com.cyviren.travelbrochures.placeholder;

import android.support.v4.app.Fragment;

import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class SdcardBrowserFragment extends Fragment {

	@Override
	public void onStart() {
		super.onStart();
		ApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	public void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}

}
