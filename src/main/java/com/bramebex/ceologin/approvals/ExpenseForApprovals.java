/*
 * Lists the expense claims waiting for approval, pages through them on scroll, reloads them on
 * pull, and sends approve or reject for a single row. As the ApprovalView of
 * ExpenseForApprovalsPresenter, the fragment only starts loads and status changes. Rows, the
 * loading flag and the page count are read and written from outside through the interface getters
 * and setters. The row list and page count survive recreation through the instance state, which
 * lets onViewCreated avoid a reload when rows were restored.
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
import com.bramebex.ceologin.approvals.impli.ExpenseForApprovalsPresenter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

public class ExpenseForApprovals extends BaseHomeFragment implements ApprovalView {

    private LinearLayout emptyView;
    private ApprovalsAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar bottomLoader;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ExpenseForApprovalsPresenter presenter;
    private boolean loading = false;
    private View rootView;
    /**
     * Kept as a field, although it is only used in setGUI to set the empty-state text.
     */
    private EduTextView noRecordText;
    /**
     * Holds the rows behind getApprovalList. It is swapped for the saved list in onViewCreated and
     * emptied in place by clearData.
     */
    private ArrayList leaveList = new ArrayList();
    /**
     * Remains 0 until setTotalPage is called; paging on scroll needs a value above 1.
     */
    private int totalPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_updates, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the size check: restored rows, say 8, make the size 8 and the first
        // request is skipped, while an empty list loads from the network.
        if (savedInstanceState != null) {
            leaveList = (ArrayList) savedInstanceState.getSerializable("leave_list");
            totalPage = savedInstanceState.getInt("total_page");
        }
        rootView = view;
        // The scroll and refresh callbacks call the presenter lazily, but it has to exist before
        // the view can fire them. setGUI comes before setAdapter because the recycler view is
        // looked up there.
        presenter = new ExpenseForApprovalsPresenter(this);
        setGUI(view);
        setAdapter();
        setPullToRefreshListener();
        if (getApprovalList().size() < 1) {
            if (Connectivity.isConnected(getHomeScreen())) {
                getSwipeRefreshLayout().setRefreshing(true);
                // Called with false for a fresh load; the scroll listener uses true for the next
                // page.
                presenter.loadExpenses(false);
            } else {
                // With no rows and no connection, the empty view and a snackbar replace the load.
                setNoRecordVisibility(View.VISIBLE);
                AppToast.showSnackbarResId(getRootView(), R.string.internet);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those read back in onViewCreated; renaming only one side loses the restored
        // state.
        outState.putSerializable("leave_list", leaveList);
        outState.putInt("total_page", totalPage);
        super.onSaveInstanceState(outState);
    }

    public void setGUI(View view) {
        recyclerView = view.findViewById(R.id.updates);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        bottomLoader = view.findViewById(R.id.downLoader);
        noRecordText = view.findViewById(R.id.tvNoRecord);
        noRecordText.setText(R.string.no_expenses);
        emptyView = view.findViewById(R.id.llEmptyView);
    }


    public void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ApprovalsAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // No next page is asked for when the total is 1 or less, when a load is in flight, or when
        // offline. For instance, totalPage 0 before any response means scrolling does nothing.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (totalPage > 1) {
                    if (!isLoading()) {
                        if (Connectivity.isConnected(mContext)) {
                            presenter.loadExpenses(true);
                        } else {
                            AppToast.showSnackbarResId(rootView, R.string.internet);
                        }
                    }
                }
            }
        });

    }

    public void setPullToRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(this::refresh);
    }

    /**
     * Private hop used as the refresh listener, so the public onSwipeRefresh can still be called
     * directly.
     */
    private void refresh() {
        onSwipeRefresh();
    }

    public void onSwipeRefresh() {
        // While a load runs, the pull is cancelled and the spinner stopped, so no second load
        // starts from here.
        if (!loading) {
            if (Connectivity.isConnected(mContext)) {
                swipeRefreshLayout.setRefreshing(true);
                presenter.loadExpenses(false);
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
        // The host must be HomeScreen; a detached fragment gets null from getActivity.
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
        // Written from outside through ApprovalView; this class only reads it to gate refresh and
        // paging.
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
     * Sends status 1 for the row at position with the comment, with no dialog built here. Reject
     * sends 2, and neither is sent offline.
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
