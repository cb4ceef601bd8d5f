/*
 * Shows a weekly timetable as one ViewPager page per day, with tabs, pull-to-refresh and, for
 * roles other than 4 and 5, a bottom-sheet picker of class sections. On view creation it either
 * loads the timetable at once or first fetches the class sections, takes the selected one and then
 * loads. TimeTablePresenter makes the request and fills the shared static dayNames list and the
 * timeTablesByDay map; the fragment's pager adapter reads both to build its pages. The loading
 * flag, set by the presenter, keeps refreshes from overlapping.
 */
package com.bramebex.fragments.timetable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.TimeTableListAdapter;
import com.bramebex.common.MultiSchoolInfo;
import com.bramebex.common.SpecificationInfo;
import com.bramebex.common.StudentInfo;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.models.Specification;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.DividerItemDecoration;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class FragmentTimeTable extends BaseHomeFragment implements TimeTableView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static and shared with TimeTablePresenter: reset to Mon to Sun on each view creation, then
     * replaced by the server's day list; page order, tab titles and map keys all come from it.
     */
    public static final ArrayList dayNames = new ArrayList();
    /**
     * Maps each day name to its list of periods; filled by the presenter through getTimeTableData.
     */
    HashMap timeTablesByDay = new HashMap();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private EduTextView filterText;
    private TimePagerAdapter pagerAdapter;
    private LinearLayout emptyView;
    private ArrayList specifications;
    private Specification selectedSpecification;
    private BottomSheetDialog bottomSheet;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View rootView;
    /**
     * True while a timetable request is running; set by the presenter and checked by onRefresh to
     * avoid starting a second request.
     */
    private boolean loading = false;
    private TimeTablePresenter presenter;
    /**
     * Starts at 0, so picking the first row before any other selection does nothing.
     */
    private int selectedIndex = 0;
    private LayoutInflater inflater;

    private void scrollToToday() {
        // Formats the current time as an English short day name, for example Wed, and matches it
        // against dayNames ignoring case; with no match the pager stays where it is.
        final String today = new SimpleDateFormat("EEE", Locale.ENGLISH).format(System.currentTimeMillis());
        for (int i = 0; i < dayNames.size(); i++) {
            if (((String) dayNames.get(i)).equalsIgnoreCase(today)) {
                viewPager.setCurrentItem(i, true);
                return;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The static list may still hold days from an earlier load, so it is reset before any
        // request.
        dayNames.clear();
        dayNames.addAll(Arrays.asList("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"));
        int layourtId = R.layout.fragment_examination;
        if (!UserInfo.getInstance(mContext).isAppActive()) {
            layourtId = R.layout.empty_layout;
        }
        return inflater.inflate(layourtId, container, false);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) presenter.detach();
        super.onDestroy();
    }


    @Override
    public void onRefresh() {
        // While a load is running, a pull only cancels the spinner rather than starting a second
        // request.
        if (!loading) {
            if (Connectivity.isConnected(mContext)) {
                // The spinner is set before loading so the presenter sees it refreshing and skips
                // the progress bar.
                swipeRefreshLayout.setRefreshing(true);
                presenter.loadTimeTables();
            } else {
                swipeRefreshLayout.setRefreshing(false);
                AppToast.showSnackbarResId(rootView, R.string.internet);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onViewAdded(View rootView, Bundle savedInstanceState) {
        this.rootView = rootView;
        presenter = new TimeTablePresenter(this);
        setGUI(rootView);
        // Role ids 4 and 5 load at once; other roles first need the class section list so
        // getRouteId has a selection to send.
        if (getHomeActivity().userInfo.getRoleId() == 4 || getHomeActivity().userInfo.getRoleId() == 5)
            fetchTimeTable();
        else
            ApiRequest.getClassSections(mContext,
                    getHomeActivity().userInfo.getRoleId() == 100 ? MultiSchoolInfo.getInstance(getHomeActivity().userInfo).getCurrentSchool().school_code
                            : getHomeActivity().userInfo.getSchoolCode(), 1000,
                    (status, response) -> handleSpecificationResponse(status, response));
        setPullToRefreshListener();
    }

    private void fetchTimeTable() {
        if (Connectivity.isConnected(mContext)) presenter.loadTimeTables();
        else {
            setNoRecordVisibility(View.VISIBLE);
            AppToast.showSnackbarResId(rootView, R.string.internet);
        }
    }


    private void setupTabs() {
        tabLayout.setupWithViewPager(viewPager);
    }

    public void setGUI(View v) {
        filterText = (EduTextView) v.findViewById(R.id.tvFilter);
        tabLayout = (TabLayout) v.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        ((EduTextView) v.findViewById(R.id.tvNoRecord)).setText(R.string.timetable_not_created);
        emptyView = (LinearLayout) v.findViewById(R.id.llEmptyView);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefersh);
        filterText.setOnClickListener((view) -> showSpecificationPicker());
        setupTabs();
    }


    public void showSpecificationPicker() {
        // Stops a second sheet from opening over one that is already showing.
        if (bottomSheet != null && bottomSheet.isShowing())
            return;

        View view = (View) getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView listview = (ListView) view.findViewById(R.id.mBottomList);
        // Each row shows a Specification by the ArrayAdapter's default toString text.
        listview.setAdapter(new ArrayAdapter<Specification>(mContext, R.layout.bottomsheet_list_row, specifications));
        EduTextView cancel = (EduTextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener((viewl) -> dismissBottomSheet(viewl));
        listview.setOnItemClickListener((parent, itemView, position, id) -> onSpecificationSelected5(parent, itemView, position, id));
        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    private void dismissBottomSheet(View view) {
        if (bottomSheet != null && bottomSheet.isShowing())
            bottomSheet.dismiss();
    }


    public void setPullToRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public HashMap getTimeTableData() {
        return this.timeTablesByDay;
    }

    @Override
    public void showEmptyState() {
        // Shows the progress bar; the presenter calls this at the start of a request when the
        // pull-to-refresh spinner is not already showing.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshTimeTable() {
        // Hides the progress bar; called when a request ends without the spinner, and when a stale
        // load is dropped.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public String getUserId() {
        // For role id 5 this returns the selected student's session id, otherwise the user's own;
        // the presenter sends it as session_id.
        if (getHomeActivity().userInfo.getRoleId() == 5)
            return "" + StudentInfo.getInstance(getHomeActivity().userInfo).getSelectedStudent().getSession_id();
        else return "" + getHomeActivity().userInfo.getSessionId();
    }

    @Override
    public HomeScreen getHomeActivity() {
        return (HomeScreen) getActivity();
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public void hideLoading() {
        // The pager adapter is made on the first successful load, and the pager then jumps to
        // today's page; later loads only notify it, which rebuilds every page because
        // getItemPosition returns POSITION_NONE.
        if (pagerAdapter == null) {
            pagerAdapter = new TimePagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            // Posted so the jump runs after the pager has taken the new adapter.
            viewPager.post(() -> {
                scrollToToday();
            });
        } else
            pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    @Override
    public String getRouteId() {
        if (getHomeActivity().userInfo.getRoleId() == 5)
            return "" + StudentInfo.getInstance(getHomeActivity().userInfo).getSelectedStudent().getClass_section_id();
        else {
            // Empty until the section list has arrived and a selection exists.
            if (selectedSpecification == null) return "";
            else return "" + selectedSpecification.getClass_section_id();
        }
    }

    private void handleSpecificationResponse(boolean success, Object response) {
        // The section request can finish after the view is gone.
        if (isViewDestroyed) return;
        if (success) {
            SpecificationInfo.clearInstance();
            SpecificationInfo info = SpecificationInfo.getInstance((String) response);
            specifications = info.getSpecifications();
            selectedSpecification = info.getSelectedSpecification();
            filterText.setVisibility(View.VISIBLE);
            filterText.setText(selectedSpecification.toString());
            // The timetable is requested only after a section is chosen, since getRouteId needs
            // it.
            fetchTimeTable();
        } else {
            AppToast.showSnackbarMessage(getRootView(), (String) response);
        }
    }


    private class TimePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Uses the inflater kept from onCreateView.
            LayoutInflater inflater = getInflater(FragmentTimeTable.this);
            View timeTableBody = (View) inflater.inflate(R.layout.mtimetable_page_row, container, false);
            EduTextView timeTable = (EduTextView) timeTableBody.findViewById(R.id.currentTimetable);
            EduTextView noRecord = (EduTextView) timeTableBody.findViewById(R.id.noRecord);
            timeTable.setText((CharSequence) dayNames.get(position));
            RecyclerView recyclerView = (RecyclerView) timeTableBody.findViewById(R.id.timeTableList);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new DividerItemDecoration(mContext));
            // Every day has a map entry once getCount is above zero, since the presenter adds an
            // empty list for days missing from the response.
            ArrayList timetableData = (ArrayList) timeTablesByDay.get(dayNames.get(position));
            if (timetableData.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                noRecord.setVisibility(View.VISIBLE);
            } else {
                TimeTableListAdapter timeTableListAdapter = new
                        TimeTableListAdapter(timetableData, getHomeActivity().userInfo.getRoleId() == 4 ? true : false);
                recyclerView.setAdapter(timeTableListAdapter);
            }
            EduTextView teacherTitle = (EduTextView) timeTableBody.findViewById(R.id.tvTeacher);
            if (getHomeActivity().userInfo.getRoleId() == 4) {
                teacherTitle.setText(R.string.label_class);
            }
            container.addView(timeTableBody);
            return timeTableBody;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public int getCount() {
            // Returns 0 until the map holds as many days as dayNames, so the pager is empty before
            // the first load and right after a section change clears the map.
            if (timeTablesByDay.size() < dayNames.size()) return 0;
            else return dayNames.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) dayNames.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every page be destroyed and rebuilt on notifyDataSetChanged, so the pages show
            // the current map.
            return POSITION_NONE;
        }
    }

    private void onSpecificationSelected5(AdapterView<?> adapterView, View view, int position, long id) {
        if (bottomSheet != null && bottomSheet.isShowing())
            bottomSheet.dismiss();
        // Choosing the row that is already selected only closes the sheet.
        if (selectedIndex != position) {

            selectedIndex = position;
            selectedSpecification = (Specification) specifications.get(position);
            filterText.setText(selectedSpecification.toString());
            // Clearing the map drops getCount to 0, so the old section's pages disappear at once.
            timeTablesByDay.clear();
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
            // A load still running is for the old section, so its presenter is dropped.
            if (loading) {
                // The detached presenter's callback returns early; loading is reset and the
                // progress bar hidden so that onRefresh below is not blocked by the flag.
                presenter.detach();
                presenter = new TimeTablePresenter(this);
                setLoading(false);
                refreshTimeTable();
            }
            onRefresh();
        }
    }

    static LayoutInflater getInflater(FragmentTimeTable fragmentTimeTable) {
        return fragmentTimeTable.inflater;
    }
}
