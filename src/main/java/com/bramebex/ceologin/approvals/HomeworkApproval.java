/*
 * Shows homework entries awaiting approval in a paged list with pull-to-refresh, driven by
 * HomeworkApprovalsPresenter. The fragment implements UpdateView, and the presenter and
 * ActivityAdapter are linked to each other and to it. Loading state, page count and the shared
 * list are reached through the interface methods. Tapping an entry opens ActivityDetailsScreen for
 * a result: an OK result reloads the list, and an unread entry is marked read both in the list and
 * on the server.
 */
package com.bramebex.ceologin.approvals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.activity_details.ActivityDetailsScreen;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.ActivityAdapter;
import com.bramebex.ceologin.approvals.impli.HomeworkApprovalsPresenter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.latestUpdates.impli.UpdateView;
import com.bramebex.models.ActivityLog;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

@Keep
public class HomeworkApproval extends BaseHomeFragment implements UpdateView {

    private LinearLayout llEmptyView;
    private View mRootView;
    private RecyclerView mRecyclerView;
    private ProgressBar mDownLoader;
    private SwipeRefreshLayout mSwiperefershView;
    private HomeworkApprovalsPresenter mAlmanacPresenter;
    private ActivityAdapter mActivityAdapter;
    /**
     * Lives only in the fragment instance and is never put in the instance state. A new instance
     * starts empty and loads in onViewCreated, while a view rebuilt on the same instance keeps its
     * rows and skips the load.
     */
    private ArrayList<ActivityLog> mLatestActivityLogList = new ArrayList<>();
    private EduTextView tvNoRecordFound;
    private boolean isLoading = false;
    /**
     * Stays 0 until setTotalPage is called; the scroll listener asks for more only when it is
     * above 1.
     */
    private int total_page = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2228 is the request code used when opening the activity details screen
        if (requestCode == 2228 && resultCode == Activity.RESULT_OK) {
            // Goes through the normal refresh path, so no reload starts if one is already running,
            // and offline only a snackbar appears.
            onSwipeRefresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_updates, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        // Has to be created before setAdapter, which passes it to ActivityAdapter and hands it the
        // adapter in return.
        mAlmanacPresenter = new HomeworkApprovalsPresenter(this);
        setGUI(view);
        setAdapter();
        // With no rows and a connection, the first page is requested with false and the spinner
        // shown; offline, the empty view and a snackbar appear instead.
        if (getAlmanacList().size() < 1) {
            if (Connectivity.isConnected(getHomeScreen())) {
                getSwipeRefreshLayout().setRefreshing(true);
                mAlmanacPresenter.loadHomeworks(false);
            } else {
                setNoRecordVisibility(View.VISIBLE);
                AppToast.showSnackbarResId(getRootView(), R.string.internet);
            }
        }
        // Attached after the first load has started, so the initial spinner comes from that load
        // and not from a pull.
        setPullToRefreshListener();
    }

    @Override
    public void setGUI(View view) {
        mRecyclerView = view.findViewById(R.id.updates);
        mSwiperefershView = view.findViewById(R.id.swiperefersh);
        mDownLoader = view.findViewById(R.id.downLoader);
        tvNoRecordFound = view.findViewById(R.id.tvNoRecord);
        tvNoRecordFound.setText(R.string.no_homework_assigned_today);
        llEmptyView = view.findViewById(R.id.llEmptyView);
    }

    @Override
    public void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mActivityAdapter = new ActivityAdapter(this, mAlmanacPresenter);
        // Two-way link between presenter and adapter. It relies on the presenter created in
        // onViewCreated, otherwise the adapter would receive null.
        mAlmanacPresenter.setAdapter(mActivityAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mActivityAdapter);
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // No next page is requested when the total is 1 or less, while a load is in
                // flight, or when offline. For example, total_page 4 with isLoading true ignores
                // the scroll event.
                if (total_page > 1) {
                    if (!isLoading()) {
                        if (Connectivity.isConnected(mContext))
                            mAlmanacPresenter.loadHomeworks(true);
                        else
                            AppToast.showSnackbarResId(mRootView, R.string.internet);
                    }
                }
            }
        });
    }

    public void setPullToRefreshListener() {
        mSwiperefershView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    public void onSwipeRefresh() {
        // A pull during a running load is cancelled and the spinner stopped at once, so loads
        // never overlap from here.
        if (!isLoading) {
            if (Connectivity.isConnected(mContext)) {
                mSwiperefershView.setRefreshing(true);
                mAlmanacPresenter.loadHomeworks(false);
            } else {
                mSwiperefershView.setRefreshing(false);
                AppToast.showSnackbarResId(mRootView, R.string.internet);
            }

        } else {
            mSwiperefershView.setRefreshing(false);
        }
    }

    @Override
    public void showBottomLoader() {
        mDownLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBottomLoader() {
        mDownLoader.setVisibility(View.GONE);
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        llEmptyView.setVisibility(visibility);
    }

    /**
     * Only empties the list; the screen keeps showing old rows until notityChangedAdapter is
     * called.
     */
    public void clearData() {
        mLatestActivityLogList.clear();
    }


    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    @Override
    public ArrayList<ActivityLog> getAlmanacList() {
        return mLatestActivityLogList;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwiperefershView;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void setLoading(boolean loading) {
        this.isLoading = loading;
    }

    @Override
    public void setTotalPage(int total_page) {
        this.total_page = total_page;
    }

    @Override
    public void notityChangedAdapter() {
        mActivityAdapter.notifyDataSetChanged();
    }

    @Override
    public void callActivityDetail(ActivityLog activityLog) {
        Bundle bundle = new Bundle();
        // The entry travels as a serializable extra under "almanac", and onActivityResult matches
        // the same code used here to reload after an OK result.
        bundle.putSerializable("almanac", activityLog);
        startActivityForResult(new Intent(mContext, ActivityDetailsScreen.class).putExtras(bundle), 2228);
        // Only unread entries (status 0) are touched. The local flag becomes 1 and the list is
        // redrawn 200 ms later on the main thread through the swipe view, while the server update
        // is sent at once and its result is not awaited.
        if (activityLog.getRead_status() == 0) {
            mSwiperefershView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activityLog.setRead_status(1);
                    notityChangedAdapter();
                }
            }, 200);
            ApiRequest.updateReadStatus(mContext, getHomeScreen().userInfo, activityLog.getId());
        }
    }

    @Override
    public void onDestroy() {
        // Null if the view was never created. detachView is called in both onDestroyView and
        // onDestroy, so the presenter is detached as soon as the view goes, even when the fragment
        // instance lives on.
        if (mAlmanacPresenter != null)
            mAlmanacPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (mAlmanacPresenter != null)
            mAlmanacPresenter.detachView();
        super.onDestroyView();
    }
}
