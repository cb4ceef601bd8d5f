/*
 * Shows a paged, pull-to-refresh list of event activity logs with an optional single-day date
 * filter and a role-gated create button. An UpdatePresenterImpl built with type 6 does the
 * loading: it reads and fills the shared almanacList through the view callbacks, reports the page
 * count via setTotalPage and reports its busy state through setLoading. Every reload goes through
 * onSwipeRefresh, which refuses to start while loading is true. Filter changes that arrive during
 * a load set refreshPending, so setLoading(false) replays the refresh afterwards. Coming back from
 * the details screen, or a successful 2230 result, also reloads.
 */
package com.bramebex.fragments.event;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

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
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FragmentEvents extends BaseHomeFragment implements EventView {

    private ActivityAdapter adapter;
    /**
     * Backing list shared with the presenter through getAlmanacList; it is final and only ever
     * cleared in place, so every holder of this reference sees the same contents.
     */
    private final ArrayList almanacList = new ArrayList<>();
    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar loadingBar;
    /**
     * True while the presenter reports a load in progress; while set, manual refreshes and
     * load-more requests are dropped.
     */
    private boolean loading = false;
    /**
     * Set when a filter change arrives mid-load and consumed by setLoading(false), so the newest
     * filter is always loaded once the running request ends.
     */
    private boolean refreshPending = false;
    private LinearLayout emptyLayout;
    private UpdatePresenter presenter;
    private ImageView createButton;
    /**
     * Page count reported by the presenter; onLoadMore asks for more only when this exceeds 1.
     */
    private int totalPages = 0;
    private EduTextView filterText;
    private ImageView clearFilterIcon;
    /**
     * Empty means no date filter; otherwise it holds a start and end day joined by "--" and is
     * passed unchanged to every presenter load, first page or next.
     */
    private String dateFilter = "";
    private DatePickerDialog datePickerDialog;

    @Override
    public void callActivityDetail(final ActivityLog a) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("almanac", a);
        // Request code 2228 makes onActivityResult reload the list whatever result the details
        // screen returns.
        startActivityForResult(new Intent(mContext, ActivityDetailsScreen.class).putExtras(bundle), 2228);
        // An unread item is marked read locally after a 200 ms delay posted on the refresh view,
        // while the server update is sent right away.
        if (a.getRead_status() == 0) {
            swipeRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    a.setRead_status(1);
                    notityChangedAdapter();
                }
            }, 200);
            ApiRequest.updateReadStatus(mContext, getHomeScreen().userInfo, a.getId());
        }
    }

    private void dateSelected(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months are zero-based, so index 8 becomes 9 and is padded to "09"; a day of
        // 12 stays "12" while a day of 5 becomes "05".
        month++;
        String dateMonth = month > 9 ? month + "" : "0" + month, dateDay = day > 9 ? day + "" : "0" + day;
        String date = year + "-" + dateMonth + "-" + dateDay;
        // The selected day is used as both start and end of the filter range
        dateFilter = TextUtils.concat(date, "--", date).toString();
        filterText.setText(year + "-" + dateMonth + "-" + dateDay);
        // Old rows are dropped and the adapter notified before reloading, so rows from the
        // previous filter are not left on screen during the new load.
        clearData();
        adapter.notifyDataSetChanged();
        clearFilterIcon.setVisibility(View.VISIBLE);
        filterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        refreshForFilter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2228 reloads whatever the result code; 2230 reloads only on RESULT_OK.
        if (requestCode == 2228 || (requestCode == 2230 && resultCode == Activity.RESULT_OK))
            onSwipeRefresh();
    }

    private void onCreateButtonClick(View v) {
        // The tapped button is disabled with a fade before the create screen opens with type 6.
        AppCompactUtils.disableWithFade(v);
        startActivityForResult(new Intent(getActivity(), CreateActivity.class).putExtra("type", 6), 2229);
    }

    private void onClearFilterClick(View v) {
        // Both filter views stay unclickable for 150 ms, so a quick second tap cannot reopen the
        // picker or repeat the clear while the list is being reset.
        filterText.setClickable(false);
        v.setClickable(false);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                filterText.setClickable(true);
                v.setClickable(true);
            }
        }, 150);
        dateFilter = "";
        filterText.setText("");
        clearData();
        adapter.notifyDataSetChanged();
        clearFilterIcon.setVisibility(View.GONE);
        // Puts back the calendar icon that dateSelected removed while a date was set.
        filterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar_icon, 0);
        refreshForFilter();
    }

    public void clearData() {
        almanacList.clear();
    }

    @Override
    public void enableCreationButton(boolean enable) {
        // Role 5 never sees the button and role 4 always does; any other role sees it only when
        // enable is true, e.g. role 3 with enable false gets GONE.
        createButton.setVisibility(getHomeScreen().userInfo.getRoleId() != 5 && (enable || getHomeScreen().userInfo.getRoleId() == 4) ? View.VISIBLE : View.GONE);
    }

    @Override
    public ArrayList getAlmanacList() {
        return almanacList;
    }

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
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
        return swipeRefresh;
    }

    @Override
    public void hideBottomLoader() {
        loadingBar.setVisibility(View.GONE);
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the app is not active the empty layout is inflated instead of the update list.
        return inflater.inflate(!UserInfo.getInstance(mContext).isAppActive() ? R.layout.empty_layout : R.layout.fragment_updates,
                container, false);
    }

    @Override
    public void onDestroy() {
        // The presenter is released here and again in onDestroyView; the null check covers a
        // fragment whose view was never added.
        if (presenter != null) presenter.onDestroy();
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        if (presenter != null) presenter.onDestroy();
        super.onDestroyView();
    }

    public void onSwipeRefresh() {
        // During a load a new request only stops the spinner; when offline the spinner is stopped
        // too and a snackbar is shown.
        if (!loading) {
            if (Connectivity.isConnected(mContext)) {
                swipeRefresh.setRefreshing(true);
                // The first argument is false here and true in onLoadMore, the two load paths in
                // this class.
                presenter.loadOtherUpdates(false, dateFilter);
            } else {
                swipeRefresh.setRefreshing(false);
                AppToast.showSnackbarResId(rootView, R.string.internet);
            }
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onViewAdded(View rootView, Bundle savedInstanceState) {
        this.rootView = rootView;
        // The presenter must exist before the pull-to-refresh listener that calls it is
        // registered.
        presenter = new UpdatePresenterImpl(this, 6);
        setPullToRefreshListener();
    }

    @Override
    public void refreshDataList() {
        onSwipeRefresh();
    }

    @Override
    public void setAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ActivityAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Paging is skipped when the presenter reported at most one page or a load is
                // running; the current dateFilter is passed so later pages stay filtered.
                if (totalPages > 1 && !FragmentEvents.this.isLoading()) {
                    if (Connectivity.isConnected(mContext))
                        presenter.loadOtherUpdates(true, dateFilter);
                    else
                        AppToast.showSnackbarResId(rootView, R.string.internet);
                }
            }
        });
    }

    @Override
    public void setGUI(View rootView) {
        recyclerView = rootView.findViewById(R.id.updates);
        swipeRefresh = rootView.findViewById(R.id.swiperefersh);
        loadingBar = rootView.findViewById(R.id.downLoader);
        createButton = rootView.findViewById(R.id.ivCreate);
        // Roles 3, 4 and 8 see the create button from the start; enableCreationButton can change
        // this later.
        if (getHomeScreen().userInfo.getRoleId() == 3 || getHomeScreen().userInfo.getRoleId() == 4 || getHomeScreen().userInfo.getRoleId() == 8)
            createButton.setVisibility(View.VISIBLE);
        createButton.setOnClickListener(v -> onCreateButtonClick(v));

        ((EduTextView) rootView.findViewById(R.id.tvNoRecord)).setText(R.string.no_event_planned);
        emptyLayout = rootView.findViewById(R.id.llEmptyView);
        filterText = rootView.findViewById(R.id.tvFilter);
        filterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar_icon, 0);
        clearFilterIcon = rootView.findViewById(R.id.ivClose);
        clearFilterIcon.setImageDrawable(AppCompactUtils.getTintedDrawable(mContext, R.drawable.cross_icon, android.R.color.white));
        filterText.setVisibility(View.VISIBLE);
        filterText.setText("");
        filterText.setHint("Filter by date (optional)");
        filterText.setOnClickListener(v -> showDatePicker());
        clearFilterIcon.setOnClickListener(v -> onClearFilterClick(v));
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
        // A queued filter refresh is posted rather than run inline, so it starts after the
        // presenter's current callback has returned and loading is already false.
        if (!loading && refreshPending) {
            refreshPending = false;
            swipeRefresh.post(this::onSwipeRefresh);
        }
    }

    private void refreshForFilter() {
        // Defers the reload while a request runs; otherwise starting now would be dropped by the
        // loading check in onSwipeRefresh and the new filter never applied.
        if (loading) refreshPending = true;
        else onSwipeRefresh();
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyLayout.setVisibility(visibility);
    }

    public void setPullToRefreshListener() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    @Override
    public void setTotalPage(int totalPage) {
        this.totalPages = totalPage;
    }

    @Override
    public void showBottomLoader() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void showDatePicker() {
        // Any open picker is dismissed first, so only one dialog is shown and datePickerDialog
        // refers to it.
        if (datePickerDialog != null && datePickerDialog.isShowing()) datePickerDialog.dismiss();
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        datePickerDialog = new DatePickerDialog(mContext, (datePicker, year1, month, day) -> dateSelected(datePicker, year1, month, day),
                year, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
        // Earliest selectable date is January 1st of the previous year
        calendar.set(year - 1, 0, 1);
        // The calendar is reused after show() because the dialog already holds today's date;
        // moving it back yields the lower bound for the picker.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());

    }
}
