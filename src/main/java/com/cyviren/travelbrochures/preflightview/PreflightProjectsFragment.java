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
 * refreshed by pulling down. Its callbacks are the classes PreflightProjectsFragment$2 (refresh),
 * $3 (span sizes) and $4 (show the projects); this class holds only the one anonymous class $1.
 */
public class PreflightProjectsFragment extends Fragment {

    @Inject ThreadUtils _threadUtils;
    @Inject PreflightModel _preflightModel;

    PreflightProjectsAdapter _projectsAdapter;

    private final List<Object> _items = new ArrayList<Object>();
    private SwipeRefreshLayout _swipeRefreshLayout;

    /**
     * The accounts were refreshed (on the executor's thread): show them on the UI thread.
     */
    private final Signal.Handler<List<MasterAccount>> _accountListRefreshedHandler = new Signal.Handler<List<MasterAccount>>() {
        @Override
        public void onDispatch(List<MasterAccount> accounts) {
            _threadUtils.runOnUiThread(new PreflightProjectsFragment$4(PreflightProjectsFragment.this));
        }
    };

    public PreflightProjectsFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preflight_projects, container, false);

        _swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.preflight_projects_refresh);
        _swipeRefreshLayout.setOnRefreshListener(new PreflightProjectsFragment$2(this));

        int columns = getResources().getInteger(R.integer.preflight_project_columns);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
        layoutManager.setSpanSizeLookup(new PreflightProjectsFragment$3(this, columns));

        _projectsAdapter = new PreflightProjectsAdapter(getActivity(), _items);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.preflight_projects_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(_projectsAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        _preflightModel.getAccountListRefreshedSignal().add(_accountListRefreshedHandler);
        showProjectView();
        _swipeRefreshLayout.setRefreshing(true);
        _preflightModel.refreshAccounts();
    }

    @Override
    public void onStop() {
        _preflightModel.getAccountListRefreshedSignal().remove(_accountListRefreshedHandler);
        super.onStop();
    }

    /**
     * Rebuilds the grid from the model's accounts: each account's header and projects, or an
     * error row when there is no account or no project.
     */
    void showProjectView() {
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
        if (accounts == null || accounts.isEmpty()) {
            _items.clear();
            _items.add(new PreflightProjectsAdapter.NoAccountsError());
        } else if (projectCount == 0) {
            _items.add(new PreflightProjectsAdapter.NoProjectsError());
        }
        DpsLog.d(DpsLogCategory.PREFLIGHT, "Showing %d projects", projectCount);
        _projectsAdapter.notifyDataSetChanged();
        if (_swipeRefreshLayout != null) {
            _swipeRefreshLayout.setRefreshing(false);
        }
    }
}
