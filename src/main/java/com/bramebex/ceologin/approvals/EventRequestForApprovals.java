/*
 * Shows the event requests waiting for approval in a paged list with pull-to-refresh, and lets the
 * user approve or reject each one. The fragment is the ApprovalView for
 * EventRequestForApprovalsPresenter. It forwards first-page, next-page and status-change requests
 * to the presenter. The shared list, the loading flag, the page count and the widgets are reached
 * through the interface methods, so rows can be changed and redrawn from outside this class. The
 * list and page count are kept in the instance state so a rebuilt view can skip the first network
 * load.
 */
package com.bramebex.ceologin.approvals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.ApprovalsAdapter;
import com.bramebex.ceologin.approvals.impli.ApprovalView;
import com.bramebex.ceologin.approvals.impli.EventRequestForApprovalsPresenter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

public class EventRequestForApprovals extends BaseHomeFragment implements ApprovalView {

    private LinearLayout emptyView;
    private ApprovalsAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar bottomLoader;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EventRequestForApprovalsPresenter presenter;
    private boolean loading = false;
    private View rootView;
    /**
     * Rows reached through getApprovalList and emptied by clearData. On restore, onViewCreated
     * replaces it with the saved copy before anything reads it.
     */
    private ArrayList leaveList = new ArrayList();
    /**
     * Set only through setTotalPage. It stays 0 until then, and while it is 1 or less the scroll
     * listener never asks for another page.
     */
    private int totalPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_updates, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restoring must come before the size check below. After a rotation with, say, 15 saved
        // rows, the size is 15 and no request is sent; a first open has an empty list and triggers
        // the load.
        if (savedInstanceState != null) {
            leaveList = (ArrayList) savedInstanceState.getSerializable("leave_list");
            totalPage = savedInstanceState.getInt("total_page");
        }
        rootView = view;
        // The presenter must exist before setAdapter and the refresh listener are wired, since
        // their callbacks call it. setGUI has to run before both because they use the widgets it
        // looks up.
        presenter = new EventRequestForApprovalsPresenter(this);
        setGUI(view);
        setAdapter();
        setPullToRefreshListener();
        if (getApprovalList().size() < 1) {
            if (Connectivity.isConnected(getHomeScreen())) {
                getSwipeRefreshLayout().setRefreshing(true);
                // false is the flag for a fresh load; the scroll listener passes true when it
                // wants the next page.
                presenter.loadRequests(false);
            } else {
                // Offline with no rows, the empty view is shown instead of a blank list.
                setNoRecordVisibility(View.VISIBLE);
                AppToast.showSnackbarResId(getRootView(), R.string.internet);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onViewCreated, or the saved rows are never
        // restored.
        outState.putSerializable("leave_list", leaveList);
        outState.putInt("total_page", totalPage);
        super.onSaveInstanceState(outState);
    }

    public void setGUI(View view) {
        recyclerView = view.findViewById(R.id.updates);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        bottomLoader = view.findViewById(R.id.downLoader);
        EduTextView tvNoRecord = view.findViewById(R.id.tvNoRecord);
        emptyView = view.findViewById(R.id.llEmptyView);
        tvNoRecord.setText(R.string.no_events_available);
    }


    public void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter =  new ApprovalsAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The listener checks three things in order: more than one page in total, no load already
        // running, and a connection. For example, with totalPage 3 and loading true the scroll
        // event is dropped and nothing is queued for later.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (totalPage > 1) {
                    if (!isLoading()) {
                        if (Connectivity.isConnected(mContext))
                            presenter.loadRequests(true);
                        else
                            AppToast.showSnackbarResId(rootView, R.string.internet);
                    }
                }
            }
        });

    }

    public void setPullToRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);
    }

    public void onSwipeRefresh() {
        // A pull during a running load is refused and the spinner is stopped at once, so this path
        // never starts a second, overlapping load.
        if (!loading) {
            if (Connectivity.isConnected(mContext)) {
                swipeRefreshLayout.setRefreshing(true);
                presenter.loadRequests(false);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                AppToast.showSnackbarResId(getRootView(), R.string.internet);
            }

        } else {

            swipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void showBottomLoader() {
        bottomLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBottomLoader() {
        bottomLoader.setVisibility(View.GONE);
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    @Override
    public void clearData() {
        leaveList.clear();
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public ArrayList getApprovalList() {
        return leaveList;
    }

    @Override
    public HomeScreen getHomeScreen() {
        // Casts the host activity, so the fragment has to sit in HomeScreen; getActivity returns
        // null once the fragment is detached.
        return (HomeScreen) getActivity();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public void setLoading(boolean loading) {
        // This class only reads the flag, in onSwipeRefresh and the scroll listener; it is written
        // from outside through ApprovalView.
        this.loading = loading;
    }

    @Override
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * No dialog is built here. The approval goes straight to the presenter with status 1 for the
     * row at position, while a rejection uses 2, and both need a connection.
     */
    @Override
    public void showApproveDialog(View view, int position, String comment) {
        if (Connectivity.isConnected(mContext)) {
            presenter.changeStatus(view, position, 1, comment);
        } else {
            AppToast.showSnackbarResId(rootView, R.string.internet);
        }
    }

    @Override
    public void showRejectDialog(View view, int position, String comment) {
        if (Connectivity.isConnected(mContext)) {
            presenter.changeStatus(view, position, 2, comment);
        } else {
            AppToast.showSnackbarResId(rootView, R.string.internet);
        }
    }

    @Override
    public void notifyItemChanged(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onDestroyView() {
        // answers that come after the screen is gone are dropped
        presenter.detachView();
        super.onDestroyView();
    }
}
