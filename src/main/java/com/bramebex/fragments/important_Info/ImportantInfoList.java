/*
 * Lists important-info items with an optional single-day date filter, loading them through
 * UpdatePresenterImpl's loadActivitiesV2 and receiving the results through the UpdateView
 * callbacks. Picking a date in showDatePicker, or clearing it with the close icon, updates
 * dateFilter, empties the shown list, and goes through reloadForFilter into onSwipeRefresh, which
 * requests the first page with the current filter. Endless scrolling appends further pages only
 * while no date is set. The loading flag and the page count arrive through setLoading and
 * setTotalPage and gate both refresh and paging, and the list itself is shared through
 * getAlmanacList.
 */
package com.bramebex.fragments.important_Info;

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
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ImportantInfoList extends BaseHomeFragment implements UpdateView {
    private RecyclerView recyclerView;
    private View rootView;
    /**
     * A raw list returned as the same instance by getAlmanacList; clearData empties it in place,
     * so the adapter must be notified afterwards, as both filter handlers do.
     */
    private ArrayList activityLogs = new ArrayList();
    private ProgressBar bottomLoader;
    private UpdatePresenter presenter;
    private ActivityAdapter activityAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * While true, onSwipeRefresh only stops the spinner and onLoadMore does nothing;
     * reloadForFilter resets it to false so a filter change still triggers a reload.
     */
    private boolean loading = false;
    private int totalPage = 0;
    private LinearLayout emptyLayout;
    private EduTextView filterView;
    /**
     * An empty string means no filter; otherwise it holds the chosen day as year-month-day
     * followed by 00:00:00, and onSwipeRefresh passes it to loadActivitiesV2.
     */
    private String dateFilter = "";
    /**
     * Kept so that a picker still on screen can be dismissed before a new one is built.
     */
    private DatePickerDialog datePickerDialog;
    private ImageView closeIcon;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        UserInfo userInfo = UserInfo.getInstance(mContext);
        if (userInfo.isAppActive())
            return inflater.inflate(R.layout.fragment_updates, container, false);
        else
            return inflater.inflate(R.layout.empty_layout, container, false);
    }

    @Override
    public void onViewAdded(View v, @Nullable Bundle savedInstanceState) {
        rootView = v;
        // Unlike the homework list, the number comes first and the view second here, so a
        // different UpdatePresenterImpl constructor is used.
        presenter = new UpdatePresenterImpl(14, this);
        setPullToRefreshListener();
    }

    @Override
    public void setGUI(View v) {
        recyclerView = v.findViewById(R.id.updates);
        swipeRefreshLayout = v.findViewById(R.id.swiperefersh);
        bottomLoader = v.findViewById(R.id.downLoader);
        ((EduTextView) v.findViewById(R.id.tvNoRecord)).setText(R.string.record_not_found);
        emptyLayout = v.findViewById(R.id.llEmptyView);

        filterView = v.findViewById(R.id.tvFilter);
        // The calendar icon marks the filter as unset; onDateSet removes it and shows the close
        // icon, and the close handler restores it.
        filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar_icon, 0);

        closeIcon = v.findViewById(R.id.ivClose);
        // The cross drawable is tinted white for the close icon; onDateSet shows that icon and the
        // close handler hides it again.
        closeIcon.setImageDrawable(AppCompactUtils.getTintedDrawable(mContext, R.drawable.cross_icon, android.R.color.white));

        filterView.setVisibility(View.VISIBLE);
        filterView.setText("");
        filterView.setHint("Filter by date (optional)");
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter field and the close icon both stay unclickable for 150 ms, so a quick
                // second tap can neither reopen the picker nor clear a second time during the
                // reset.
                filterView.setClickable(false);

                view.setClickable(false);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filterView.setClickable(true);

                        view.setClickable(true);
                    }
                }, 150);
                // The filter is cleared and the list is emptied and redrawn before the reload, so
                // filtered rows are not left on screen while the full list loads.
                dateFilter = "";
                filterView.setText(dateFilter);

                clearData();
                activityAdapter.notifyDataSetChanged();
                closeIcon.setVisibility(View.GONE);
                filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar_icon, 0);
                reloadForFilter();
            }
        });

    }

    @Override
    public void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        activityAdapter = new ActivityAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(activityAdapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Paging is off while a date is set, so a filtered result shows only its first
                // page; inside this branch dateFilter is therefore always empty.
                if (totalPage > 1 && !isLoading() && TextUtils.isEmpty(dateFilter)) {
                    if (Connectivity.isConnected(mContext)) {
                        presenter.loadActivitiesV2(true, dateFilter, null);
                    } else {
                        AppToast.showSnackbarResId(rootView, R.string.internet);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2228 is the request code callActivityDetail uses, so a RESULT_OK from the detail screen
        // reloads from the first page with the current filter.
        if (requestCode == 2228 && resultCode == Activity.RESULT_OK) {
            onSwipeRefresh();
        }
    }

    public void setPullToRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    public void onSwipeRefresh() {
        if (!isLoading()) {
            if (Connectivity.isConnected(mContext)) {
                getSwipeRefreshLayout().setRefreshing(true);
                // The first argument is false for a first-page load, with the current dateFilter,
                // which is empty when no date is chosen; the third argument is always null in this
                // class.
                presenter.loadActivitiesV2(false, dateFilter, null);
            } else {
                getSwipeRefreshLayout().setRefreshing(false);
                AppToast.showSnackbarResId(rootView, R.string.internet);
            }
        } else {
            getSwipeRefreshLayout().setRefreshing(false);
        }
    }

    public void clearData() {
        activityLogs.clear();
    }

    /**
     * The loading flag and the bottom loader are cleared first, because otherwise onSwipeRefresh
     * would drop the request while the previous load is still marked as running.
     */
    private void reloadForFilter() {
        // loadActivitiesV2 cancels the load still running, so the new filter can be sent at once.
        setLoading(false);
        hideBottomLoader();
        onSwipeRefresh();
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
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public ArrayList getAlmanacList() {
        return activityLogs;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public HomeScreen getHomeScreen() {
        // The cast is unchecked, so this fragment must be hosted by HomeScreen; userInfo is read
        // through it when a read status is sent.
        return ((HomeScreen) getActivity());
    }

    @Override
    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    @Override
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    @Override
    public void callActivityDetail(ActivityLog activityLog) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("almanac", activityLog);
        startActivityForResult(new Intent(mContext, ActivityDetailsScreen.class).putExtras(bundle), 2228);
        // For an unread item (status 0) the server update goes out at once, while the local flag
        // flips to 1 after 200 ms on the UI thread and the whole adapter is redrawn.
        if (activityLog.getRead_status() == 0) {
            swipeRefreshLayout.postDelayed(new Runnable() {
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
    public void notityChangedAdapter() {
        activityAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideBottomLoader() {
        bottomLoader.setVisibility(View.GONE);
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyLayout.setVisibility(visibility);
    }

    @Override
    public void showBottomLoader() {
        bottomLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // presenter.onDestroy runs from both onDestroyView and onDestroy, so it can be called
        // twice for one fragment.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroyView();
    }

    public void showDatePicker() {
        // Dismissing a picker that is still showing keeps repeated taps from stacking dialogs.
        if (datePickerDialog != null)
            if (datePickerDialog.isShowing()) datePickerDialog.dismiss();
        // One Calendar set to the current time supplies the picker's initial year, month and day,
        // and is then reused to build the lower bound.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());

        int year = calendar.get(Calendar.YEAR);
        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                // DatePicker months run from 0 to 11, so one is added before padding; for example,
                // month 8 and day 5 become 09 and 05, keeping both fields two digits wide.
                String mnth = selectedMonth + 1 > 9 ? "" + (selectedMonth + 1) : "0" + (selectedMonth + 1);
                String day = selectedDay > 9 ? "" + selectedDay : "0" + selectedDay;
                // The filter sent to the server carries a midnight time, while the field shows
                // only the date part.
                dateFilter = selectedYear + "-" + mnth + "-" + day + " 00:00:00";
                filterView.setText(selectedYear + "-" + mnth + "-" + day);
                clearData();
                activityAdapter.notifyDataSetChanged();
                closeIcon.setVisibility(View.VISIBLE);
                filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                reloadForFilter();
            }
        }, year, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
        // Selectable range: January 1st of last year up to today
        calendar.set(year - 1, 0, 1);
        // calendar.set changes only the year, month and day, so the lower bound keeps the current
        // time of day; the maximum is the instant read just after the dialog opened.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }
}
