/*
 * Shows a paged list of activity logs with pull-to-refresh and load-more on scroll. onViewAdded
 * creates an UpdatePresenterImpl and gives it this fragment as its UpdateView; the item list,
 * loading flag, page count, loaders and empty view kept here are exposed through those callbacks.
 * callActivityDetail opens a log's detail screen and marks an unread log as read. Returning from
 * that screen with RESULT_OK reloads the list from the first page.
 */
package com.bramebex.fragments.message;

import android.app.Activity;
import android.content.Intent;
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

public class FragmentMessageList extends BaseHomeFragment implements UpdateView {

    private RecyclerView recyclerView;
    private UpdatePresenter presenter;
    private ActivityAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Returned as-is by getAlmanacList, so every caller reads and changes this same instance.
     */
    private ArrayList almanacList = new ArrayList();
    private View rootView;
    private ProgressBar bottomLoader;
    /**
     * Set through setLoading while a page request runs; refresh and load-more both skip starting
     * another request while it is true.
     */
    private boolean loading = false;
    /**
     * Page count from setTotalPage; load-more fires only above 1, so with 0 or 1 pages reaching
     * the end of the list requests nothing.
     */
    private int totalPage = 0;
    private EduTextView noRecordText;
    private LinearLayout emptyView;

    @Override
    public ArrayList getAlmanacList() {
        return almanacList;
    }

    @Override public HomeScreen getHomeScreen() {
        return ((HomeScreen) getActivity());
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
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
    public void hideBottomLoader() {
        bottomLoader.setVisibility(View.GONE);
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2228 matches the request code used in callActivityDetail, so only a RESULT_OK return
        // from the detail screen triggers a reload; other codes and results are ignored.
        if(requestCode == 2228){
            if(resultCode == Activity.RESULT_OK){
                onSwipeRefresh();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int layoutRes = R.layout.fragment_updates;
        // When UserInfo reports the app inactive, empty_layout is inflated instead of the updates
        // layout.
        if (!UserInfo.getInstance(mContext).isAppActive()) {
            layoutRes = R.layout.empty_layout;
        }
        View view = inflater.inflate(layoutRes, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onViewAdded created the presenter.
        if(presenter!=null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // presenter.onDestroy is also called here, so it runs on view teardown and again when the
        // fragment itself is destroyed.
        if(presenter!=null) {
            presenter.onDestroy();
        }
        super.onDestroyView();
    }

    public void onSwipeRefresh(){
        // Reloads from the first page with the scrolling flag false. While a request is already
        // running the spinner is just switched off, and offline it stops the spinner and shows the
        // no-internet snackbar.
        if(!loading){
            if (Connectivity.isConnected(mContext)){
                swipeRefreshLayout.setRefreshing(true);
                presenter.loadActivities(false, "", -1);
            }else {
                swipeRefreshLayout.setRefreshing(false);
                AppToast.showSnackbarResId(rootView, R.string.internet);
            }
        }else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onViewAdded(View view, Bundle savedInstance) {
        rootView = view;
        presenter = new UpdatePresenterImpl(this, 4);
        // setPullToRefreshListener uses swipeRefreshLayout, which setGUI assigns, so setGUI must
        // already have run on this view before this point.
        setPullToRefreshListener();
    }

    @Override public void setAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ActivityAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Requests the next page with the scrolling flag true, but only when more than one page
        // exists, no request is running and the device is online.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                if(totalPage>1){
                    if(!isLoading()){
                        if(Connectivity.isConnected(mContext)){
                            presenter.loadActivities(true, "", -1);
                        }else {
                            AppToast.showSnackbarResId(rootView,
                                (R.string.internet));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setGUI(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.updates);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefersh);
        bottomLoader = (ProgressBar) view.findViewById(R.id.downLoader);
        noRecordText = view.findViewById(R.id.tvNoRecord);
        noRecordText.setText(R.string.no_message_posted_today);
        emptyView = (LinearLayout) view.findViewById(R.id.llEmptyView);
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    public void setPullToRefreshListener(){
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }
    @Override
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    /**
     * Opens the detail screen with the log as a Serializable extra under "almanac", using request
     * code 2228 so onActivityResult can tell this return apart.
     */
    @Override public void callActivityDetail(ActivityLog activityLogs) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("almanac", activityLogs);
        startActivityForResult(new Intent(mContext, ActivityDetailsScreen.class)
            .putExtras(bundle), 2228);

        // Only an unread log (status 0) is updated: updateReadStatus reports it to the server
        // immediately, while the local status flips to 1 and the list redraws 200 ms later via
        // postDelayed on the UI thread; an already-read log sends nothing.
        if(activityLogs.getRead_status()==0){
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activityLogs.setRead_status(1);
                    notityChangedAdapter();
                }
            }, 200L);
            ApiRequest.updateReadStatus(mContext, getHomeScreen().userInfo,activityLogs.getId());
        }
    }

    @Override
    public void showBottomLoader() {
        bottomLoader.setVisibility(View.VISIBLE);
    }
}
