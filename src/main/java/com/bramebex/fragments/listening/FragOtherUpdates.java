/*
 * Shows a paged list of activity updates that can be filtered by date, for the request type given
 * in the fragment arguments, with pull-to-refresh, endless scrolling and a button to create a new
 * entry. Data is requested from the UpdatePresenter built in onViewAdded through loadActivitiesV2.
 * The overridden view methods (setLoading, setTotalPage, the loaders, the no-record layout,
 * getAlmanacList) hand the fragment's state and widgets to that presenter. Picking or clearing a
 * date rewrites filterDate, empties the shared list and reloads through refreshForFilter. Opening
 * an item starts the detail screen and marks the item read both locally and on the server.
 */
package com.bramebex.fragments.listening;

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

import types.TypeMapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FragOtherUpdates extends BaseHomeFragment implements OtherUpdateView {

    private UpdatePresenter presenter;
    /**
     * Raw list handed out by getAlmanacList; clearData empties this same instance, so any holder
     * of the reference sees it emptied.
     */
    private ArrayList almanacList = new ArrayList();
    /**
     * Guard read by onSwipeRefresh and onLoadMore; it is set through setLoading and reset by
     * refreshForFilter so a filter change is never dropped.
     */
    private boolean loading = false;
    /**
     * Page count reported through setTotalPage; next-page loads start only when it exceeds 1.
     */
    private int totalPage = 0;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar bottomLoader;
    private RecyclerView recyclerView;
    private ActivityAdapter adapter;
    private EduTextView filterView;
    /**
     * Empty means no date filter; otherwise it holds the "yyyy-MM-dd 00:00:00" text built in
     * onDateSet, and it is sent with every load.
     */
    private String filterDate = "";
    private LinearLayout noRecordLayout;
    private ImageView closeButton;
    private ImageView createButton;
    private DatePickerDialog datePickerDialog;

    @Override
    public void onViewAdded(View inflate, Bundle savedInstanceState) {
        this.rootView = inflate;
        presenter = new UpdatePresenterImpl(getRequestType(), this);
        // Relies on setGUI having already assigned swipeRefreshLayout, because the listener is
        // attached to it right away.
        setPullToRefreshListener();
    }

    private int getRequestType() {
        // Reads the int "type" argument (0 when absent) and maps it with TypeMapper; the same
        // value goes to the presenter and to CreateActivity, and getArguments must not be null.
        return TypeMapper.toRequestType(getArguments().getInt("type", 0));
    }

    private String getItemName() {
        String item = getArguments().getString("name", "");
        return item;
    }

    public void showDatePicker() {
        // A dialog still open from an earlier tap is dismissed before the field is replaced, so
        // only one picker is shown.
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
        }

        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        // The picker opens on today's date; Calendar months are zero-based, and so is monthOfYear
        // passed to onDateSet.
        datePickerDialog = new DatePickerDialog(mContext, (view, year1, monthOfYear, dayOfMonth) -> onDateSet(view, year1, monthOfYear, dayOfMonth), year, calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        datePickerDialog.show();
        // Allow dates from January 1st of the previous year up to today
        calendar.set(year - 1, Calendar.JANUARY, 1);
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    private void onDateSet(DatePicker datePicker, int selectedYear, int month1, int selectedDay) {

        // Example: monthOfYear 2 gives selectedMonth 3, padded to "03"; selectedDay 7 becomes
        // "07"; values above 9 are used as they are.
        int selectedMonth = month1 + 1;
        String month = "";
        if (selectedMonth > 9)
            month = selectedMonth + "";
        else
            month = "0" + selectedMonth;

        String day = "";
        if (selectedDay > 9)
            day = selectedDay + "";
        else
            day = "0" + selectedDay;


        // The stored filter carries a midnight time part, while the label shows only the date.
        filterDate = selectedYear + "-" + month + "-" + day + " 00:00:00";
        filterView.setText(selectedYear + "-" + month + "-" + day);
        // Clearing and notifying before the reload removes rows from the previous filter at once.
        clearData();
        adapter.notifyDataSetChanged();
        // The close button lets the user drop the filter; the calendar icon is hidden while a date
        // is set and restored by the close handler.
        closeButton.setVisibility(View.VISIBLE);
        filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        refreshForFilter();
    }

    private void onFilterClick2(View view) {
        showDatePicker();
    }

    private void onCreateClick(View view) {
        AppCompactUtils.disableWithFade(view);
        startActivityForResult(new Intent(getActivity(), CreateActivity.class).putExtra("type", getRequestType()).putExtra("name", getItemName()), 2229);
    }

    @Override
    public void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ActivityAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // onLoadMore asks for the next page (first argument true, unlike onSwipeRefresh) only when
        // there is more than one page, no load is running and no date filter is set, so filtered
        // results never page; offline it only shows a snackbar.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (totalPage > 1 && !isLoading() && TextUtils.isEmpty(filterDate)) {
                    if (Connectivity.isConnected(mContext)) {
                        presenter.loadActivitiesV2(true, filterDate, null);
                    } else {
                        AppToast.showSnackbarResId(rootView, R.string.internet);
                    }
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void setGUI(View inflate) {
        recyclerView = inflate.findViewById(R.id.updates);
        swipeRefreshLayout = inflate.findViewById(R.id.swiperefersh);
        bottomLoader = inflate.findViewById(R.id.downLoader);
        ((EduTextView) inflate.findViewById(R.id.tvNoRecord)).setText(R.string.record_not_found);
        noRecordLayout = inflate.findViewById(R.id.llEmptyView);

        filterView = inflate.findViewById(R.id.tvFilter);
        // The calendar icon marks the unfiltered state; onDateSet removes it.
        filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar_icon, 0);
        closeButton = inflate.findViewById(R.id.ivClose);
        closeButton.setImageDrawable(AppCompactUtils.getTintedDrawable(mContext, R.drawable.cross_icon, android.R.color.white));
        filterView.setVisibility(View.VISIBLE);
        filterView.setText("");
        filterView.setHint("Filter by date (optional)");
        filterView.setOnClickListener(view -> {
            FragOtherUpdates.this.onFilterClick2(view);
        });

        closeButton.setOnClickListener(view -> {
            // The filter text and the close button both ignore taps for 150 ms, so a quick second
            // tap cannot start another reset or open the picker during one.
            filterView.setClickable(false);
            view.setClickable(false);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    filterView.setClickable(true);
                    view.setClickable(true);
                }
            }, 150);
            // Same steps as onDateSet but with an empty filter, which lets onLoadMore page again.
            filterDate = "";
            filterView.setText("");
            clearData();
            adapter.notifyDataSetChanged();
            closeButton.setVisibility(View.GONE);
            filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar_icon, 0);
            refreshForFilter();
        });

        createButton = inflate.findViewById(R.id.ivCreate);
        createButton.setOnClickListener(view -> FragOtherUpdates.this.onCreateClick(view));

    }

    public void onSwipeRefresh() {
        // While a load runs, a pull only stops the spinner and sends no second request.
        if (!loading) {
            if (Connectivity.isConnected(mContext)) {
                swipeRefreshLayout.setRefreshing(true);
                // The current filterDate is always sent, empty when unfiltered.
                presenter.loadActivitiesV2(false, filterDate, null);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                AppToast.showSnackbarResId(rootView, R.string.internet);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void clearData() {
        almanacList.clear();
    }

    @Override
    public void enableCreationButton(boolean show) {
        if (
                getHomeScreen().userInfo.getRoleId() == 5 || !show) {
            createButton.setVisibility(View.GONE);
        } else {
            createButton.setVisibility(View.VISIBLE);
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
    public HomeScreen getHomeScreen() {
        return ((HomeScreen) getActivity());
    }


    @Override
    public void setNoRecordVisibility(int visibility) {
        noRecordLayout.setVisibility(visibility);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Falls back to empty_layout when UserInfo reports the app as not active.
        return inflater.inflate(UserInfo.getInstance(mContext).isAppActive() ? R.layout.fragment_updates : R.layout.empty_layout, container, false);
    }

    @Override
    public ArrayList getAlmanacList() {
        return almanacList;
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
    public void setLoading(boolean loadingFlag) {
        this.loading = loadingFlag;
    }

    private void refreshForFilter() {
        // loadActivitiesV2 cancels the load still running, so the new filter can be sent at once.
        setLoading(false);
        hideBottomLoader();
        onSwipeRefresh();
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public void callActivityDetail(ActivityLog activityLog) {
        // Returns early once the fragment is detached or its view is gone, so no activity is
        // started from a screen that no longer exists.
        if (!isAdded() || isViewDestroyed) {
            return;
        }
        Bundle b = new Bundle();
        b.putSerializable("almanac", activityLog);
        // Request code 2228 is matched in onActivityResult to reload after the detail screen
        // closes.
        startActivityForResult(new Intent(mContext, ActivityDetailsScreen.class).putExtras(b), 2228);
        // Only unread items (status 0) are marked: the local flag flips after 200 ms, posted on
        // swipeRefreshLayout, while the server update is sent at once.
        if (activityLog.getRead_status() == 0) {

            Runnable r = new Runnable() {
                @Override

                public void run() {
                    activityLog.setRead_status(1);
                    notityChangedAdapter();
                }
            };
            swipeRefreshLayout.postDelayed(r, 200);

            ApiRequest.updateReadStatus(mContext, getHomeScreen().userInfo, activityLog.getId());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; any other result or request code leaves the list as it is.
        if (requestCode == 2228 && resultCode == -1) {
            onSwipeRefresh();
        }
    }

    /**
     * Method use to set swipe to refresh listener *
     */
    public void setPullToRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }


    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onViewAdded created the presenter.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroyView();
    }
}
