/*
 * A home-screen fragment that lists activity logs in a RecyclerView, with pull-to-refresh,
 * endless-scroll paging, a type filter popup and a date-range calendar dialog. It implements
 * UpdateView and passes itself to an UpdatePresenterImpl created in onViewAdded. Through this
 * interface it exposes almanacList, its views and its loaders, and takes setLoading, setTotalPage
 * and notityChangedAdapter calls. The activity type filter is stored in the presenter, and the
 * date filter is stored here in dateRange; both feed every loadActivities call. Opening an unread
 * item marks it read locally and through ApiRequest. A RESULT_OK return from the details screen
 * triggers a refresh.
 */
package com.bramebex.fragments.latestUpdates;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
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
import com.bramebex.utils.AppLog;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.EndlessRecyclerViewScrollListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.LocalDate;

public class FragmentUpdates extends BaseHomeFragment implements UpdateView {

    /**
     * Raw list exposed through getAlmanacList and displayed by the adapter. It is cleared when the
     * type filter changes, so stale rows disappear before the reload.
     */
    private final ArrayList almanacList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ProgressBar bottomLoader;
    private LinearLayout noRecordLayout;
    private ActivityAdapter adapter;
    private UpdatePresenter presenter;
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Set only through setLoading. While it is true, onSwipeRefresh and onLoadMore start no new
     * request.
     */
    private boolean loading = false;
    /**
     * Set through setTotalPage. onLoadMore requests a further page only while this is above 1.
     */
    private int totalPage = 0;
    private EduTextView filterText;
    /**
     * An empty string means no date filter. It is passed unchanged as the date argument of every
     * loadActivities call.
     */
    private String dateRange = "";


    /**
     * Changes only the local flag. notityChangedAdapter then redraws the rows and refreshes the
     * HomeScreen badge.
     */
    private void markAsRead(ActivityLog almanac) {
        almanac.setRead_status(1);
        notityChangedAdapter();
    }

