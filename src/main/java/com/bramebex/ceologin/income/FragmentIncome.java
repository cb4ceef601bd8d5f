/*
 * Shows income records in a list, reusing the attendance layout with its chart frame hidden and
 * its column headers relabelled. The "type" argument picks the filter. Type 1 filters by a month
 * chosen from a bottom sheet and sends that month's index; any other value filters by a date
 * chosen in a date picker and sends it as yyyy-MM-dd. Each filter change clears the list, resets
 * the loading flag and calls onSwipeRefresh, which asks IncomePresenter for data. The presenter
 * refills the shared items list, then calls back to notify the adapter, set the chart's center
 * text and show or hide the empty view.
 */
package com.bramebex.ceologin.income;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.IncomeAdapter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.ChartsCommonUtils;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FragmentIncome extends BaseHomeFragment implements IncomeView {

    private PieChart chart;
    private LinearLayout emptyView;
    private EduTextView noRecordView;
    private EduTextView filterView;
    private String centerText;
    private IncomeAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View rootView;
    /**
     * The presenter fills this in place through getItems with maps keyed month, amount,
     * income_head and color.
     */
    private ArrayList items=new ArrayList();

    private BottomSheetDialog bottomSheet;
    private boolean loading = false;
    /**
     * Read from the fragment arguments in onViewCreated: 1 means filter by month, any other value
     * means filter by date.
     */
    private int type = 1;
    /**
     * Starts at the current day in the yyyy-MM-dd form the date filter request uses, with English
     * digits.
     */
    private String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(System.currentTimeMillis());
    DatePickerDialog datePicker;

    private IncomePresenter presenter;
    /**
     * Index into months_array that is sent as the month parameter. It starts at 0, matching the
     * "All" label, and choosing the row at the current index does nothing.
     */
    private int selectedMonth = 0;

    @Override
    public void clearData() {
        items.clear();
    }

    @Override
    public ArrayList getItems() {
        return items;
    }

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_school_attendance, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("income_list", items);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Needs arguments that are not null. getInt returns 0 when "type" is absent, which takes
        // the date branch.
        type = getArguments().getInt("type");
        presenter = new IncomePresenter(this);
        // Unlike the fee screen, onSwipeRefresh below runs every time, so restored rows are still
        // reloaded.
        if (savedInstanceState != null) {
            items = (ArrayList) savedInstanceState.getSerializable("income_list");
        }
        setGUI(view);
        setPullToRefreshListener();
        setAdapter();
        // Loads on every view creation; the presenter turns the spinner on itself.
        onSwipeRefresh();
    }

    @Override
    public void setSession(String session) {
        centerText = session;
    }

    @Override
    public void updateChart() {
        // Uses the session text the presenter passes to setSession before it refills the list.
        chart.setCenterText(centerText);
        ChartsCommonUtils.stylePieChart(chart);
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadComplete() {
    }

    public void onSwipeRefresh() {
        // A request is already running, so this only hides the spinner the pull gesture started.
        if(loading) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        if (Connectivity.isConnected(mContext)) {
            // Month mode sends the index as a string, so the fourth entry is "3"; date mode sends
            // the stored yyyy-MM-dd date.
            presenter.loadIncome(type, type == 1 ? selectedMonth+"" : date);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            AppToast.showSnackbarResId(rootView, R.string.internet);
            if (items.size() < 1) {
                setNoRecordVisibility(View.VISIBLE);
            }
        }
    }

    public void setAdapter() {
        adapter = new IncomeAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    public void setGUI(View view) {
        chart = (PieChart) view.findViewById(R.id.chart);
        recyclerView = (RecyclerView) view.findViewById(R.id.attendanceList);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        noRecordView = view.findViewById(R.id.tvNoRecord);
        noRecordView.setText(R.string.income_record_not_found);
        emptyView = view.findViewById(R.id.llEmptyView);
        filterView = view.findViewById(R.id.tvFilter);
        filterView.setVisibility(View.VISIBLE);

        FrameLayout flChart = view.findViewById(R.id.flChart);
        // The attendance layout is reused: the chart frame and the absent and half-leave columns
        // are hidden, and the remaining headers are relabelled as income head, amount, and month
        // or date.
        flChart.setVisibility(View.GONE);

        EduTextView month = view.findViewById(R.id.tvMonth);
        EduTextView present = view.findViewById(R.id.tvPresent);
        View absent = view.findViewById(R.id.tvAbsent);
        absent.setVisibility(View.GONE);
        EduTextView leave = view.findViewById(R.id.tvLeave);
        View hLeave = view.findViewById(R.id.tvHLeave);
        hLeave.setVisibility(View.GONE);
        month.setText(R.string.income_head);
        present.setText(R.string.amount);
        if (type == 1) {
            filterView.setText("All");
            leave.setText(R.string.month);
        } else {
            // In date mode the empty view's background is cleared (color 0 is fully transparent)
            // and a calendar icon is placed at the end of the filter label.
            emptyView.setBackgroundColor(0);
            filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar_icon, 0);
            filterView.setText(date);
            leave.setText(R.string.date);
        }

        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // brief debounce against double taps
                view.setClickable(false);
                // Clicks are turned back on after 150 ms. showMonthSheet also refuses to open a
                // second sheet while one is showing.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                }, 150);

                if (type == 1) {
                    showMonthSheet();
                } else {
                    showDatePicker();
                }
            }
        });
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void setNoRecordVisibility(int visibile) {
        emptyView.setVisibility(visibile);
    }

    public void setPullToRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    private void showMonthSheet() {
        // Each open inflates a new view and a new dialog. The existing check stops a second dialog
        // from appearing over the first.
        if (bottomSheet != null && bottomSheet.isShowing()) {
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView mBottomList = view.findViewById(R.id.mBottomList);

        // Row positions match months_array entries one to one and become selectedMonth.
        final String[] months = getResources().getStringArray(R.array.months_array);
        ArrayAdapter<String> monthsAdapter = new ArrayAdapter<String>(mContext, R.layout.bottomsheet_list_row, months);
        mBottomList.setAdapter(monthsAdapter);
        EduTextView cancle = view.findViewById(R.id.cancel);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheet != null && bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }
            }
        });

        mBottomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The sheet is dismissed first, so it closes even when offline or when the same
                // month is picked again.
                if (bottomSheet != null && bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }

                if (!Connectivity.isConnected(mContext)) {
                    AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
                    return;
                }

                if (position == selectedMonth) {
                    return;
                }

                // Old rows are cleared and the adapter notified before the request, so they vanish
                // at once. loading is reset so onSwipeRefresh sends the request even if an older
                // one is still running; the presenter's requestId check then discards the older
                // reply.
                items.clear();
                adapter.notifyDataSetChanged();
                filterView.setText(months[position]);
                selectedMonth = position;
                loading = false;
                onSwipeRefresh();
            }
        });

        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    public void showDatePicker() {
        // Today's year, month and day set the picker's starting selection.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DATE);

        datePicker = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months count from zero, so one is added, and single digits are
                // padded: the fifth day of March gives mm "03" and dd "05". The request uses
                // year-mm-dd, while the label shows dd-mm-year.
                int month = monthOfYear + 1;
                String mm = month > 9 ? month + "" : "0" + month;
                String dd = dayOfMonth > 9 ? dayOfMonth + "" : "0" + dayOfMonth;
                date = year + "-" + mm + "-" + dd;
                filterView.setText("Current date: " + dd + "-" + mm + '-' + year);
                // Clears the list and resets loading just as the month sheet does, so the new
                // date's request is not dropped.
                items.clear();
                adapter.notifyDataSetChanged();
                loading = false;
                onSwipeRefresh();
            }
        }, year, month, dayOfMonth);

        // The calendar is reused to set the minimum date only after today's fields have been read,
        // so moving it back does not change the picker's starting selection.
        datePicker.show();
        // earliest selectable date is January 1st of the previous year
        calendar.set(year - 1, 0, 1);
        datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
    }

}
