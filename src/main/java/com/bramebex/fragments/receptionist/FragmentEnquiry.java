/*
 * Shows a paged list of enquiries for the leads type given in the fragment arguments. It supports
 * pull-to-refresh, endless scrolling and a filter dialog. An EnquiryPresenter does the loading,
 * while this fragment owns the item lists and the current filter strings. Every load reads the
 * filters at the moment it runs, so a refresh or a next page uses whatever filters are set then.
 * The purpose, type, source and status sheets use lists that the presenter loads on first tap, and
 * the tapped view stays unclickable until that load calls back. An edited enquiry returned through
 * onActivityResult replaces its row in place.
 */
package com.bramebex.fragments.receptionist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bramebex.adapters.EnquiryAdapter;
import com.bramebex.customViews.EduEditText;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppLog;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.EndlessRecyclerViewScrollListener;
import com.google.android.material.textfield.TextInputLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FragmentEnquiry extends BaseHomeFragment implements EnquiryView, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Each row is a HashMap of strings, and onActivityResult replaces rows by position.
     */
    private final ArrayList items = new ArrayList();
    private final ArrayList filteredItems = new ArrayList();
    private SwipeRefreshLayout swipeRefreshLayout;
    private EnquiryAdapter adapter;
    private EnquiryPresenter presenter;
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    /**
     * These are the current filter values sent with each load. An empty string means no filter,
     * and the clear button resets them all to empty.
     */
    private String purposeFilter = "";
    private String nameFilter = "";
    private String typeFilter = "";
    private String statusFilter = "";
    private String sourceFilter = "";
    private final String baseQuery = "";
    private String dateRangeFilter = "";
    private EduTextView filterText;
    private ImageView clearFilterButton;
    /**
     * Kept so that onDestroyView can dismiss the dialog if it is still showing.
     */
    private AlertDialog filterDialog;
    /**
     * Saved in onCreateView so the filter and calendar dialogs can be inflated later.
     */
    private LayoutInflater inflater;
    private ProgressBar loader;


    /**
     * Runs after the presenter has loaded purposes and types. It makes the status button clickable
     * again and opens the status sheet. The last two arguments are not used.
     */
    private void enableFilterOption(EduTextView btnStatus, String statusId, boolean isRefresh, Object hashMap) {
        btnStatus.setClickable(true);
        showOptions(btnStatus, statusId);
    }


    @Override
    public ArrayList getFilterItems() {
        return filteredItems;
    }

    @Override
    public void loadImage(ImageView imageView, String imgUrl, String _placeholder) {
        // Image loading goes to the presenter's sendNotification with the same three arguments.
        presenter.sendNotification(imageView, imgUrl, _placeholder);
    }

    @Override
    public HomeScreen getHomeScreen() {
        // Returns null once the fragment is detached, and throws ClassCastException if the host is
        // not a HomeScreen.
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
    public void showStatusOptions(EduTextView btnStatus, String statusId) {
        // Connectivity is checked before either loading the types or showing the sheet.
        if (!Connectivity.isConnected(getHomeScreen())) {
            AppToast.showSnackbarResId(getRootView(), R.string.internet);
            return;
        }
        // If the types are not loaded yet, the button is made unclickable so repeated taps cannot
        // start more loads, and the sheet opens from the callback instead.
        if (presenter.enquiryTypes.size() == 0) {
            btnStatus.setClickable(false);
            this.presenter.loadPurposeAndType((isWarning, hashMap) -> enableFilterOption(btnStatus, statusId, isWarning, hashMap));
        } else {
            showOptions(btnStatus, statusId);
        }
    }

    @Override
    public ArrayList getItems() {
        return items;
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // requestCode is not checked, so any OK result that carries data is applied here.
        if (responseCode == Activity.RESULT_OK && data != null) {
            try {
                // The position defaults to -1. In that case items.get throws, the catch below
                // absorbs it, and the list stays as it was.
                int pos = data.getIntExtra("position", -1);
                HashMap<String, String> imcModel = (HashMap) items.get(pos);

                // feedbackData must be a JSON object string. A missing key makes getInt or
                // getString throw JSONException, which is caught below and leaves the row
                // unchanged.
                JSONObject eventDataJsonObj = new JSONObject(data.getStringExtra("feedbackData"));
                HashMap<String, String> detailTeacherFeedback = new HashMap<>();
                detailTeacherFeedback.put("id", "" + eventDataJsonObj.getInt("id"));
                detailTeacherFeedback.put("name", eventDataJsonObj.getString("name"));
                detailTeacherFeedback.put("child_name", eventDataJsonObj.getString("child_name"));
                detailTeacherFeedback.put("mobile_no", eventDataJsonObj.getString("mobile_no"));
                // For address, purpose, class_section and enquiry_status, the literal text "null"
                // in any letter case is stored as an empty string.
                detailTeacherFeedback.put("address", eventDataJsonObj.getString("address").equalsIgnoreCase("null") ? "" : eventDataJsonObj.getString("address"));
                detailTeacherFeedback.put("purpose", eventDataJsonObj.getString("purpose").equalsIgnoreCase("null") ? "" : eventDataJsonObj.getString("purpose"));
                detailTeacherFeedback.put("class_section", eventDataJsonObj.getString("class_section").equalsIgnoreCase("null") ? "" : eventDataJsonObj.getString("class_section"));
                detailTeacherFeedback.put("enquiry_status", !eventDataJsonObj.getString("enquiry_status").equalsIgnoreCase("null") ? eventDataJsonObj.getString("enquiry_status") : "");
                // date falls back to the existing row when the result has none, and isTypeChange
                // is always carried over from the existing row.
                detailTeacherFeedback.put("date", eventDataJsonObj.has("date") ? eventDataJsonObj.getString("date") : imcModel.get("date"));
                detailTeacherFeedback.put("type", eventDataJsonObj.getString("type"));
                detailTeacherFeedback.put("isTypeChange", imcModel.get("isTypeChange"));
                detailTeacherFeedback.put("schedule_date", eventDataJsonObj.getString("schedule_date"));
                detailTeacherFeedback.put("createdDate", eventDataJsonObj.getString("createdDate"));
                // The whole map is replaced rather than merged, so any key not written above is
                // dropped from the row.
                items.set(pos, detailTeacherFeedback);
                // Only the changed row is rebound, and its scroll position is kept.
                adapter.notifyItemChanged(pos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_enquiry, container, false);
    }

    @Override
    public void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a filter dialog that is still open so it does not outlive the fragment's view.
        if (filterDialog != null && filterDialog.isShowing()) {
            filterDialog.dismiss();
        }
        presenter.detach();
    }

    @Override
    public void onRefresh() {
        // Loads the first page (isLoadMore false) using the date range, purpose, name, type and
        // source filters as they stand now.
        presenter.loadEnquiryList(false, dateRangeFilter, purposeFilter, nameFilter, typeFilter, sourceFilter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. setGUI finds recyclerView, which setAdapter needs, and onRefresh
        // needs the presenter that is created next.
        rootView = view;
        // getArguments() must not be null here, or this throws NullPointerException.
        presenter = new EnquiryPresenter(this, getArguments().getString("leads_type"));
        setGUI(view);
        setAdapter();
        onRefresh();
    }

    @Override
    public EnquiryAdapter getAdapter() {
        return adapter;
    }


    public void setAdapter() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // The same layout manager is also handed to the scroll listener below.
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EnquiryAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (Connectivity.isConnected(FragmentEnquiry.this.mContext)) {
                    // The filters are read when the scroll happens, so a page loaded after a
                    // filter change uses the new values.
                    presenterOf(FragmentEnquiry.this).loadEnquiryList(true, dateRangeFilterOf(FragmentEnquiry.this), purposeFilterOf(FragmentEnquiry.this), nameFilterOf(FragmentEnquiry.this), typeFilterOf(FragmentEnquiry.this), sourceFilterOf(FragmentEnquiry.this));
                } else {
                    // When offline, nothing is loaded and a snackbar is shown instead.
                    AppToast.showSnackbarResId(rootViewOf(FragmentEnquiry.this), R.string.internet);
                }
            }
        });
    }

    public void setGUI(View view) {
        recyclerView = view.findViewById(R.id.updates);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        loader = view.findViewById(R.id.downLoader);
        EduTextView emptyRecord = view.findViewById(R.id.tvNoRecord);
        emptyRecord.setText(R.string.enquiry_list_record_not_found);
        emptyView = view.findViewById(R.id.llEmptyView);
        swipeRefreshLayout.setOnRefreshListener(this);
        filterText = view.findViewById(R.id.tvFilter);
        clearFilterButton = view.findViewById(R.id.ivClose);
        ImageView filterButton = view.findViewById(R.id.ivFilter);
        filterButton.setOnClickListener(this::onFilterIconClick);
        // Tapping the filter label performs a click on the filter icon, so both open the same
        // dialog.
        filterText.setOnClickListener(v -> clickView(filterButton, v));

        clearFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the clear button itself, resets every filter to empty, clears the label
                // and reloads the unfiltered list.
                view.setVisibility(View.GONE);
                filterTextOf(FragmentEnquiry.this).setText("");
                setPurposeFilter(FragmentEnquiry.this, "");
                setNameFilter(FragmentEnquiry.this, "");
                setTypeFilter(FragmentEnquiry.this, "");
                setStatusFilter(FragmentEnquiry.this, "");
                setSourceFilter(FragmentEnquiry.this, "");
                setSourceFilter(FragmentEnquiry.this, "");
                setDateRangeFilter(FragmentEnquiry.this, "");
                onRefresh();
            }
        });
    }


    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    @Override
    public void bindImage(ImageView imageView, HashMap item) {
        presenter.showEnquiryChat(imageView, item);
    }

    @Override
    public void setLoaderVisibility(int visibility) {
        loader.setVisibility(visibility);
    }

    /**
     * These static accessors let the anonymous listeners above read and write the fragment's
     * filter fields.
     */
    static EnquiryPresenter presenterOf(FragmentEnquiry fragmentEnquiry) {
        return fragmentEnquiry.presenter;
    }

    static View rootViewOf(FragmentEnquiry fragmentEnquiry) {
        return fragmentEnquiry.rootView;
    }

    static String nameFilterOf(FragmentEnquiry fragmentEnquiry) {
        return fragmentEnquiry.nameFilter;
    }

    static String purposeFilterOf(FragmentEnquiry fragmentEnquiry) {
        return fragmentEnquiry.purposeFilter;
    }

    static String dateRangeFilterOf(FragmentEnquiry fragmentEnquiry) {
        return fragmentEnquiry.dateRangeFilter;
    }

    static String sourceFilterOf(FragmentEnquiry fragmentEnquiry) {
        return fragmentEnquiry.sourceFilter;
    }

    static EduTextView filterTextOf(FragmentEnquiry fragmentEnquiry) {
        return fragmentEnquiry.filterText;
    }

    static String typeFilterOf(FragmentEnquiry fragmentEnquiry) {
        return fragmentEnquiry.typeFilter;
    }

    static void setNameFilter(FragmentEnquiry fragmentEnquiry, String value) {
        fragmentEnquiry.nameFilter = value;
    }

    static void setPurposeFilter(FragmentEnquiry fragmentEnquiry, String value) {
        fragmentEnquiry.purposeFilter = value;
    }

    static void setDateRangeFilter(FragmentEnquiry fragmentEnquiry, String value) {
        fragmentEnquiry.dateRangeFilter = value;
    }

    static void setSourceFilter(FragmentEnquiry fragmentEnquiry, String value) {
        fragmentEnquiry.sourceFilter = value;
    }

    static void setTypeFilter(FragmentEnquiry fragmentEnquiry, String value) {
        fragmentEnquiry.typeFilter = value;
    }

    static void setStatusFilter(FragmentEnquiry fragmentEnquiry, String value) {
        fragmentEnquiry.statusFilter = value;
    }

    /**
     * Passes the chosen value, its display text and statusId to the presenter's
     * changeEnquiryStatus.
     */
    private void applyFilterOption(EduTextView btnStatus, String statusId, String searchValue, String formatted) {
        presenter.changeEnquiryStatus(btnStatus, searchValue, formatted, statusId);
    }

    /**
     * Opens the enquiry-type sheet. The display text goes into the field and the chosen value into
     * its tag, and applyFilters later reads the tag. If the types are not loaded, the sheet opens
     * from enableStatusOption after the load.
     */
    private void onTypeClick(EduEditText enquirytype, View v) {
        if (presenter.enquiryTypes.size() == 0) {
            v.setClickable(false);
            this.presenter.loadPurposeAndType((isWarning, hashMap) -> enableStatusOption(v, enquirytype, isWarning, hashMap));
        } else {
            AppCompactUtils.disableWithFade(v);
            presenter.showSelectionSheet(presenter.enquiryTypes, (searchValue, formatted) -> setTextWithTag(enquirytype, searchValue, formatted));
        }
    }

    private static void setTextWithTag(EduEditText enquirytype, String searchValue, String formatted) {
        enquirytype.setText(formatted);
        enquirytype.setTag(searchValue);
    }

    /**
     * Runs after the load started from the source field. It makes the field clickable again and
     * shows the source list, storing the text and the tag.
     */
    private void enableTypeOption(View v, EduEditText enquirytype, boolean isWarning, Object hashMap) {
        v.setClickable(true);
        presenter.showSelectionSheet(presenter.sourceTypes, (searchValue, formatted) -> setTextWithTagValue(enquirytype, searchValue, formatted));
    }

    private static void setTextWithTagValue(EduEditText enquirytype, String searchValue, String formatted) {
        enquirytype.setText(formatted);
        enquirytype.setTag(searchValue);
    }

    /**
     * Works the same way as the type field, but it checks and shows sourceTypes.
     */
    private void onSourceClick(EduEditText sourcetype, View v) {
        if (presenter.sourceTypes.size() == 0) {
            v.setClickable(false);
            this.presenter.loadPurposeAndType((isWarning, hashMap) -> enableTypeOption(v, sourcetype, isWarning, hashMap));
        } else {
            AppCompactUtils.disableWithFade(v);
            presenter.showSelectionSheet(presenter.sourceTypes, (searchValue, formatted) -> setTextAndTagValue(sourcetype, searchValue, formatted));
        }
    }

    /**
     * Takes the dialog's fields and stores them as the active filters, then reloads. Name text is
     * trimmed. Type and source come from the fields' tags, which configureFilterButtons sets to
     * empty, so a field left untouched gives "" rather than "null".
     */
    private void applyFilters(EduEditText edtStudentName, EduEditText edtDateRange, EduEditText edtPurpose, EduEditText enquirytype, EduEditText sourcetype, DialogInterface dialog, int which) {

        // Returns without changing anything when all fields are empty or the name holds only
        // spaces. For example, a name of "  " with nothing else filled in does nothing.
        if ((edtStudentName.length() == 0 || edtStudentName.getText().toString().trim().length() == 0) && edtDateRange.length() == 0 && edtPurpose.length() == 0 && enquirytype.length() == 0 && sourcetype.length() == 0)
            return;

        if (Connectivity.isConnected(mContext)) {
            nameFilter = "" + edtStudentName.getText().toString().trim();
            dateRangeFilter = edtDateRange.getText().toString();
            purposeFilter = edtPurpose.getText().toString();
            statusFilter = edtPurpose.getText().toString();
            sourceFilter = edtPurpose.getText().toString();
            typeFilter = "" + enquirytype.getTag();
            // This overwrites the sourceFilter value set from the purpose text two lines above, so
            // the source tag is what ends up stored.
            sourceFilter = "" + sourcetype.getTag();
            clearFilterButton.setVisibility(View.VISIBLE);
            filterText.setText("Filtered Enquiry List");
            onRefresh();
        } else {
            // The filters stay as they were. The dialog still closes, because AlertDialog buttons
            // dismiss it by default.
            AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
        }
    }

    /**
     * Runs from the dialog's show listener, because the dialog's buttons are only available once
     * it is shown. It also seeds the type and source tags with empty strings.
     */
    private void configureFilterButtons(EduEditText enquirytype, EduEditText sourcetype, DialogInterface dialog) {
        enquirytype.setTag("");
        sourcetype.setTag("");
        filterDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(getHomeScreen(), R.color.orange));
        filterDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getHomeScreen(), R.color.colorPrimaryDark));
    }

    private void onDateRangeClick(EduEditText edtDateRange, View v) {
        AppCompactUtils.disableWithFade(v);
        showDateRangePicker(edtDateRange);
    }

    private static void setTextOnly(EduEditText edtPurpose, String searchValue, String formatted) {
        edtPurpose.setText(formatted);
    }

    /**
     * Runs after the load started from the purpose field. It makes the field clickable again and
     * shows the purpose list, writing only the display text with no tag.
     */
    private void enableDateRangeOption(View v, EduEditText edtDateRange, boolean isWarning, Object hashMap) {
        v.setClickable(true);
        presenter.showSelectionSheet(presenter.purposes, (searchValue, formatted) -> setTextOnly(edtDateRange, searchValue, formatted));
    }

    private static void setTextOnlyValue(EduEditText edtPurpose, String searchValue, String formatted) {
        edtPurpose.setText(formatted);
    }

    /**
     * Purpose is stored as display text only, and applyFilters reads that text rather than a tag.
     */
    private void onPurposeClick(EduEditText edtPurpose, View v) {
        if (presenter.purposes.size() == 0) {
            v.setClickable(false);
            this.presenter.loadPurposeAndType((isWarning, hashMap) -> enableDateRangeOption(v, edtPurpose, isWarning, hashMap));
        } else {
            AppCompactUtils.disableWithFade(v);
            presenter.showSelectionSheet(presenter.purposes, (searchValue, formatted) -> setTextOnlyValue(edtPurpose, searchValue, formatted));
        }
    }

    private static void setTextAndTag(EduEditText edtPurpose, String searchValue, String formatted) {
        edtPurpose.setText(formatted);
        edtPurpose.setTag(searchValue);
    }

    private void enableStatusOption(View v, EduEditText edtPurpose, boolean isWarning, Object hashMap) {
        v.setClickable(true);
        presenter.showSelectionSheet(presenter.enquiryTypes, (searchValue, formatted) -> setTextAndTag(edtPurpose, searchValue, formatted));
    }

    private static void setTextAndTagValue(EduEditText edtPurpose, String searchValue, String formatted) {
        edtPurpose.setText(formatted);
        edtPurpose.setTag(searchValue);
    }

    private void onFilterIconClick(View v) {
        AppCompactUtils.disableWithFade(v);
        showFilterDialog();
    }

    /**
     * Forwards a tap on the label to the filter icon.
     */
    private static void clickView(ImageView button, View v) {
        AppCompactUtils.disableWithFade(v);
        button.performClick();
    }

    /**
     * Shows a range calendar and, on OK, writes the range into the given field. Watch the variable
     * names: startDay and tillDay hold getMonth(), and startMonth and tillMonth hold getDay(). The
     * text therefore reads year, then getMonth, then getDay for each end.
     */
    private void showDateRangePicker(EduEditText view) {
        LayoutInflater inflater = this.inflater;
        View rangeDialog = inflater.inflate(R.layout.dialog_calendarview, null);
        final MaterialCalendarView calendarView = rangeDialog.findViewById(R.id.calendarView);
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.select_date_range)
                .setView(rangeDialog)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLog.log("getSelectedDates:" + calendarView.getSelectedDates().size());
                        // If no date is selected, the field keeps its previous text.
                        if (calendarView.getSelectedDates().size() > 0) {
                            StringBuilder stringBuilderSince;
                            List<CalendarDay> calendarDay = calendarView.getSelectedDates();
                            // The first and last selected entries are used as start and end. A
                            // single tapped day gives the same value for both.
                            CalendarDay startDate = calendarDay.get(0);
                            CalendarDay till = calendarDay.get(calendarDay.size() - 1);
                            int startDay = startDate.getMonth();
                            int startMonth = startDate.getDay();
                            String start_Day;
                            String start_month;
                            // Values above 9 are written as they are, and 0 to 9 get a leading
                            // zero. For example, 7 becomes "07" and 12 stays "12".
                            if (startDay > 9) {
                                stringBuilderSince = new StringBuilder();
                                stringBuilderSince.append(startDay).append("");
                                start_Day = stringBuilderSince.toString();
                            } else {
                                stringBuilderSince = new StringBuilder();
                                stringBuilderSince.append("0").append(startDay);
                                start_Day = stringBuilderSince.toString();
                            }
                            if (startMonth > 9) {
                                stringBuilderSince = new StringBuilder();
                                stringBuilderSince.append(startMonth).append("");
                                start_month = stringBuilderSince.toString();
                            } else {
                                stringBuilderSince = new StringBuilder();
                                stringBuilderSince.append("0").append(startMonth);
                                start_month = stringBuilderSince.toString();
                            }

                            // The end date is read the same way: tillDay gets the month and
                            // tillMonth the day.
                            int tillDay = till.getMonth();
                            int tillMonth = till.getDay();

                            String till_Day;
                            String till_month;
                            if (tillDay > 9) {
                                stringBuilderSince = new StringBuilder();
                                stringBuilderSince.append(tillDay).append("");
                                till_Day = stringBuilderSince.toString();
                            } else {
                                stringBuilderSince = new StringBuilder();
                                stringBuilderSince.append("0").append(tillDay);
                                till_Day = stringBuilderSince.toString();
                            }
                            if (tillMonth > 9) {
                                stringBuilderSince = new StringBuilder();
                                stringBuilderSince.append(tillMonth).append("");
                                till_month = stringBuilderSince.toString();
                            } else {
                                stringBuilderSince = new StringBuilder();
                                stringBuilderSince.append("0").append(tillMonth);
                                till_month = stringBuilderSince.toString();
                            }

                            // Start and end parts are joined with "--". Each part is the year followed
                            // by the padded month and day, e.g. 2024-07-03--2024-12-04.
                            view.setText(TextUtils.concat(String.valueOf(startDate.getYear()), "-", start_Day, "-", start_month, "--", String.valueOf(till.getYear()), "-", till_Day, "-", till_month).toString());

                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Range mode is set before the dialog is shown, so a drag or two taps select a span of
        // days.
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        alertDialog.show();
    }

    /**
     * Shows the enquiry-type list, and the choice is sent on as a status change for statusId.
     */
    private void showOptions(EduTextView btnStatus, String statusId) {
        presenter.showSelectionSheet(presenter.enquiryTypes, (searchValue, formatted) -> applyFilterOption(btnStatus, statusId, searchValue, formatted));
    }

    /**
     * Builds a new dialog each time, so its fields open empty rather than showing the filters
     * already in use.
     */
    private void showFilterDialog() {
        View mView = inflater.inflate(R.layout.enquiry_filters, null);
        final EduEditText edtStudentName;
        final EduEditText edtDateRange;
        final EduEditText edtPurpose;
        final EduEditText enquirytype;
        final EduEditText sourcetype;
        edtStudentName = mView.findViewById(R.id.name);
        edtDateRange = mView.findViewById(R.id.dateRange);
        edtPurpose = mView.findViewById(R.id.enquiryPurpose);
        enquirytype = mView.findViewById(R.id.enquiryType);
        sourcetype = mView.findViewById(R.id.sourceType);
        TextInputLayout dateRangeLayout = mView.findViewById(R.id.dateLay);
        // The date-range field is shown only when leads_type is "3". The argument must not be
        // null, or equals throws NullPointerException.
        dateRangeLayout.setVisibility(getArguments().getString("leads_type").equals("3") ? View.VISIBLE : View.GONE);
        edtDateRange.setOnClickListener(v -> onDateRangeClick(edtDateRange, v));
        edtPurpose.setOnClickListener(v -> onPurposeClick(edtPurpose, v));
        enquirytype.setOnClickListener(v -> onTypeClick(enquirytype, v));
        sourcetype.setOnClickListener(v -> onSourceClick(sourcetype, v));

        filterDialog = new AlertDialog.Builder(getHomeScreen())
                .setTitle(R.string.search_filter)
                .setView(mView)
                .setPositiveButton(R.string.apply, (dialog, which) -> applyFilters(edtStudentName, edtDateRange, edtPurpose, enquirytype, sourcetype, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .create();
        filterDialog.setOnShowListener(dialog -> configureFilterButtons(enquirytype, sourcetype, dialog));
        // A touch outside the dialog does not close it, so the entries are lost only through
        // Cancel or the back button.
        filterDialog.setCanceledOnTouchOutside(false);

        filterDialog.show();
    }


}
