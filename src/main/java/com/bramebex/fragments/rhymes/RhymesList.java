/*
 * Fragment that lists activity log entries, optionally filtered to one day, acting as the
 * UpdateView that UpdatePresenterImpl fills and drives. onViewAdded builds the presenter and
 * pull-to-refresh, setGUI binds the views and the date-filter controls, and setAdapter installs
 * the adapter with an endless-scroll listener for later pages. Every refresh goes through
 * onSwipeRefresh, which the loading flag guards. A filter change made mid-load sets refreshPending
 * and is replayed when setLoading(false) arrives. Opening an entry starts the details screen, and
 * a RESULT_OK from it triggers a refresh.
 */
package com.bramebex.fragments.rhymes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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

public class RhymesList extends BaseHomeFragment implements UpdateView {
    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private UpdatePresenter presenter;
    private ProgressBar bottomLoader;
    private LinearLayout emptyView;
    /**
     * Shared with the presenter through getAlmanacList; clearData empties it in place rather than
     * replacing it.
     */
    private ArrayList almanacList = new ArrayList();
    /**
     * Set by the presenter through setLoading; it blocks overlapping refreshes and page loads.
     */
    private boolean loading = false;
    /**
     * Page count reported by the presenter; more pages are requested only when it exceeds one.
     */
    private int totalPage = 0;
    private ActivityAdapter adapter;
    private EduTextView filterView;
    /**
     * Empty means no filter; otherwise holds a "yyyy-MM-dd 00:00:00" string passed to each
     * refresh.
     */
    private String filterDate = "";
    private ImageView closeView;
    private DatePickerDialog datePickerDialog;
    /**
     * Records a refresh asked for while a load was running, so setLoading(false) can replay it.
     */
    private boolean refreshPending = false;

    @Override
    public void callActivityDetail(ActivityLog almanac) {
        // Final copy so the delayed Runnable can mark this entry read.
        final ActivityLog activityLog = almanac;
        Bundle b = new Bundle();
        b.putSerializable("almanac", almanac);
        // The request code 2228 is matched in onActivityResult to refresh the list when the
        // details screen returns RESULT_OK.
        startActivityForResult(new Intent(mContext, ActivityDetailsScreen.class).putExtras(b), 2228);

        // Unread entries are marked read on the server at once. The local flag and the list redraw
        // wait 200 ms, after the details screen has been started.
        if (almanac.getRead_status() == 0) {
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activityLog.setRead_status(1);
                    notityChangedAdapter();
                }
            }, 200);

            ApiRequest.updateReadStatus(mContext, getHomeScreen().userInfo, almanac.getId());
        }
    }

    public void clearData() {
        almanacList.clear();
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
        if(requestCode == 2228 && resultCode == Activity.RESULT_OK) {
            onSwipeRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the app is not active, an empty layout is inflated in place of the list layout.
        return inflater.inflate(! UserInfo.getInstance(mContext).isAppActive() ? R.layout.empty_layout : R.layout.fragment_updates, container, false);
    }

    @Override
    public void onDestroy() {
        if(presenter != null) presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // presenter.onDestroy is called from both onDestroyView and onDestroy, so it can run twice
        // for one fragment.
        if(presenter != null) presenter.onDestroy();
        super.onDestroyView();
    }

    public void onSwipeRefresh() {
        // While a load runs, the spinner is only stopped and no second request is started. Without
        // a connection, a snackbar is shown instead.
        if (!loading) {
            if (Connectivity.isConnected(mContext)) {
                swipeRefreshLayout.setRefreshing(true);
                // Passes false here and true from the scroll listener, each time with the current
                // filter date.
                presenter.loadActivitiesV2(false, filterDate, null);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                AppToast.showSnackbarResId(rootView, R.string.internet);
            }
        } else
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onViewAdded(View rootView, Bundle savedInstanceState) {
        this.rootView = rootView;
        presenter = new UpdatePresenterImpl(13, this);
        setPullToRefreshListener();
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
                // Further pages are requested only when more than one page exists, nothing is
                // loading and no date filter is set, so a filtered list stays at its first page.
                if (totalPage > 1 && !isLoading() && TextUtils.isEmpty(filterDate)) {
                    if (Connectivity.isConnected(mContext)) presenter.loadActivitiesV2(true, filterDate, null);
                    else AppToast.showSnackbarResId(rootView, R.string.internet);
                }
            }
        });
    }

    @Override
    public void setGUI(View v) {
        recyclerView = v.findViewById(R.id.updates);
        swipeRefreshLayout = v.findViewById(R.id.swiperefersh);
        bottomLoader = v.findViewById(R.id.downLoader);
        ((EduTextView) v.findViewById(R.id.tvNoRecord)).setText(R.string.record_not_found);
        emptyView = v.findViewById(R.id.llEmptyView);
        filterView = v.findViewById(R.id.tvFilter);
        filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar_icon, 0);
        closeView = v.findViewById(R.id.ivClose);
        closeView.setImageDrawable(AppCompactUtils.getTintedDrawable(mContext, R.drawable.cross_icon, android.R.color.white));

        filterView.setVisibility(View.VISIBLE);
        filterView.setText("");
        filterView.setHint("Filter by date (optional)");

        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Both controls are disabled for 150 ms, so a quick second tap cannot run the
                // reset twice.
                filterView.setClickable(false);
                view.setClickable(false);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filterView.setClickable(true);
                        view.setClickable(true);
                    }
                }, 150 /* delay in ms */);
                // The filter and the list are cleared before refreshing, so entries for the
                // filtered day don't stay visible while the unfiltered list loads.
                filterDate = "";
                filterView.setText("");
                clearData();
                adapter.notifyDataSetChanged();
                closeView.setVisibility(View.GONE);
                filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar_icon, 0);
                refreshForFilter();
            }
        });
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
        // A filter change made during a load is replayed here. Posting it lets the current
        // setLoading call return before onSwipeRefresh starts the next request.
        if (!loading && refreshPending) {
            refreshPending = false;
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    onSwipeRefresh();
                }
            });
        }
    }

    private void refreshForFilter() {
        // A refresh cannot start while loading, so it is deferred rather than dropped.
        if (loading) refreshPending = true;
        else onSwipeRefresh();
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    public void setPullToRefreshListener() {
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

    public void showDatePicker() {
        Dialog dialog = datePickerDialog;
        // An open picker is dismissed before its reference is replaced by the new dialog.
        if (dialog != null && dialog.isShowing())
            datePickerDialog.dismiss();

        // The picker opens on today's date.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // DatePicker months are zero-based, so one is added before month and day are
                // zero-padded; month index 2 and day 5 become "03" and "05".
                selectedMonth = selectedMonth+1;
                String month1 = selectedMonth > 9 ? selectedMonth+"" : "0"+selectedMonth;
                String day2 = selectedDay > 9 ? selectedDay+"" : "0"+selectedDay;

                // The filter keeps a midnight time part for the request, while the label shows
                // only the date.
                filterDate = selectedYear+"-"+month1+"-"+day2+" 00:00:00";
                filterView.setText(selectedYear+"-"+month1+"-"+day2);
                clearData();
                adapter.notifyDataSetChanged();
                closeView.setVisibility(View.VISIBLE);
                filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                refreshForFilter();
            }
        }, year, month, day);
        datePickerDialog.show();

        // Allow dates from the start of the previous year up to today
        calendar.set(year-1, 0, 1);
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        // The upper bound is the current moment, so future days cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }
}
