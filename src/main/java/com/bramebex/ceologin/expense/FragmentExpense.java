/*
 * Shows the expenses for one date in pages, loading the first page when the view is set up and the
 * next when the outer scroll view reaches its bottom. loadExpenses stamps each request with
 * requestId, and onExpensesLoaded applies only the newest reply. It clears the lists for a fresh
 * load and appends for a page. createdDates runs parallel to items, so the cursor for the next
 * page is the last row's created_date. Picking a date empties both lists, bumps requestId so a
 * reply still in flight is dropped, and reloads from the first page.
 */
package com.bramebex.ceologin.expense;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.ExpenseAdapter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * Menu 6 "Expense", the school's expenses for a
 * date, a twin of the date-wise income tab (FragmentIncome type 2) on the same layout. Pages of
 * 30 come from Expense/expenseList; the next page is asked with the created_date of the last row
 * when the list is scrolled to its end. Reads success, result.expense_lists[]{expense_head,
 * amount, date, created_date}; failure top-level message.
 */
public class FragmentExpense extends BaseHomeFragment implements ExpenseView {

    /**
     * hasMore stays true only while a reply brings at least this many rows, so a reply of 12 rows
     * stops further scroll loads.
     */
    private static final int PAGE_SIZE = 30;

    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout emptyView;
    private EduTextView filterView;
    private ExpenseAdapter adapter;
    /**
     * Row maps that ExpenseAdapter reads through getItems. They are cleared on a successful fresh
     * load or a new date and appended to on paging.
     */
    private final ArrayList items = new ArrayList();
    /**
     * Kept index-aligned with items, one entry per row; its last entry is the cursor for the next
     * page. A row without created_date adds an empty string through optString.
     */
    private final ArrayList<String> createdDates = new ArrayList<>();
    /**
     * Stops overlapping loads from scroll and swipe. It is set in loadExpenses and cleared after
     * every applied reply, failed ones included.
     */
    private boolean loading = false;
    private boolean hasMore = false;
    /**
     * Incremented for every request and on a date change; a reply whose captured number no longer
     * matches is ignored.
     */
    private int requestId = 0;
    /**
     * Filter date sent as yyyy-MM-dd; Locale.ENGLISH keeps the digits ASCII. It starts as today
     * and is replaced by the picker.
     */
    private String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(System.currentTimeMillis());

