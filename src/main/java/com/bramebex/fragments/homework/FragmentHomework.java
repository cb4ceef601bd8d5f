/*
 * Shows the homework list in a swipe-to-refresh RecyclerView and acts as the view that
 * UpdatePresenterImpl drives. setGUI binds the views, onViewAdded builds the presenter and the
 * refresh listener, and setAdapter wires the adapter and endless scrolling. A pull to refresh, a
 * class-section filter change and a RESULT_OK from the detail screen all go through
 * onSwipeRefresh, which asks the presenter for the first page. The presenter reports back through
 * setLoading, setTotalPage, the loader and empty-view methods and notityChangedAdapter, and it
 * shares the activity list through getAlmanacList.
 */
package com.bramebex.fragments.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.bramebex.activities.creation.CreateActivity;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.ActivityAdapter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.latestUpdates.impli.UpdatePresenter;
import com.bramebex.fragments.latestUpdates.impli.UpdatePresenterImpl;
import com.bramebex.models.ActivityLog;
import com.bramebex.models.Specification;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

@Keep
public class FragmentHomework extends BaseHomeFragment implements HomeworkView {
    private RecyclerView mRecyclerView;
    private View mRootView;
    /**
     * The field is final, so every caller of getAlmanacList gets this same instance, and clearData
     * empties it in place rather than replacing it.
     */
    private final ArrayList<ActivityLog> mLatestActivityLogList = new ArrayList<>();
    private ProgressBar mDownLoader;
    private UpdatePresenter mUpdatePresenter;
    private ActivityAdapter mActivityAdapter;
    private SwipeRefreshLayout mSwiperefershView;
    /**
     * Set through setLoading; while it is true, onSwipeRefresh only stops the spinner and
     * onLoadMore does nothing, so two loads never start from this class at once.
     */
    private boolean isLoading = false;
    /**
     * Stays 0 until setTotalPage reports a count, so endless scrolling requests nothing before a
     * response arrives with more than one page.
     */
    private int total_page = 0;
    private LinearLayout llEmptyView;
    private ImageView ivCreate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The full list layout is inflated only when the app is marked active; otherwise the
        // placeholder layout is returned instead.
        UserInfo userInfo = UserInfo.getInstance(mContext);
        if (userInfo.isAppActive()) {
            return inflater.inflate(R.layout.fragment_updates, container, false);
        } else {
            return inflater.inflate(R.layout.empty_layout, container, false);
        }
    }

    @Override
    public void onViewAdded(View v, @Nullable Bundle savedInstanceState) {
        mRootView = v;
        mUpdatePresenter = new UpdatePresenterImpl(this, 3);
        // setPullToRefreshListener dereferences mSwiperefershView, which only setGUI assigns, so
        // setGUI must already have run on this view.
        setPullToRefreshListener();
    }

    @Override
    public void setGUI(View v) {
        mRecyclerView = v.findViewById(R.id.updates);
        mSwiperefershView = v.findViewById(R.id.swiperefersh);
        mDownLoader = v.findViewById(R.id.downLoader);

        ((EduTextView) v.findViewById(R.id.tvNoRecord)).setText(R.string.no_homework_assigned_today);
        llEmptyView = v.findViewById(R.id.llEmptyView);

        ivCreate = v.findViewById(R.id.ivCreate);

        // Role 4 sees the create button from the start; for other roles it keeps its layout
        // visibility until enableCreationButton decides.
        if(getHomeScreen().userInfo.getRoleId() == 4){
            ivCreate.setVisibility(View.VISIBLE);
        }
        ivCreate.setOnClickListener((view)->{
            AppCompactUtils.disableWithFade(view);
            // The result callback is empty, so returning from CreateActivity triggers no reload
            // here; request code 2229 also differs from the 2228 that onActivityResult handles.
            getHomeScreen().launchActivityForResult(new Intent(mContext, CreateActivity.class).putExtra("type", 3), 2229, result -> {
            });
        });

        setClassSectionFilter(v,true);
    }

    @Override
    public void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mActivityAdapter = new ActivityAdapter(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mActivityAdapter);
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // A further page is requested only when more than one page was reported and no
                // load is running; the listener's page number is not passed on, and the first
                // argument is true where onSwipeRefresh passes false.
                if (total_page > 1 && !isLoading()) {
                    if (Connectivity.isConnected(mContext)) {
                        mUpdatePresenter.loadActivities(true,"",getSelectedClassSectionId());
                    } else {
                        AppToast.showSnackbarResId(mRootView, R.string.internet);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2228 is the request code callActivityDetail uses, so a RESULT_OK from the detail screen
        // reloads the list from the first page.
        if (requestCode == 2228 && resultCode == Activity.RESULT_OK) {
            onSwipeRefresh();
        }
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
        // A refresh that arrives while a load is running is dropped and its spinner is stopped at
        // once, so a pull gesture never leaves the spinner turning with no request behind it.
        if (!isLoading()) {
            if (Connectivity.isConnected(mContext)) {
                getSwipeRefreshLayout().setRefreshing(true);
                mUpdatePresenter.loadActivities(false,"",getSelectedClassSectionId());
            } else {
                getSwipeRefreshLayout().setRefreshing(false);
                AppToast.showSnackbarResId(mRootView, R.string.internet);
            }
        } else {
            getSwipeRefreshLayout().setRefreshing(false);
        }
    }

    public void clearData() {
        // The adapter is not notified here, so callers must call notityChangedAdapter afterwards
        // to redraw.
        mLatestActivityLogList.clear();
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
    public ArrayList<ActivityLog> getAlmanacList() {
        return mLatestActivityLogList;
    }

    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public HomeScreen getHomeScreen() {
        // The cast is unchecked, so this fragment must be hosted by HomeScreen; userInfo is read
        // through it for role checks and read-status updates.
        return ((HomeScreen) getActivity());
    }

    @Override
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    @Override
    public void setTotalPage(int totalPage) {
        total_page = totalPage;
    }

    @Override
    public void callActivityDetail(ActivityLog activityLog) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("almanac", activityLog);
        startActivityForResult(new Intent(mContext, ActivityDetailsScreen.class).putExtras(bundle), 2228);
        // For an unread item (status 0) the server update goes out immediately, while the local
        // flag flips to 1 only after 200 ms on the UI thread, followed by a full adapter refresh;
        // neither step waits for the other.
        if (activityLog.getRead_status() == 0) {
            mSwiperefershView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activityLog.setRead_status(1);
                    notityChangedAdapter();
                }
            },200);
            ApiRequest.updateReadStatus(mContext, getHomeScreen().userInfo, activityLog.getId());
        }
    }

    @Override
    public void notityChangedAdapter() {
        mActivityAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideBottomLoader() {
        mDownLoader.setVisibility(View.GONE);
    }

    @Override
    public void refreshDataList() {
        onSwipeRefresh();
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        llEmptyView.setVisibility(visibility);
    }

    @Override
    public void enableCreationButton(boolean onlyTeacher) {
        // Role 5 hides the button even when onlyTeacher is true; otherwise it shows for
        // onlyTeacher or role 4, so role 3 sees it with onlyTeacher true and not with false.
        if(getHomeScreen().userInfo.getRoleId() == 5){
            ivCreate.setVisibility(View.GONE);
        } else if(onlyTeacher ||
                getHomeScreen().userInfo.getRoleId() == 4){
            ivCreate.setVisibility(View.VISIBLE);
        } else {
            ivCreate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClassSectionFilterApplied(Specification spec) {
        // The spec argument is ignored; the reload reads the section again through
        // getSelectedClassSectionId.
        onSwipeRefresh();
    }

    @Override
    public void showBottomLoader() {
        mDownLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        if (mUpdatePresenter != null) {
            mUpdatePresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // presenter.onDestroy runs from both onDestroyView and onDestroy, so it can be called
        // twice for one fragment.
        if (mUpdatePresenter != null) {
            mUpdatePresenter.onDestroy();
        }
        super.onDestroyView();
    }
}
