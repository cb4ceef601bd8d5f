/*
 * Shows the visitor list in a RecyclerView and acts as the VisitorView for VisitorPresenter, which
 * reads the visitors and verificationVisitors lists this fragment owns through getVisitors and
 * getOtpVisitors. Setup runs in onViewAdded in a fixed order: presenter, views, adapter, then a
 * first refresh, because the refresh needs all three. Users with role id 17 get a filter bar with
 * search text, purpose and date range, plus paged loading on scroll; other roles get one plain
 * load. A verify button, shown only in mode 1, opens an OTP dialog that looks up visitors and
 * verifies them one at a time.
 */
package com.bramebex.fragments.visitor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.VisitorAdapter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.visitor.impli.VisitorPresenter;
import com.bramebex.fragments.visitor.impli.VisitorView;
import com.bramebex.models.Visitor;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppLog;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.DividerItemDecoration;
import com.bramebex.utils.EndlessRecyclerViewScrollListener;
import com.bramebex.utils.ImageUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.ArrayList;
import java.util.List;

public class FragmentVisitorList extends BaseHomeFragment implements VisitorView, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private LinearLayout emptyView,filterLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private View rootView;
    private VisitorAdapter adapter;
    /**
     * Raw list owned here; VisitorAdapter and the presenter reach it through getVisitors.
     */
    ArrayList visitors = new ArrayList();
    /**
     * Holds the visitors found by OTP; cleared each time the verification dialog opens.
     */
    ArrayList verificationVisitors = new ArrayList();
    private EduTextView searchButton, dateView, verifyView;
    private EditText purposeEdit, searchEdit;
    private ImageView calendarIcon;
    private VisitorPresenter presenter;
    private AlertDialog otpDialog;
    /**
     * Set through setEditEnabled; 1 means verification is required.
     */
    private int viewMode;
    /**
     * Empty means no date filter; otherwise it holds the range text sent with role 17 list
     * requests.
     */
    private String dateRange = "";
    /**
     * Kept from onCreateView so the dialogs can inflate their layouts later.
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // When the app is not active, an empty layout is inflated instead of the list.
        return inflater.inflate(!UserInfo.getInstance(mContext).isAppActive() ?
                R.layout.empty_layout : R.layout.fragment_visitor_list, container, false);
    }

    @Override
    public void onDestroy() {
        // detachView is called here and in onDestroyView, so the presenter is cut off from this
        // fragment at whichever comes first.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // A dialog that is still showing is dismissed before its view goes away.
        if (otpDialog != null && otpDialog.isShowing()) {
            otpDialog.dismiss();
        }
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // When offline, no request is made and the spinner is stopped here, since nothing else
        // would stop it. Role 17 passes false for a fresh load, while the scroll listener passes
        // true to append the next page.
        if(Connectivity.isConnected(mContext))
        {
            // Role 17 gets the filterable, paged visitor list
            if (getHomeScreen().userInfo.getRoleId() == 17)
                presenter.loadVisitorList(false, "" + searchEdit.getText().toString().trim(),
                        ""+purposeEdit.getText().toString().trim(), dateRange);
            else
                presenter.loadVisitors();
        }
        else
            swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    /**
     * Mode 1 shows the verify button; any other value hides it.
     */
    @Override
    public void setEditEnabled(int mode) {
        viewMode=mode;
        verifyView.setVisibility(isVerificationRequired() ? View.VISIBLE : View.GONE);
    }

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * requestCode is not checked, so any OK result reloads the list, including one for request
     * code 6667 from openAddVisitor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    public ArrayList getVisitors() {
        return visitors;
    }

    /**
     * The order matters: onRefresh uses the presenter and the filter fields, and setAdapter needs
     * the views that initViews finds.
     */
    @Override
    public void onViewAdded(View view, Bundle savedInstanceState) {
        rootView = view;
        presenter = new VisitorPresenter(this);
        initViews();
        setAdapter();
        onRefresh();
    }

    @Override
    public boolean isVerificationRequired() {
        return viewMode==1;
    }


    /**
     * Started through the host activity with request code 6667.
     */
    public void openAddVisitor(){
        Intent intent = new Intent(getHomeScreen(), AddVisitorDetail.class);
        getHomeScreen().startActivityForResult(intent, 6667);
    }

    /**
     * Looks up every view once; swipe-to-refresh is wired to this fragment's onRefresh.
     */
    public void initViews() {
        recyclerView = rootView.findViewById(R.id.updates);
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefersh);
        progressBar = rootView.findViewById(R.id.downLoader);
        EduTextView noRecordView = rootView.findViewById(R.id.tvNoRecord);
        noRecordView.setText(R.string.visitors_record_not_found);
        emptyView = rootView.findViewById(R.id.llEmptyView);
        filterLayout = rootView.findViewById(R.id.llFilter);
        searchButton = rootView.findViewById(R.id.tvSearch);
        purposeEdit = rootView.findViewById(R.id.edtPurpose);
        searchEdit = rootView.findViewById(R.id.edtSearch);
        calendarIcon = rootView.findViewById(R.id.ivCalendar);
        dateView = rootView.findViewById(R.id.tvDate);
        verifyView = rootView.findViewById(R.id.tvVerify);
        verifyView.setOnClickListener(v -> showVerificationDialog());

        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Any earlier dialog is closed and the OTP list is emptied, so each dialog starts with an
     * empty result list.
     */
    public void showVerificationDialog() {
        if (otpDialog != null && otpDialog.isShowing()) {
            otpDialog.dismiss();
        }
        verificationVisitors.clear();
        View layout = inflater.inflate(R.layout.verify_otp, null, false);
        otpDialog = new AlertDialog.Builder(mContext)
                .setView(layout)
                .create();
        EduTextView cancelView = layout.findViewById(R.id.tvCancel);
        EditText otpEdit = layout.findViewById(R.id.edtOTP);
        EduTextView submitView = layout.findViewById(R.id.btnSearch);
        ProgressBar progressBar = layout.findViewById(R.id.mProgressBar);
        RecyclerView otpRecyclerView = layout.findViewById(R.id.mRecyclerView);
        otpRecyclerView.addItemDecoration(new DividerItemDecoration(mContext));
        otpRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter reads verificationVisitors through this fragment; loadVisitorsByOtp receives
        // this adapter together with the dialog, the button and the progress bar.
        VisitorVerificationAdapter verificationAdapter = new VisitorVerificationAdapter(this);
        otpRecyclerView.setAdapter(verificationAdapter);
        ImageUtils.setTintedBackground(submitView, R.drawable.round_corner_rectangle, R.color.present);
        submitView.setOnClickListener(v -> {
            // Submit does nothing until exactly six characters are entered.
            if (otpEdit.length() == 6) {
                presenter.loadVisitorsByOtp(otpDialog, v, progressBar,otpEdit.getText().toString(), verificationAdapter);
            }
        });
        cancelView.setOnClickListener(v -> {
            // Disabled at once so repeated taps do nothing while the dialog closes.
            cancelView.setClickable(false);
            if (otpDialog != null && otpDialog.isShowing()) {
                otpDialog.dismiss();
            }
        });
        // A transparent window background leaves only the layout's own background visible.
        otpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        otpDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        // Not cancelable, so back presses and outside taps do not close it; only the cancel view
        // does.
        otpDialog.setCancelable(false);
        otpDialog.show();
    }

    @Override
    public void onVisitorVerify(View v, Visitor visitor, VisitorVerificationAdapter verificationAdapter) {
        presenter.verifyVisitor(otpDialog, v, visitor, verificationAdapter);
    }

    @Override
    public ArrayList getOtpVisitors() {
        return verificationVisitors;
    }

    public void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VisitorAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Filters and endless scrolling are set up only for role 17.
        if (getHomeScreen().userInfo.getRoleId() == 17) {
            filterLayout.setVisibility(View.VISIBLE);
            ImageUtils.setTintedBackground(searchButton, R.drawable.round_corner_rectangle, R.color.present);
            // Search starts a fresh load (false) with the trimmed text fields and the current date
            // range.
            searchButton.setOnClickListener(v -> {
                if (Connectivity.isConnected(mContext))
                    presenter.loadVisitorList(false, "" + searchEdit.getText().toString().trim(),
                            ""+purposeEdit.getText().toString().trim(), dateRange);
                else {
                    AppToast.showSnackbarResId(rootView, R.string.internet);
                }
            });
            calendarIcon.setOnClickListener(v -> showDateRangeDialog());
            recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (Connectivity.isConnected(mContext)) {
                        presenter.loadVisitorList(true, "" + searchEdit.getText().toString().trim(),
                                ""+purposeEdit.getText().toString().trim(), dateRange);
                    } else {
                        AppToast.showSnackbarResId(rootView, R.string.internet);
                    }
                }
            });
        }

    }

    /**
     * Opens a range calendar: OK applies the range, Remove Filter clears it and Cancel does
     * nothing.
     */
    public void showDateRangeDialog() {
        View mDialogView = inflater.inflate(R.layout.dialog_calendarview, null);
        MaterialCalendarView calendarView = (MaterialCalendarView) mDialogView.findViewById(R.id.calendarView);
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.select_date_range)
                .setView(mDialogView)
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> onDateRangeSelected(calendarView, dialog1, which))
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton("Remove Filter", (dialog12, which) -> onDateFilterCleared(dialog12, which)).create();
        calendarView.setSelectionMode(calendarView.SELECTION_MODE_RANGE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // The buttons are only available once the dialog is shown, so the neutral button
                // is colored in the show listener.
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(mContext, R.color.orange));
            }
        });
        dialog.show();
    }

    /**
     * If no dates are selected, nothing changes.
     */
    private void onDateRangeSelected(MaterialCalendarView calendarView, DialogInterface dialog1, int which) {
        AppLog.log("getSelectedDates:" + calendarView.getSelectedDates().size());

        if (calendarView.getSelectedDates().size() > 0) {
            List<CalendarDay> calendarDays = calendarView.getSelectedDates();
            // The first and last entries of the selection are taken as the two ends of the range.
            CalendarDay startDate = calendarDays.get(0);
            CalendarDay endDate = calendarDays.get(calendarDays.size() - 1);
            String startMonth, startDay, endMonth, endDateString;
            int month = startDate.getMonth();
            int day = startDate.getDay();
            // Pads to two digits: month 3 becomes 03 and month 11 stays 11; days are padded the
            // same way.
            if (month > 9)
                startMonth = "" + month;
            else
                startMonth = "0" + month;
            if (day > 9)
                startDay = "" + day;
            else
                startDay = "0" + day;
            month = endDate.getMonth();
            day = endDate.getDay();
            if (month > 9)
                endMonth = "" + month;
            else
                endMonth = "0" + month;
            if (day > 9)
                endDateString = "" + day;
            else
                endDateString = "0" + day;
            // Range format: yyyy-MM-dd--yyyy-MM-dd
            String dateRange = TextUtils.concat("" + startDate.getYear(), "-", startMonth, "-", startDay, "--", "" + endDate.getYear(), "-", endMonth, "-", endDateString).toString();
            // Reloads only when the new range differs from the current one, ignoring case.
            if (!dateRange.equalsIgnoreCase(this.dateRange)) {
                this.dateRange = dateRange;
                dateView.setVisibility(View.VISIBLE);
                dateView.setText(dateRange);
                onRefresh();
            }

        }
    }


    /**
     * The date label is always hidden, but a reload runs only if a range was set.
     */
    private void onDateFilterCleared(DialogInterface dialog12, int which) {
        dateView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(dateRange)) {
            dateRange = "";
            onRefresh();
        }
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
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

}