    @Override
    public ArrayList getItems() {
        return items;
    }

    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the attendance screen's layout; onViewAdded hides and relabels its parts for
        // expenses.
        return inflater.inflate(R.layout.fragment_school_attendance, container, false);
    }

    @Override
    public void onViewAdded(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        emptyView = view.findViewById(R.id.llEmptyView);
        EduTextView noRecordView = view.findViewById(R.id.tvNoRecord);
        noRecordView.setText(R.string.no_expenses);
        // The chart and two of the five columns are hidden, leaving three headers that are renamed
        // to head, amount and date.
        view.findViewById(R.id.flChart).setVisibility(View.GONE);
        view.findViewById(R.id.tvAbsent).setVisibility(View.GONE);
        view.findViewById(R.id.tvHLeave).setVisibility(View.GONE);
        ((EduTextView) view.findViewById(R.id.tvMonth)).setText(R.string.expense_head);
        ((EduTextView) view.findViewById(R.id.tvPresent)).setText(R.string.amount);
        ((EduTextView) view.findViewById(R.id.tvLeave)).setText(R.string.date);

        filterView = view.findViewById(R.id.tvFilter);
        filterView.setVisibility(View.VISIBLE);
        filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar_icon, 0);
        filterView.setText(date);
        filterView.setOnClickListener(v -> showDatePicker());

        RecyclerView recyclerView = view.findViewById(R.id.attendanceList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new ExpenseAdapter(this);
        recyclerView.setAdapter(adapter);

        NestedScrollView scrollView = view.findViewById(R.id.mScrollView);
        // The RecyclerView sits inside this NestedScrollView, so the end of the list is found on
        // the outer scroll. canScrollVertically(1) being false means the bottom is reached.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, x, y, oldX, oldY) -> {
            if (!v.canScrollVertically(1) && hasMore && !loading && Connectivity.isConnected(mContext)) {
                loadExpenses(true);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);
        // First load, run as if the user had swiped.
        onSwipeRefresh();
    }

    public void onSwipeRefresh() {
        // A swipe during a load only stops the spinner; the running request still completes and
        // refreshes the list.
        if (loading) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (Connectivity.isConnected(mContext)) {
            loadExpenses(false);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            AppToast.showSnackbarResId(rootView, R.string.internet);
            // Offline, the empty view appears only when nothing has been loaded, so rows already
            // shown stay.
            if (items.size() < 1) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadExpenses(boolean loadMore) {
        loading = true;
        swipeRefreshLayout.setRefreshing(true);
        // A fresh load sends an empty cursor. A page load sends the last created_date, so with 30
        // rows loaded it is the 30th row's value.
        String lastSyncDate = loadMore && !createdDates.isEmpty() ? createdDates.get(createdDates.size() - 1) : "";
        final int request = ++requestId;
        ApiRequest.getSchoolExpense(getHomeScreen(), getHomeScreen().userInfo, date, lastSyncDate,
                (isSuccess, result) -> {
                    // A reply is dropped if a newer request or a date change has bumped requestId
                    // since this request. loading is then left to the newer request.
                    if (request == requestId) onExpensesLoaded(loadMore, isSuccess, result);
                });
    }

    private void onExpensesLoaded(boolean loadMore, boolean isSuccess, Object result) {
        // Returns before touching any view once isViewDestroyed is set, leaving loading as it was.
        if (isViewDestroyed) return;
        if (isSuccess) {
            try {
                JSONObject root = new JSONObject((String) result);
                if (root.getBoolean("success")) {
                    JSONArray list = root.getJSONObject("result").getJSONArray("expense_lists");
                    // Clearing happens only after a successful reply, so on failure the old rows
                    // stay visible.
                    if (!loadMore) {
                        items.clear();
                        createdDates.clear();
                    }
                    Random rnd = new Random();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        // Server fields are stored under the keys ExpenseAdapter reads:
                        // expense_head as income_head, and date as month.
                        map.put("income_head", item.getString("expense_head"));
                        map.put("amount", item.getString("amount"));
                        map.put("month", item.getString("date"));
                        // Opaque random colour, each channel 0 to 255, drawn anew on every load,
                        // so a row's colour changes on refresh.
                        map.put("color", String.valueOf(Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))));
                        items.add(map);
                        createdDates.add(item.optString("created_date"));
                    }
                    // With 30 rows hasMore is true and with 29 it is false. A final page of
                    // exactly 30 leaves it true, so the next scroll asks once more and an empty
                    // reply ends paging.
                    hasMore = list.length() >= PAGE_SIZE;
                    adapter.notifyDataSetChanged();
                } else {
                    AppToast.showSnackbarMessage(rootView, root.getString("message"));
                }
            } catch (JSONException e) {
                // Also reached when a required key is absent, since getString, getBoolean and
                // getJSONArray throw on missing keys.
                e.printStackTrace();
                AppToast.showSnackbarResId(rootView, R.string.internet_error);
            }
        }
        // Runs for every reply that passed the checks above, including isSuccess false, which
        // shows no message but still resets the spinner and loading.
        loading = false;
        swipeRefreshLayout.setRefreshing(false);
        emptyView.setVisibility(items.size() < 1 ? View.VISIBLE : View.GONE);
    }

    private void showDatePicker() {
        // The picker always opens on today, not on the date already chosen.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        DatePickerDialog datePicker = new DatePickerDialog(mContext, (view, year, monthOfYear, dayOfMonth) -> {
            // monthOfYear is zero-based, so month index 2 becomes "03", and day 5 becomes "05".
            int month = monthOfYear + 1;
            String mm = month > 9 ? month + "" : "0" + month;
            String dd = dayOfMonth > 9 ? dayOfMonth + "" : "0" + dayOfMonth;
            date = year + "-" + mm + "-" + dd;
            filterView.setText(date);
            items.clear();
            createdDates.clear();
            adapter.notifyDataSetChanged();
            // Clearing loading lets onSwipeRefresh start at once. Bumping requestId makes any
            // reply for the old date be discarded.
            loading = false;
            requestId++;
            onSwipeRefresh();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        datePicker.show();
    }
}
