/*
 * Shows the user's diary as a paginated list of ActivityLog entries, with pull-to-refresh and
 * endless scroll, backed by an UpdatePresenterImpl created with 9. setGUI binds the views,
 * onViewAdded creates the presenter and wires pull-to-refresh, and setAdapter attaches the adapter
 * and the load-more listener. The isLoading and total_page fields are set through public setters
 * and decide whether a refresh or a next-page load is sent. Opening an entry starts the details
 * screen, and unread entries are marked read both in the list and on the server.
 */
package com.bramebex.fragments.diary;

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
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.latestUpdates.impli.UpdatePresenter;
import com.bramebex.fragments.latestUpdates.impli.UpdatePresenterImpl;
import com.bramebex.fragments.latestUpdates.impli.UpdateView;
import com.bramebex.models.ActivityLog;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

@Keep
public class FragmentDiary extends BaseHomeFragment implements UpdateView {

    /**
     * The list is shared with the adapter through getAlmanacList, so it is changed in place and
     * never replaced.
     */
    private ArrayList<ActivityLog> mLatestActivityLogList = new ArrayList<>();

    private View mRootView;

    private ProgressBar mDownLoader;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwiperefershView;
    private UpdatePresenter mUpdatePresenter;
    private ActivityAdapter mActivityAdapter;
    /**
     * While this is true, both swipe refresh and load-more are skipped, so at most one request
     * runs from these paths.
     */
    private boolean isLoading = false;
    private EduTextView tvNoRecordFound;
    private LinearLayout llEmptyView;
    /**
     * Stays 0 until setTotalPage is called, and load-more does nothing unless it is above 1.
     */
    private int total_page = 0;

    @Override
    public void callActivityDetail(ActivityLog mAlmanacLog) {
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("almanac",mAlmanacLog);
        Intent intent = new Intent(mContext, ActivityDetailsScreen.class).putExtras(mBundle);
        startActivityForResult(intent, 2228);

        if(mAlmanacLog.getRead_status() == 0) {
            mSwiperefershView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAlmanacLog.setRead_status(1);
                    notityChangedAdapter();
                }
            }, 200);
            ApiRequest.updateReadStatus(mContext, getHomeScreen().userInfo, mAlmanacLog.getId());
        }
    }

    public void clearData() {
        mLatestActivityLogList.clear();
    }
    
    public ArrayList<ActivityLog> getAlmanacList() {
        return mLatestActivityLogList;
    }
    
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public View getRootView() {
        return mRootView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwiperefershView;
    }

    public void hideBottomLoader() {
        mDownLoader.setVisibility(View.GONE);
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Redraws the list, then switches between the list and the empty view by size: zero entries
     * show the empty view.
     */
    public void notityChangedAdapter() {
        mActivityAdapter.notifyDataSetChanged();
        if (mLatestActivityLogList.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            setNoRecordVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            setNoRecordVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1010 refreshes for any result code, while 2000 and 2228 refresh only on
        // RESULT_OK.
        if (requestCode == 1010 || (requestCode == 2000 && resultCode == Activity.RESULT_OK)) {
            onSwipeRefresh();
        } else if (requestCode == 2228 && resultCode == Activity.RESULT_OK) {
            onSwipeRefresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = !UserInfo.getInstance(mContext).isAppActive() ?
                R.layout.empty_layout : R.layout.fragment_updates;
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onDestroy() {
        // The presenter is released both here and in onDestroyView, so its onDestroy can run twice
        // for one fragment.
        if (mUpdatePresenter != null) {
            mUpdatePresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (mUpdatePresenter != null) {
            mUpdatePresenter.onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * A refresh while loading just stops the spinner. Offline, the spinner is stopped and a
     * snackbar is shown. Otherwise the first page is requested with false as the first argument.
     */
    public void onSwipeRefresh() {
        if (!isLoading) {
            if (Connectivity.isConnected(mContext)) {
                mSwiperefershView.setRefreshing(true);
                mUpdatePresenter.loadActivities(false, "", -1);
            } else {
                mSwiperefershView.setRefreshing(false);
                AppToast.showSnackbarResId(mRootView, R.string.internet);
            }
        } else {
            mSwiperefershView.setRefreshing(false);
        }
    }

    @Override
    public void onViewAdded(View view, @Nullable Bundle savedInstanceState) {
        // setPullToRefreshListener uses mSwiperefershView, so setGUI must already have run before
        // this method.
        mRootView = view;
        mUpdatePresenter = new UpdatePresenterImpl(this, 9);
        setPullToRefreshListener();
    }

    public void setAdapter() {
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mActivityAdapter = new ActivityAdapter(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mActivityAdapter);
        // Role id 4 turns on the adapter's manage mode and edit icons.
        if (getHomeScreen().userInfo.getRoleId() == 4) {
            mActivityAdapter.setCanManage(true);
            mActivityAdapter.setShowEditIcon(true);
        }
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (total_page > 1) {
                    if (!FragmentDiary.this.isLoading()) {
                        if (Connectivity.isConnected(mContext)) {
                            mUpdatePresenter.loadActivities(true, "", -1);
                        } else {
                            AppToast.showSnackbarResId(mRootView, R.string.internet);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setGUI(View mRootView) {
        mRecyclerView = mRootView.findViewById(R.id.updates);
        mSwiperefershView = mRootView.findViewById(R.id.swiperefersh);
        mDownLoader = mRootView.findViewById(R.id.downLoader);

        tvNoRecordFound = mRootView.findViewById(R.id.tvNoRecord);
        // The empty-state text is set once here and is shown through llEmptyView when the list is
        // empty.
        tvNoRecordFound.setText(R.string.no_diary_today);
        llEmptyView = mRootView.findViewById(R.id.llEmptyView);
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setNoRecordVisibility(int visibility) {
        llEmptyView.setVisibility(visibility);
    }

    public void setPullToRefreshListener() {
        mSwiperefershView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    public void setTotalPage(int total_page) {
        this.total_page = total_page;
    }

    public void showBottomLoader() {
        mDownLoader.setVisibility(View.VISIBLE);
    }
}
