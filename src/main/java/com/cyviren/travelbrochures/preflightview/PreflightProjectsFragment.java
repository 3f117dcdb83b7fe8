/*
 * Shows the model's preflight accounts and their publications as one grid, each account header a
 * full row above its publication cards. onStart subscribes to the model's account-refreshed
 * signal, draws whatever accounts the model already holds, shows the spinner and starts a refresh.
 * When a refresh finishes, the handler posts a runnable that rebuilds the list on the UI thread.
 * Pulling down starts another refresh, and onStop unsubscribes. The fragment and the adapter share
 * _items, which is refilled in place and then announced with notifyDataSetChanged.
 */
package com.cyviren.travelbrochures.preflightview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.preflight.MasterAccount;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * "My Projects": the grid of the projects the user may preview, grouped under their accounts,
 * refreshed by pulling down.
 */
public class PreflightProjectsFragment extends Fragment {

    @Inject ThreadUtils _threadUtils;
    @Inject PreflightModel _preflightModel;

    PreflightProjectsAdapter _projectsAdapter;

    /**
     * Handed to the adapter in onCreateView, so showProjectView clears and refills this same list
     * rather than assigning a new one.
     */
    private final List<Object> _items = new ArrayList<Object>();
    private SwipeRefreshLayout _swipeRefreshLayout;

    /**
     * The accounts were refreshed (on the executor's thread): show them on the UI thread.
     */
    private final Signal.Handler<List<MasterAccount>> _accountListRefreshedHandler = new Signal.Handler<List<MasterAccount>>() {
        @Override
        public void onDispatch(List<MasterAccount> accounts) {
            // The accounts argument is not used; showProjectView reads the accounts from the model
            // again.
            _threadUtils.runOnUiThread(new ShowProjectsRunnable(PreflightProjectsFragment.this));
        }
    };

    public PreflightProjectsFragment() {
        // Injecting in the constructor sets the model and thread helper before onCreateView or
        // onStart can use them.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preflight_projects, container, false);

        _swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.preflight_projects_refresh);
        _swipeRefreshLayout.setOnRefreshListener(new ProjectsRefreshListener(this));

        int columns = getResources().getInteger(R.integer.preflight_project_columns);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
        // The lookup reads view types through _projectsAdapter, which is assigned below, before
        // the RecyclerView has laid anything out.
        layoutManager.setSpanSizeLookup(new ProjectSpanSizeLookup(this, columns));

        _projectsAdapter = new PreflightProjectsAdapter(getActivity(), _items);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.preflight_projects_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(_projectsAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The handler is added before the refresh starts, so a refresh that finishes quickly still
        // reaches it.
        _preflightModel.getAccountListRefreshedSignal().add(_accountListRefreshedHandler);
        showProjectView();
        // This comes after showProjectView because that method stops the spinner when it ends.
        _swipeRefreshLayout.setRefreshing(true);
        _preflightModel.refreshAccounts();
    }

    @Override
    public void onStop() {
        // This pairs with the add in onStart, so results that arrive while the fragment is stopped
        // do not rebuild the grid.
        _preflightModel.getAccountListRefreshedSignal().remove(_accountListRefreshedHandler);
        super.onStop();
    }

    /**
     * Rebuilds the grid from the model's accounts: each account's header and projects, or an
     * error row when there is no account or no project.
     */
    void showProjectView() {
        // Before onCreateView there is no adapter to notify, so a refresh result that arrives then
        // is dropped.
        if (_projectsAdapter == null) {
            return;
        }
        List<MasterAccount> accounts = _preflightModel.getAccounts();
        _items.clear();
        int projectCount = 0;
        if (accounts != null) {
            for (MasterAccount account : accounts) {
                _items.add(account);
                _items.addAll(account.getPublications());
                projectCount += account.getPublications().size();
            }
        }
        // For example, account A with publications p1 and p2 plus account B with none gives [A,
        // p1, p2, B] and a count of 2, with no error row. If both accounts have no publications,
        // the list is [A, B, NoProjectsError].
        if (accounts == null || accounts.isEmpty()) {
            _items.clear();
            _items.add(new PreflightProjectsAdapter.NoAccountsError());
        } else if (projectCount == 0) {
            _items.add(new PreflightProjectsAdapter.NoProjectsError());
        }
        DpsLog.d(DpsLogCategory.PREFLIGHT, "Showing %d projects", projectCount);
        _projectsAdapter.notifyDataSetChanged();
        // This stops the spinner that onStart or the pull gesture started.
        if (_swipeRefreshLayout != null) {
            _swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Swipe-to-refresh listener that reloads the preflight accounts.
     */
    private static class ProjectsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        final PreflightProjectsFragment _fragment;

        ProjectsRefreshListener(PreflightProjectsFragment fragment) {
            _fragment = fragment;
        }

        @Override
        public void onRefresh() {
            // The result comes back through the signal handler, which redraws the grid and stops
            // the spinner.
            _fragment._preflightModel.refreshAccounts();
        }
    }

    /**
     * Span size lookup: publication cards take one column, all other items the full row.
     */
    private static class ProjectSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        final PreflightProjectsFragment _fragment;
        final int columns;

        ProjectSpanSizeLookup(PreflightProjectsFragment fragment, int columnCount) {
            super();
            _fragment = fragment;
            columns = columnCount;
        }

        @Override
        public int getSpanSize(int position) {
            int span;
            switch(_fragment._projectsAdapter.getItemViewType(position)) {
            // With 3 columns, three cards share a row, while headers and errors span all 3.
            case PreflightProjectsAdapter.VIEW_TYPE_PUBLICATION:
                span = 1;
                break;
            default:
                span = columns;
                break;
            }
            return span;
        }
    }

    /**
     * Runnable that shows the project view of the fragment.
     */
    private static class ShowProjectsRunnable implements Runnable {
        final PreflightProjectsFragment _fragment;

        ShowProjectsRunnable(PreflightProjectsFragment fragment) {
            _fragment = fragment;
        }

        @Override
        public void run() {
            // This runs on the UI thread because it changes the list the adapter shows and
            // notifies the adapter.
            _fragment.showProjectView();
        }
    }
}
