package com.cyviren.travelbrochures.preflightview;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Swipe-to-refresh listener that reloads the preflight accounts.
 */
class PreflightProjectsFragment$2 implements SwipeRefreshLayout.OnRefreshListener {
    final PreflightProjectsFragment this$0;

    PreflightProjectsFragment$2(PreflightProjectsFragment preflightprojectsfragment) {
        this$0 = preflightprojectsfragment;
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh only asks the shared model to reload accounts; it never touches the
        // adapter.
        this$0._preflightModel.refreshAccounts();
    }
}
