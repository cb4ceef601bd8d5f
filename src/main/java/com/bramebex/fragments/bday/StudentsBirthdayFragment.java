/*
 * Shows the students' birthday list in a RecyclerView with pull-to-refresh and an optional
 * date-range filter. Once the view is added it builds a BirthdayPresenter, wires the views and
 * adapter, then calls onRefresh, which asks the presenter to load for the current dateRange when
 * online. The calendar dialog and the clear button both change dateRange, empty the list and
 * reload. The fragment owns birthdayList, which the presenter fills through getBirthdayList. The
 * presenter is detached in both onDestroyView and onDestroy so late replies skip the views.
 */
package com.bramebex.fragments.bday;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.BirthDayAdapter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppLog;
import com.bramebex.utils.AppToast;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class StudentsBirthdayFragment extends BaseHomeFragment implements BirthdayView, SwipeRefreshLayout.OnRefreshListener {
    BirthDayAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout emptyView;
    private View rootView;
    /**
     * Shared with the presenter; refilled on each successful load and cleared here before each
     * filter change.
     */
    private ArrayList birthdayList = new ArrayList<>();
    private BirthdayPresenter presenter;
    private EduTextView filterView;
    private ImageView closeView;
    /**
     * Current filter as "start--end"; when empty the presenter sends no date_range.
     */
    private String dateRange = "";
    /**
     * Kept from onCreateView so showDateRangeDialog can inflate its layout later.
     */
    private LayoutInflater inflater;

    /**
     * Runs from the dialog's OK button and does nothing when no day is selected. Otherwise it
     * takes the first and last selected days as start and end, pads month and day to two digits,
     * and reloads only when the result differs from the current filter.
     */
    private void onDateRangeSelected(MaterialCalendarView calendarView, DialogInterface dialog, int which) {
        AppLog.log("getSelectedDates:" + calendarView.getSelectedDates().size());

        if (calendarView.getSelectedDates().size() > 0) {
            List<CalendarDay> calendayDays = calendarView.getSelectedDates();
            CalendarDay startDate, endDate;

            startDate = calendayDays.get(0);

            endDate = calendayDays.get(calendayDays.size() - 1);

            int month = startDate.getMonth();
            int day = startDate.getDay();
            // Two-digit padding: month 3 becomes "03", month 12 stays "12"; days work the same
            // way.
            String startMonth = month > 9 ? month + "" : "0" + month;
            String startDay = day > 9 ? day + "" : "0" + day;

            month = endDate.getMonth();
            day = endDate.getDay();
            String endMonth = month > 9 ? month + "" : "0" + month;
            String endDay = day > 9 ? day + "" : "0" + day;

            // Sent to the server as "start--end", each part year-month-day
            CharSequence dateRangeSelected = TextUtils.concat(String.valueOf(startDate.getYear()), "-", startMonth, "-", startDay,
                    "--", String.valueOf(endDate.getYear()), "-", endMonth, "-", endDay);

            String newDateRange = dateRangeSelected.toString();
            // Picking the same range again changes nothing and triggers no reload.
            if (!dateRange.equalsIgnoreCase(newDateRange)) {
                dateRange = newDateRange;

                // The label shows the raw range string, and the close icon appears so the filter
                // can be cleared.
                filterView.setText("Date range: " + dateRange);
                closeView.setVisibility(View.VISIBLE);
                // The list is emptied and the adapter notified before reloading, so rows from the
                // previous range vanish at once.
                getBirthdayList().clear();
                adapter.notifyDataSetChanged();
                onRefresh();
            }
        }
    }

    @Override
    public HomeScreen getHomeScreen() {
        // The cast requires the fragment to be hosted by HomeScreen; the presenter reads userInfo
        // from it.
        return (HomeScreen) getActivity();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        boolean isActive = UserInfo.getInstance(mContext).isAppActive();
        // An inactive app gets the empty layout instead of the list layout.
        return inflater.inflate(!isActive ? R.layout.empty_layout : R.layout.fragment_updates, container, false);
    }

    @Override
    public void onViewAdded(View view, Bundle savedInstanceState) {
        // Order matters: rootView and the presenter must exist before setGUI and setAdapter, and
        // setGUI must run before onRefresh because loadBirthdays uses the refresh layout and empty
        // view right away.
        this.rootView = view;

        presenter = new BirthdayPresenter(this);
        setGUI(view);
        setAdapter();
        onRefresh();
    }


    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Nulling the presenter's view here stops pending callbacks from touching views being
            // destroyed.
            presenter.detach();
        }
        super.onDestroyView();
    }

    public void showDateRangeDialog() {
        // Inflated without a parent because it becomes the dialog's content view.
        View view = inflater.inflate(R.layout.dialog_calendarview, null);
        MaterialCalendarView materialCalendarView = view.findViewById(R.id.calendarView);

        // OK hands the calendar to onDateRangeSelected; Cancel only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.select_date_range)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> onDateRangeSelected(materialCalendarView, dialog1, which))
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(mContext, R.color.orange));
            }
        });
        materialCalendarView.setSelectionMode(3);
        // The earliest selectable day is built from two years before the current year, with month
        // 1 and day 1.
        materialCalendarView.state().edit().setMinimumDate(CalendarDay.from(Calendar.getInstance(Locale.ENGLISH).get(Calendar.YEAR) - 2, 1, 1)).commit();
        dialog.show();
    }

    public void setAdapter() {
        RecyclerView rvUpdated = rootView.findViewById(R.id.updates);

        rvUpdated.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is kept in the field because filter changes, clearing and notifyDataChanged
        // all refresh it.
        rvUpdated.setAdapter(adapter = new BirthDayAdapter(this));
    }

    public void setGUI(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);

        EduTextView tvNoRecord = view.findViewById(R.id.tvNoRecord);
        tvNoRecord.setText(R.string.students_birthday_rocord_not_found);
        emptyView = view.findViewById(R.id.llEmptyView);
        // Pull-to-refresh goes through onRefresh, the same path as the first load and filter
        // changes.
        swipeRefreshLayout.setOnRefreshListener(this);

        filterView = view.findViewById(R.id.tvFilter);
        filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar_icon, 0);
        closeView = view.findViewById(R.id.ivClose);
        closeView.setImageDrawable(AppCompactUtils.getTintedDrawable(mContext, R.drawable.cross_icon,
                android.R.color.white));
        filterView.setVisibility(View.VISIBLE);
        filterView.setText("");
        filterView.setHint("Filter by date (optional)");
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateRangeDialog();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both controls are disabled for 150 ms, so taps on either in that window are
                // ignored.
                filterView.setClickable(false);
                v.setClickable(false);
                v.postDelayed(() -> {
                    filterView.setClickable(true);
                    v.setClickable(true);
                }, 150);
                // Resetting dateRange makes the reload ask for birthdays without date_range.
                dateRange = "";
                filterView.setText("");
                getBirthdayList().clear();
                adapter.notifyDataSetChanged();
                closeView.setVisibility(View.GONE);
                filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar_icon, 0);
                onRefresh();
            }
        });
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public void onRefresh() {
        // When offline, only a toast is shown. Any running spinner is stopped and the list is left
        // as it is.
        if (Connectivity.isConnected(mContext)) {
            presenter.loadBirthdays(dateRange);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            AppToast.showSnackbarResId(rootView, R.string.internet);
        }
    }

    @Override
    public ArrayList getBirthdayList() {
        // The same instance the presenter fills and the filter code clears.
        return birthdayList;
    }

    @Override
    public void onDestroy() {
        // Also detached here in case onDestroy runs without onDestroyView; detach only nulls the
        // field, so repeating it has no further effect.
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }
}
