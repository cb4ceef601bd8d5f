/*
 * Shows pending student leave requests in a list where they can be approved or rejected, with
 * pull-to-refresh and load-more on scroll. The fragment passes itself to
 * LeavesForApprovalsPresenter as the ApprovalView and starts loads with list type 2. The
 * overridden callbacks cover list access, the loading flag, the page count, the loaders and
 * adapter refresh, and are the only way the loading flag and page count change. The leaves list
 * and page count are kept in the saved-instance Bundle, so a recreated screen skips the first
 * fetch.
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
import com.bramebex.ceologin.approvals.impli.LeavesForApprovalsPresenter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

/**
 * Class maintained to handle student leave list for approvals
 */

public class StudentLeavesForApprovals extends BaseHomeFragment implements ApprovalView {

    /**
     * Root view used for snackbars and returned by getRootView; it is set in onViewCreated, so it
     * is null before then.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar bottomLoader;
    private LinearLayout emptyView;
    private EduTextView noRecordText;
    private ApprovalsAdapter adapter;
    private LeavesForApprovalsPresenter presenter;

    //Leave list
    private ArrayList leaves = new ArrayList<>();
    /**
     * Changed only through setLoading, so the guards in onSwipeRefresh and onLoadMore work only if
     * the caller of setLoading keeps it current; it starts false on every new instance and is not
     * saved.
     */
    private boolean loading = false; //tells if network call is running or not
    /**
     * Starts at 0 and is replaced only by setTotalPage or by restored state; load-more runs only
     * while it is above 1.
     */
    private int totalPage = 0; //contains number of pages of data

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_updates, container, false);
    }

    /**
     * This function is used to save instance state if activity is destroyed.
     *
     * @param outState variable used to save the leave list and the total page count.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The raw list is stored as a Serializable, so each entry must also be Serializable for
        // the Bundle to be written; with total_page it lets onViewCreated skip the first fetch
        // after recreation.
        outState.putSerializable("leave_list", leaves);
        outState.putInt("total_page", totalPage);
        super.onSaveInstanceState(outState);
    }


    /**
     * function is called after layout is inflated for task execution
     * To initialize views, pre-intilizations etc
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // State is restored before the presenter and adapter are created, so getApprovalList
        // already returns the restored list when they first use it.
        if (savedInstanceState != null) {
            leaves = (ArrayList) savedInstanceState.getSerializable("leave_list");
            totalPage = savedInstanceState.getInt("total_page");
        }
        this.rootView = view;
        presenter = new LeavesForApprovalsPresenter(this);
        // setGUI must run first because setAdapter and setPullToRefreshListener use recyclerView
        // and swipeRefreshLayout, which are still null until it runs.
        setGUI(view);
        setAdapter();
        setPullToRefreshListener();

        // A fetch happens only when nothing was restored. For example, a rotation with 15 saved
        // leaves shows them without a network call, while a new screen with 0 leaves starts the
        // same load that pull-to-refresh makes.
        if (leaves.size() < 1) {
            if (Connectivity.isConnected(getHomeScreen())) {
                swipeRefreshLayout.setRefreshing(true);
                presenter.loadLeaves(false, 2); //2 = student leaves
            } else {
                // When the screen opens offline, the empty view is shown at once, because no load
                // is started that could change it.
                setNoRecordVisibility(View.VISIBLE);
                AppToast.showSnackbarResId(rootView, R.string.internet);
            }
        }
    }

    public void setGUI(View view) {
        recyclerView = view.findViewById(R.id.updates);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        bottomLoader = view.findViewById(R.id.downLoader);
        emptyView = view.findViewById(R.id.llEmptyView);
        noRecordText = (EduTextView) view.findViewById(R.id.tvNoRecord);
        noRecordText.setText(R.string.no_leaves);
    }

    public void setPullToRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    public void setAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ApprovalsAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The scroll listener gets the same layout manager so it can follow the visible positions;
        // the page and totalItemsCount arguments are not used here.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                //Check if total page count is greater than one
                if (totalPage > 1 && !isLoading()) {
                    // Worked case: with totalPage 3 and loading false, reaching the end of the
                    // list calls loadLeaves(true, 2). With totalPage 1, the guard stops it before
                    // any connectivity check.
                    if (Connectivity.isConnected(mContext)) {
                        presenter.loadLeaves(true, 2);
                    } else {
                        AppToast.showSnackbarResId(rootView, R.string.internet);
                    }
                }
            }
        });
    }

    public void onSwipeRefresh() {
        if (!isLoading()) { //Suppress back to back refresh
            if (Connectivity.isConnected(mContext)) {
                swipeRefreshLayout.setRefreshing(true);
                presenter.loadLeaves(false, 2);
            } else {
                // SwipeRefreshLayout starts its spinner when the user pulls, so every branch that
                // skips the load turns it off, or it would keep spinning.
                swipeRefreshLayout.setRefreshing(false);
                AppToast.showSnackbarResId(rootView, R.string.internet);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /*
     *returns approval list
     */
    @Override
    public ArrayList getApprovalList() {
        return leaves;
    }

    @Override
    public void clearData() {
        leaves.clear();
    }

    @Override
    public void notifyItemChanged(int id) {
        adapter.notifyItemChanged(id);
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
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
    public HomeScreen getHomeScreen() {
        // Casts the host activity, so any host other than HomeScreen throws ClassCastException;
        // the first-load connectivity check goes through this method.
        return ((HomeScreen) getActivity());
    }

    @Override
    public void showBottomLoader() {
        bottomLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBottomLoader() {
        bottomLoader.setVisibility(View.GONE);
    }

    /**
     * Returns the flag last given to setLoading; refresh and load-more are skipped while it is
     * true.
     */
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setLoading(boolean b) {
        loading = b;
    }

    @Override
    public void setTotalPage(int total) {
        totalPage = total;
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    /**
     * This function is used to approve a leave
     *
     * @param id     applied leave id
     * @param remark admin remark
     */
    @Override
    public void showApproveDialog(View v, int id, String remark) {
        // The tapped view v, the leave id and the remark go to the presenter unchanged; when
        // offline, nothing is sent and only a snackbar appears.
        if (Connectivity.isConnected(mContext)) {
            presenter.updateLeaveStatus(v, id, 1, remark); //1 = approved
        } else {
            AppToast.showSnackbarResId(rootView, R.string.internet);
        }
    }

    /**
     * This function is used to reject a leave
     *
     * @param id     applied leave id
     * @param remark remark
     */
    @Override
    public void showRejectDialog(View v, int id, String remark) {
        if (Connectivity.isConnected(mContext)) {
            // This status 2 means rejected and has no link to the list type 2 passed to
            // loadLeaves.
            presenter.updateLeaveStatus(v, id, 2, remark); //2 = rejected
        } else {
            AppToast.showSnackbarResId(rootView, R.string.internet);
        }
    }

    /**
     * A new presenter is built in each onViewCreated, so detaching here pairs with that, and a
     * later view gets a new presenter.
     */
    @Override
    public void onDestroyView() {
        // answers that come after the screen is gone are dropped
        presenter.detachView();
        super.onDestroyView();
    }
}
