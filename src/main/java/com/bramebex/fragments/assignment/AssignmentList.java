/*
 * Shows the assignment list on the home screen, loaded by an UpdatePresenterImpl created for
 * activity type 11 with this fragment as its UpdateView. The presenter reaches the fragment's
 * views, almanacList and loading flag through the overridden UpdateView methods, while the
 * fragment wires up the date filter, pull-to-refresh and the detail screen. Every reload goes
 * through onSwipeRefresh, which asks the presenter for activities using filterDate. A reload is
 * started by a swipe, by choosing or clearing a date, or by the detail screen returning RESULT_OK.
 */
package com.bramebex.fragments.assignment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AssignmentList extends BaseHomeFragment implements UpdateView {
    private UpdatePresenter presenter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ProgressBar bottomLoader;
    private View rootView;
    private LinearLayout noRecordLayout;
    private ActivityAdapter adapter;
    /**
     * Raw list handed out by getAlmanacList; it is cleared before each date-filter change, and
     * every clear is followed by an adapter notify.
     */
    private ArrayList almanacList = new ArrayList<>();

    /**
     * Set by the presenter through setLoading; while it is true, onSwipeRefresh only stops the
     * spinner and does not start another load.
     */
    private boolean isLoading = false;
    private int totalPage = 0;
    private EduTextView filterText;
    private ImageView closeFilterImage;
    /**
     * Empty while no date is chosen; otherwise it holds the picked day as yyyy-MM-dd 00:00:00 and
     * is passed to every load.
     */
    private String filterDate = "";
    private DatePickerDialog datePickerDialog;

    @Override
    public void onViewAdded(View view, Bundle savedInstanceState) {
        rootView = view;
        // 11: assignment activity type
        presenter = new UpdatePresenterImpl(11, this);
        // This call uses swipeRefreshLayout, which is assigned only in setGUI, so setGUI must
        // already have run.
        setPullToRefreshListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int layoutId = R.layout.fragment_updates;
        final UserInfo userInfo = UserInfo.getInstance(mContext);
        // Matches BaseHomeFragment, which shows the inactive message in this layout's tvNoRecord
        // and then skips onViewAdded.
        if (!userInfo.isAppActive()) {
            layoutId = R.layout.empty_layout;
        }
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void setGUI(View rootView) {
        recyclerView = rootView.findViewById(R.id.updates);
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefersh);
        bottomLoader = rootView.findViewById(R.id.downLoader);
        EduTextView tvNoRecord = rootView.findViewById(R.id.tvNoRecord);
        tvNoRecord.setText(R.string.record_not_found);
        noRecordLayout = rootView.findViewById(R.id.llEmptyView);

        filterText = rootView.findViewById(R.id.tvFilter);
        // The calendar icon at the end of the text marks the unfiltered state and is removed while
        // a date is shown.
        filterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar_icon, 0);
        closeFilterImage = rootView.findViewById(R.id.ivClose);
        closeFilterImage.setImageDrawable(AppCompactUtils.getTintedDrawable(mContext, R.drawable.cross_icon, android.R.color.white));
        filterText.setVisibility(View.VISIBLE);
        filterText.setText("");
        filterText.setHint("Filter by date (optional)");
        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();

            }
        });
        closeFilterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterText.setClickable(false);
                v.setClickable(false);
                // Blocks both views for 150 ms, so a quick second tap cannot reopen the picker or
                // repeat the clear.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filterText.setClickable(true);
                        v.setClickable(true);
                    }
                }, 150);

                filterDate = "";
                filterText.setText("");
                clearData();
                // Notifying right after the clear keeps the adapter in step with the emptied list
                // before the reload starts.
                adapter.notifyDataSetChanged();
                // Hides the close button and restores the icon, returning the filter to its
                // unfiltered look before reloading with an empty filterDate.
                closeFilterImage.setVisibility(View.GONE);
                filterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar_icon, 0);
                onSwipeRefresh();
            }
        });

    }

    @Override
    public void callActivityDetail(final ActivityLog activityLog) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("almanac", activityLog);
        // onActivityResult matches 2228 to decide whether to refresh.
        startActivityForResult(new Intent(mContext, ActivityDetailsScreen.class).putExtras(bundle), 2228);
        if (activityLog.getRead_status() == 0) {
            // An unread entry is shown as read after 200 ms, while the detail screen opens, and
            // the change is also passed to ApiRequest.updateReadStatus.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the detail screen reloads the list; any other result leaves it as it
        // is.
        if (requestCode == 2228 && resultCode == Activity.RESULT_OK) {
            onSwipeRefresh();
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

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }


    public void onSwipeRefresh() {
        // If a load is already running, only this refresh's spinner is stopped; when offline, the
        // internet snackbar is shown instead.
        if (!isLoading) {
            if (Connectivity.isConnected(mContext)) {
                swipeRefreshLayout.setRefreshing(true);
                presenter.loadActivitiesV2(false, filterDate, null);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                AppToast.showSnackbarResId(rootView,R.string.internet);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ActivityAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        noRecordLayout.setVisibility(visibility);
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

    @Override
    public void onDestroyView() {
        // presenter is null when the app was inactive, because onViewAdded never ran. It is
        // released here and again in onDestroy.
        if (presenter != null)
            presenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.onDestroy();
        super.onDestroy();
    }

    public void showDatePicker() {
        // Closes any picker still open, so only one dialog is shown.
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
        }
        // Opens the picker on today's year, month and day.
        Calendar mcurrentDate = Calendar.getInstance(Locale.ENGLISH);
        mcurrentDate.setTimeInMillis(System.currentTimeMillis());

        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based. For example, month 2 and day 5 become 03 and
                // 05, giving filterDate Y-03-05 00:00:00 and the label Y-03-05 for year Y.
                monthOfYear = monthOfYear + 1;
                String month = "", day = "";
                if (monthOfYear > 9)
                    month = monthOfYear + "";
                else
                    month = "0" + monthOfYear;
                if (dayOfMonth > 9)
                    day = dayOfMonth + "";
                else
                    day = "0" + dayOfMonth;
                filterDate = year + "-" + month + "-" + day + " 00:00:00";
                filterText.setText(year + "-" + month + "-" + day);
                // Old results are dropped before the reload, so entries from another date never
                // mix with the new ones.
                clearData();
                adapter.notifyDataSetChanged();
                closeFilterImage.setVisibility(View.VISIBLE);
                // Removes the calendar icon while the close button is visible; the close handler
                // puts it back.
                filterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                onSwipeRefresh();
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
        // Limits the choice to the range from January 1 of last year, at the current time of day,
        // up to now.
        mcurrentDate.set(mYear - 1, 0, 1);
        datePickerDialog.getDatePicker().setMinDate(mcurrentDate.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }
}
