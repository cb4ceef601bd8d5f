/*
 * Shows a paged list of notices or newsletters, chosen by the type argument, with pull-to-refresh,
 * load-more on scroll and a class-section filter. onViewAdded reads the type, binds the widgets,
 * then creates a NewsLetterPresenter, which sets up the adapter and starts the first load through
 * the NewsLetterView callbacks. The item list, loading flag and page count kept here are what the
 * presenter reads and updates. Users other than role 5 also get a create button that opens
 * CreateActivity.
 */
package com.bramebex.fragments.notice;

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
import com.bramebex.activities.creation.CreateActivity;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.show_images.ShowAttachments;
import com.bramebex.adapters.NewsLatterAdapter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.models.NewsLatter;
import com.bramebex.models.Specification;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

public class FragmentNotice extends BaseHomeFragment implements NewsLetterView {

    private RecyclerView recyclerView;
    private NewsLetterPresenter presenter;
    private NewsLatterAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList almanacList = new ArrayList();
    private View rootView;
    private ProgressBar bottomLoader;
    private boolean loading = false;
    private int totalPage = 0;
    private EduTextView noRecordText;
    /**
     * Defaults to 23 unless the arguments carry an int under "type"; getType hands it to the
     * presenter's request and setGUI uses it to pick the empty-list text.
     */
    private int type = 23;
    private LinearLayout emptyView;

    @Override
    public ArrayList getAlmanacList() {
        return almanacList;
    }

    @Override
    public void openAttachments(NewsLatter newsLatter) {
        // Does nothing for an item with no media; otherwise the media list goes to ShowAttachments
        // under "images".
        if (newsLatter.logMedias.size() > 0) {
            Intent intent = new Intent(mContext, ShowAttachments.class);
            intent.putExtra("images", newsLatter.logMedias);
            startActivity(intent);
        }
    }

    @Override public HomeScreen getHomeScreen() {
        return ((HomeScreen) getActivity());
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
    public void onClassSectionFilterApplied(Specification specification) {
        onSwipeRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int layoutRes = R.layout.fragment_updates;
        if (!UserInfo.getInstance(mContext).isAppActive()) {
            layoutRes = R.layout.empty_layout;
        }
        View view = inflater.inflate(layoutRes, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        // Detaching makes the presenter drop any request result that arrives afterwards; the null
        // check covers teardown before onViewAdded.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Also detached on view teardown, so a reply arriving after the view is gone never touches
        // its widgets.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    public void onSwipeRefresh(){
        // Reloads the first page for the selected section with scrolling false; the refresh
        // spinner being on is what makes the presenter clear the old items. A running request or
        // no connection just switches the spinner off, the latter with a snackbar.
        if (!loading){
            if (Connectivity.isConnected(mContext)){
                swipeRefreshLayout.setRefreshing(true);
                presenter.loadNotices(false,getSelectedClassSectionId());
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
        // The order matters: type is read before setGUI picks the empty-list text from it, and
        // setGUI runs before the presenter, whose constructor calls setAdapter and may start
        // loading at once, both needing the widgets.
        if (getArguments() != null && getArguments().containsKey("type")) {
            type = getArguments().getInt("type");
        }
        rootView = view;
        setGUI(view);
        presenter = new NewsLetterPresenter(this);
        setPullToRefreshListener();
    }

    public void onAddClicked(View view) {
        // briefly disable the button so it is not tapped twice
        view.setClickable(false);
        view.setAlpha(0.5F);
        view.postDelayed(() -> {
            view.setAlpha(1.0F);
            view.setClickable(true);
        }, 70L);
        // Offline, a toast is shown instead; the type extra is passed on only when the fragment
        // received one, so CreateActivity otherwise gets none.
        if (Connectivity.isConnected(mContext)) {
            Intent intent = new Intent(mContext, CreateActivity.class);
            if (getArguments() != null && getArguments().containsKey("type")) {
                intent.putExtra("type", getArguments().getInt("type"));
            }
            startActivity(intent);
        } else {
            AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
        }
    }

    @Override
    public void refreshDataList() {
        // Reloads through onSwipeRefresh, so the same loading and connectivity checks apply.
        onSwipeRefresh();
    }

    @Override public void setAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new NewsLatterAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            // Fetches the next page, with scrolling true and the current section, only when more
            // than one page exists, no request runs and the device is online.
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                if(totalPage>1){
                    if(!isLoading()){
                        if(Connectivity.isConnected(mContext)){
                            presenter.loadNotices(true,getSelectedClassSectionId());
                        }else {
                            AppToast.showSnackbarResId(rootView,
                                R.string.internet);
                        }
                    }
                }
            }
        });
    }

    public void setGUI(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.updates);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefersh);
        bottomLoader = (ProgressBar) view.findViewById(R.id.downLoader);
        noRecordText = view.findViewById(R.id.tvNoRecord);
        // Only type 1 shows the notice text; every other value, including the default 23, shows
        // the newsletter text.
        if (type == 1) {
            noRecordText.setText(R.string.no_notice_posted_today);
        } else {
            noRecordText.setText(R.string.no_news_latter_posted_today);
        }
        emptyView = (LinearLayout) view.findViewById(R.id.llEmptyView);
        // staff post notices and newsletters; parents read them
        View createButton = view.findViewById(R.id.ivCreate);
        createButton.setVisibility(UserInfo.getInstance(mContext).getRoleId() == 5 ? View.GONE : View.VISIBLE);
        createButton.setOnClickListener(this::onAddClicked);
        setClassSectionFilter(view, true);
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override public void setNoRecordVisibility(int i) {
        emptyView.setVisibility(i);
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

    @Override
    public void showBottomLoader() {
        bottomLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public int getType() {
        return type;
    }
}