    public void showDateRangeDialog()
    {
        // Uses the inflater stored in onCreateView, so this dialog can only be built after the
        // view was created. The parent is null because the view belongs to the dialog.
        final View dialogView = inflater.inflate(R.layout.dialog_calendarview, null);

        final MaterialCalendarView widget =
                (MaterialCalendarView) dialogView.findViewById(R.id.calendarView);

        final AlertDialog alertDialog =
                new AlertDialog.Builder(mContext).setTitle(R.string.select_date_range).setView(dialogView)
                        .setPositiveButton(android.R.string.ok,
                                (dialog, which) -> FragmentUpdates.this.onDateRangeSelected(widget, dialog, which))
                        .setNegativeButton(R.string.cancel, null)
                        .setNeutralButton("Remove Filter", (dialog, which) -> FragmentUpdates.this.clearDateFilter(dialog, which)).create();

        // Dialog buttons exist only once the dialog is shown, so the colour is applied in onShow.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {

            @Override
            public void onShow(final DialogInterface dialog)
            {
                // Despite the variable name, this fetches the neutral "Remove Filter" button and
                // colours it orange.
                final Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                negativeButton.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
            }
        });

        widget.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        // The earliest selectable day is month 1, day 1 of the year two before the current one. In
        // year Y that is Y-2, month 1, day 1. The latest selectable day is today's LocalDate.
        CalendarDay startDate = CalendarDay.from(Calendar.getInstance(Locale.ENGLISH).get(Calendar.YEAR) - 2,
                1,
                1);
        widget.state()
                .edit()
                .setMinimumDate(startDate)
                .setMaximumDate(LocalDate.now())
                .commit();

        alertDialog.show();
    }

    private void onDateRangeSelected(MaterialCalendarView widget, DialogInterface dialog, int which)
    {
        AppLog.log("getSelectedDates:" + widget.getSelectedDates().size());
        // Pressing OK with no days selected leaves the filter and the list unchanged.
        if (widget.getSelectedDates().size() > 0)
        {
            List<CalendarDay> dates = widget.getSelectedDates();
            // The first and last selected entries become the range ends. If only one day is
            // picked, both ends are that day.
            CalendarDay firstDate = dates.get(0);
            CalendarDay lastDate = dates.get(dates.size() - 1);
            int month1 = firstDate.getMonth();
            int day1 = firstDate.getDay();
            String month = "";
            // Months and days below 10 get a leading zero. Month 3, day 5 through month 4, day 12
            // of year Y becomes "Y-03-05--Y-04-12".
            if (month1 > 9)
            {
                month = month1 + "";
            } else
            {
                month = "0" + month1;
            }
            String day = "";
            if (day1 > 9)
            {
                day = day1 + "";
            } else
            {
                day = "0" + day1;
            }
            int month2 = lastDate.getMonth();
            int day2 = lastDate.getDay();
            String month22 = "";
            if (month2 > 9)
            {
                month22 = month2 + "";
            } else
            {
                month22 = "0" + month2;
            }
            String day22 = "";
            if (day2 > 9)
            {
                day22 = day2 + "";
            } else
            {
                day22 = "0" + day2;
            }
            // Range format: yyyy-MM-dd--yyyy-MM-dd
            String date = TextUtils.concat(String.valueOf(firstDate.getYear()),
                    "-",
                    month,
                    "-",
                    day,
                    "--",
                    String.valueOf(lastDate.getYear()),
                    "-",
                    month22,
                    "-",
                    day22).toString();
            // Re-picking the same range does not trigger a reload. Only a changed string refreshes
            // the list.
            if (!dateRange.equalsIgnoreCase(date))
            {
                dateRange = date;
                // The second line of the label shows the range under the current type name.
                filterText.setText(typeToFilterName(presenter.getActivityType()) + "\nDate range: " + dateRange);
                onSwipeRefresh();
            }
        }
    }
    private void clearDateFilter(DialogInterface dialog, int which) {

        // If no date filter is active, the button does nothing. This avoids a needless reload.
        if (!TextUtils.isEmpty(dateRange))
        {

            dateRange = "";
            filterText.setText(typeToFilterName(presenter.getActivityType()));
            onSwipeRefresh();
        }


    }

    @Override
    public void callActivityDetail(final ActivityLog almanac) {
        // isViewDestroyed comes from the base fragment. The method returns early so that nothing
        // is started after the view is gone.
        if (isViewDestroyed) return;

        Bundle bundle = new Bundle();
        bundle.putSerializable("almanac", almanac);
        // Request code 2228 is the one onActivityResult checks before refreshing.
        startActivityForResult(new Intent(mContext, ActivityDetailsScreen.class).putExtras(bundle), 2228);
        // Only unread items are updated. The local mark is posted 200 ms later on
        // swipeRefreshLayout, while the server update is sent at once.
        if (almanac.getRead_status() == 0) {
            swipeRefreshLayout.postDelayed(() -> markAsRead(almanac), 200);

            ApiRequest.updateReadStatus(mContext, getHomeScreen().userInfo, almanac.getId());
        }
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
        getHomeScreen().updateBadge();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes, and a cancelled details screen, leave the list as it is.
        if (requestCode == 2228 && resultCode == Activity.RESULT_OK) {
            onSwipeRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // When UserInfo reports the app inactive, an empty layout is inflated in place of the list
        // layout.
        return inflater.inflate(UserInfo.getInstance(mContext).isAppActive() ? R.layout.fragment_updates : R.layout.empty_layout, container, false);
    }

    @Override
    public void onDestroy() {
        // Also called from onDestroyView, so the presenter's onDestroy can run on both paths.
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

    public void onSwipeRefresh() {
        // If a load is already running, the spinner is just stopped and no second request starts.
        if (!loading) {
            if (Connectivity.isConnected(mContext)) {
                swipeRefreshLayout.setRefreshing(true);

                // A refresh passes false, while onLoadMore passes true; this screen has no class
                // filter, so both pass -1.
                presenter.loadActivities(false,dateRange, -1);
            } else {
                // Without a connection, the spinner is dropped and a snackbar is shown in
                // rootView.
                swipeRefreshLayout.setRefreshing(false);
                AppToast.showSnackbarResId(rootView, R.string.internet);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onViewAdded(View view, Bundle savedInstanceState) {
        super.onViewAdded(view, savedInstanceState);
        rootView = view;
        presenter = new UpdatePresenterImpl(this, 0);
        // Relies on swipeRefreshLayout already being bound by setGUI.
        setPullToRefreshListener();
    }

    @Override
    public void setAdapter() {

        LinearLayoutManager ll = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(ll);

        adapter = new ActivityAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The listener reports page and item counts, but this code ignores them. Gating uses only
        // totalPage, the loading flag and connectivity.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(ll) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (totalPage > 1 && !FragmentUpdates.this.isLoading()) {
                    if (Connectivity.isConnected(mContext)) {
                        presenter.loadActivities(true, dateRange,-1);
                    } else {
                        AppToast.showSnackbarResId(rootView, R.string.internet);
                    }
                }
            }
        });
    }

    @Override
    public void setGUI(View view) {
        recyclerView = view.findViewById(R.id.updates);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        bottomLoader = view.findViewById(R.id.downLoader);
        noRecordLayout = view.findViewById(R.id.llEmptyView);

        filterText = view.findViewById(R.id.tvFilter);
        // Extra line spacing keeps the two-line type and date label readable.
        filterText.setLineSpacing(0,1.3f);
        ImageView calendarImg = view.findViewById(R.id.ivDate);
        ImageView filterImg = view.findViewById(R.id.ivFilter);
        filterText.setVisibility(View.VISIBLE);
        calendarImg.setVisibility(View.VISIBLE);
        filterImg.setVisibility(View.VISIBLE);
        // Removes the label's compound drawables. It then clears the ALIGN_BOTTOM rule on both
        // icons (anchor 0 removes it) and gives them an 8dp-sized top margin, so they stay at the
        // top when the label wraps.
        filterText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) filterImg.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,0);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.size_8);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) calendarImg.getLayoutParams();
        layoutParams1.addRule(RelativeLayout.ALIGN_BOTTOM,0);
        layoutParams1.topMargin = layoutParams.topMargin;

        filterImg.setOnClickListener(v -> {
            // Disables and dims the icon for 200 ms so a quick second tap cannot open a second
            // menu.
            v.setClickable(false);
            v.setAlpha(.5f);
            v.postDelayed(()->restoreView(v),200);
            PopupMenu menu = new PopupMenu(mContext, v);

            menu.getMenu().add("All");
            menu.getMenu().add("Event");
            menu.getMenu().add("Homework");
            menu.getMenu().add("Message");
            menu.getMenu().add("Notice");

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Setting the title replaces any "Date range" second line on the label,
                    // although dateRange itself stays active for the next load.
                    filterText.setText(item.getTitle());
                    // Mapping from menu title to type code: All is 0, Event is 6, Homework is 3
                    // and Message is 4. "Notice" matches no branch and keeps the default 1.
                    int filterCode = 1;
                    if(item.getTitle().equals("All"))
                    {
                        filterCode = 0;
                    }
                    else if(item.getTitle().equals("Event"))
                    {
                        filterCode = 6;
                    }
                    else if(item.getTitle().equals("Homework"))
                    {
                        filterCode = 3;
                    }
                    else if(item.getTitle().equals("News Letter"))
                    {
                        filterCode = 23;
                    }
                    else if(item.getTitle().equals("Message"))
                    {
                        filterCode = 4;
                    }
                    // Choosing the current type again does nothing. A new type is stored in the
                    // presenter, the list is emptied, and a refresh is started.
                    if(presenter.getActivityType() != filterCode)
                    {
                        presenter.setActivityType(filterCode);
                        almanacList.clear();
                        adapter.notifyDataSetChanged();
                        onSwipeRefresh();
                    }

                    return true;
                }
            });

            menu.show();

        }
        );

        calendarImg.setOnClickListener(v ->
                onDateButtonClick(v));



    }

    /**
     * Undoes the disabling done in the filter icon's click handler once its 200 ms delay ends.
     */
    private static void restoreView(View v) {
       v.setClickable(true);
       v.setAlpha(1.0f);
    }
    /**
     * Same restore step as restoreView, used after the calendar icon's 200 ms delay.
     */
    private static void restoreViewAfterClick(View v) {
       v.setClickable(true);
       v.setAlpha(1.0f);
    }

    /**
     * Disables and dims the calendar icon briefly so that repeated taps cannot open stacked
     * dialogs.
     */
    private void onDateButtonClick(View v) {
        v.setClickable(false);
        v.setAlpha(.5f);
        v.postDelayed(()->restoreViewAfterClick(v),200);
        showDateRangeDialog();
    }

    /**
     * Reverse of the menu mapping, used to rebuild the label after a date change. Code 0 and any
     * unlisted code yield "All".
     */
    private String typeToFilterName(int type) {
        switch (type)
        {
            case 1:
                return "Notice";
            case 3:
                return "Homework";
            case 4:
                return "Message";
            case 6:
                return "Event";
            case 23:
                return "News Letter";
            default:
                return "All";

        }
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        // Expects a View visibility constant such as View.VISIBLE or View.GONE.
        noRecordLayout.setVisibility(visibility);
    }

    public void setPullToRefreshListener() {
        // Every pull gesture goes through onSwipeRefresh, so the same loading and connectivity
        // checks apply.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        onSwipeRefresh();
                    }
                });
    }

    @Override
    public void setTotalPage(int totalPage) {
        // A value of 1 or less stops onLoadMore from requesting more pages.
        this.totalPage = totalPage;
    }


    @Override
    public void showBottomLoader() {
        bottomLoader.setVisibility(View.VISIBLE);
    }
}
