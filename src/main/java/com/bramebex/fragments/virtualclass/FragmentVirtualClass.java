/*
 * Shows a paged list of activity logs that can be narrowed by section specification, paper and
 * date, and acts as the view for an UpdatePresenter that loads the pages and reports back through
 * setLoading, setTotalPage, notityChangedAdapter and the loader and empty-state setters. The
 * chosen filters live in fields. Each change rebuilds the filter label and calls onSwipeRefresh,
 * which sends selectedDate and selectedSpecification to the presenter. The loading and
 * reloadPending flags work together so that a reload asked for during a load is sent once, after
 * that load ends. The presenter is created in onViewAdded, and every load path depends on it.
 */
package com.bramebex.fragments.virtualclass;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.activity_details.ActivityDetailsScreen;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.ActivityAdapter;
import com.bramebex.common.SpecificationInfo;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.latestUpdates.impli.UpdatePresenter;
import com.bramebex.fragments.latestUpdates.impli.UpdatePresenterImpl;
import com.bramebex.models.ActivityLog;
import com.bramebex.models.KeyValue;
import com.bramebex.models.Paper;
import com.bramebex.models.Specification;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.EndlessRecyclerViewScrollListener;
import com.bramebex.utils.SuspendKeyPad;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FragmentVirtualClass extends BaseHomeFragment implements VirtualClassView {
    private final ArrayList<ActivityLog> almanacList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView filterIcon;
    private LinearLayout overlayLayout;
    /**
     * True while the presenter reports a request in flight. It stops the scroll listener from
     * stacking page requests and makes onSwipeRefresh defer to reloadPending.
     */
    private boolean loading = false;
    /**
     * Set when a reload was asked for while a load was running; the reload is sent once that load
     * ends.
     */
    private boolean reloadPending = false;
    /**
     * Page count reported by the presenter. Scroll paging is sent only when it is above 1.
     */
    private int totalPage = 0;
    private View rootView;
    private RecyclerView recyclerView;
    private ActivityAdapter adapter;
    private ProgressBar bottomLoader, themeLoader;
    private LinearLayout noRecordLayout;
    /**
     * Section specifications shown in the filter sheet. It is filled from the cached
     * SpecificationInfo, or from the network when the cache is empty.
     */
    private ArrayList specifications = new ArrayList();
    private EduTextView filterText;
    private ImageView closeButton;
    private BottomSheetDialog bottomSheet;
    private KeyValue sectionKeyValue;
    private KeyValue subjectKeyValue;
    private KeyValue themeKeyValue;
    /**
     * Empty when no date is chosen, otherwise "yyyy-MM-dd 00:00:00" as built in onDateSet.
     */
    private String selectedDate = "";
    private Specification selectedSpecification = null;
    private ArrayList paperList;
    private ImageView dateIcon;
    private ImageView subjectIcon;
    private int currentPage = 1;

    private Paper selectedPaper = null;
    private DatePickerDialog datePickerDialog;
    private UpdatePresenter presenter;
    private LayoutInflater layoutInflater;

    // This method receives clicks for the specification options.
    private void onSpecificationSelected6(AdapterView<?> parent, View view, int position, long id) {
        // The sheet is closed before the connectivity check, so it also closes when the device is
        // offline.
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
        if (!Connectivity.isConnected(mContext)) {
            AppToast.showToastResIdOnUiThread(mContext, R.string.internet);
            return;
        }
        Specification tempItem = (Specification) specifications.get(position);
        // This is a reference comparison, so picking the item that is already selected changes
        // nothing and starts no reload.
        if (this.selectedSpecification != tempItem) {
            this.selectedSpecification = tempItem;
            // This also reloads, because updateFilterText ends with onSwipeRefresh.
            updateFilterText();

        }

    }

    /**
     * Hides the keyboard before opening the picker so it does not cover the dialog.
     */
    private void onDateClick(View view) {
        SuspendKeyPad.hideKeyPad(view.getContext());
        showDatePicker();

    }

    private void clearFilters(final View view) {
        // Blocks repeated taps. Only the close view is made clickable again, after 150 ms.
        filterText.setClickable(false);
        view.setClickable(false);
        view.postDelayed(() -> enableClick(view), 150);
        // clear also need to remove date selection
        filterText.setText("");
        selectedDate = "";
        selectedPaper = null;
        // The rows are dropped and the adapter notified at once, so old results vanish before the
        // unfiltered load arrives.
        clearData();
        adapter.notifyDataSetChanged();
        closeButton.setVisibility(View.GONE);
        // This must stay before onSwipeRefresh, which passes selectedSpecification to the
        // presenter.
        selectedSpecification = null;
        onSwipeRefresh();

    }

    @Override
    public void setPaperList(ArrayList list) {

        this.paperList = list;
        subjectIcon.setVisibility(View.VISIBLE);
        // This list is to show subject list
        subjectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SuspendKeyPad.hideKeyPad(view.getContext());
                showPaperList();
            }
        });
    }

    private static void enableClick(View view) {
        view.setClickable(true);
    }

    private void showSpecificationList() {
        // One bottomSheet field is shared by the specification and paper sheets, so neither opens
        // while the other is showing.
        if (bottomSheet != null && bottomSheet.isShowing()) {
            return;
        }
        // Dialog for showing bottomsheet
        View view = layoutInflater.inflate(R.layout.bottomsheet_listview_layout, null);
        ListView listView = view.findViewById(R.id.mBottomList);
        // ArrayAdapter fills each row with the item's toString(), which is also the text
        // updateFilterText shows for the chosen item.
        ArrayAdapter arrayAdapter = new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, specifications);
        listView.setAdapter(arrayAdapter);
        EduTextView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheet != null && bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }
            }
        });
        // The row position indexes specifications directly, because this same list backs the
        // adapter.
        listView.setOnItemClickListener((parent, view12, position, id) -> onSpecificationSelected6(parent, view12, position, id));
        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    //show the list of subjects
    private void showPaperList() {
        if (bottomSheet != null && bottomSheet.isShowing()) {
            return;
        }
        View view = layoutInflater.inflate(R.layout.bottomsheet_listview_layout, null);
        ListView listView = view.findViewById(R.id.mBottomList);
        ArrayAdapter arrayAdapter = new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, paperList);
        listView.setAdapter(arrayAdapter);
        EduTextView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheet != null && bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (bottomSheet != null && bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }

                if (!Connectivity.isConnected(mContext)) {
                    AppToast.showToastResIdOnUiThread(mContext, R.string.internet);
                    return;
                }
                // The position indexes paperList, the same list the sheet's adapter shows.
                Paper tempItem = (Paper) paperList.get(position);
                if (selectedPaper != tempItem) {
                    FragmentVirtualClass.this.selectedPaper = tempItem;
                    updateFilterText();

                }
            }
        });
        bottomSheet = new BottomSheetDialog(mContext);
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    //set filter text.
    private void updateFilterText() {
        // The close button appears as soon as any filter is set, and clearFilters hides it again.
        closeButton.setVisibility(View.VISIBLE);

        StringBuilder builder = new StringBuilder();

        if (selectedSpecification != null)
            builder.append(selectedSpecification.toString());

        if (selectedPaper != null) {
            if (builder.length() > 0) builder.append("\n");
            builder.append(selectedPaper.toString());
        }

        if (!TextUtils.isEmpty(selectedDate)) {
            if (builder.length() > 0) builder.append("\n");
            // Format date, remove 00:00 from text.
            builder.append(selectedDate.replace(" 00:00:00", ""));
        }
        filterText.setText(builder.toString());
        onSwipeRefresh();
    }

    @Override
    public String getSelectedPaperId() {
        // Returns the paper id as a string, or an empty string when no paper is chosen.
        return selectedPaper != null ? selectedPaper.getId() + "" : "";
    }

    public void showDatePicker() {
        // Dismisses an open picker first, so only the newest dialog holds datePickerDialog.
        if (datePickerDialog != null && datePickerDialog.isShowing())
            datePickerDialog.dismiss();

        Calendar mCalendar = Calendar.getInstance(Locale.ENGLISH);
        mCalendar.setTimeInMillis(System.currentTimeMillis());

        // for today date
        int mYear = mCalendar.get(Calendar.YEAR);
        int mMonth = mCalendar.get(Calendar.MONTH);
        int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);

        // Show date picker
        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months start at 0, so they are shifted to 1–12. Month and day are
                // then zero-padded to two digits, e.g. month index 2 and day 5 give "03" and "05".
                monthOfYear = monthOfYear + 1;
                String month = monthOfYear > 9 ? monthOfYear + "" : "0" + monthOfYear;
                String day = dayOfMonth > 9 ? dayOfMonth + "" : "0" + dayOfMonth;
                int mYear = year;
                selectedDate = mYear + "-" + month + "-" + day + " 00:00:00";
                // The list is emptied before updateFilterText starts the reload for the new date.
                clearData();
                adapter.notifyDataSetChanged();
                updateFilterText();
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
        // earliest selectable date is January 1st of last year
        mCalendar.set(mYear - 1, 0, 1);
        datePickerDialog.getDatePicker().setMinDate(mCalendar.getTimeInMillis());
        // role 5 may pick dates up to tomorrow
        if (getHomeScreen().userInfo.getRoleId() == 5) {
            mCalendar = Calendar.getInstance(Locale.ENGLISH);
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            mCalendar.add(Calendar.DAY_OF_MONTH, 1);
            datePickerDialog.getDatePicker().setMaxDate(mCalendar.getTimeInMillis());

        }

    }

    @Override
    public String getSectionKey() {
        return sectionKeyValue == null ? "" : sectionKeyValue.key;
    }

    @Override
    public void callActivityDetail(final ActivityLog activityLog) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("almanac", activityLog);
        Intent it = new Intent(mContext, ActivityDetailsScreen.class).putExtras(bundle);
        startActivityForResult(it, 2228);
        if (activityLog.getRead_status() == 0) {  // If the post is not read, mark as read.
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

    /**
     * Clears only the backing list, so callers must notify the adapter themselves.
     */
    public void clearData() {
        almanacList.clear();
    }

    @Override
    public String getThemeKey() {
        return themeKeyValue == null ? "" : themeKeyValue.key;
    }

    @Override
    public String getSubjectKey() {
        return subjectKeyValue == null ? "" : subjectKeyValue.key;
    }

    @Override
    public ArrayList getAlmanacList() {
        return almanacList;
    }

    @Override
    public HomeScreen getHomeScreen() {
        // Casts the host activity. Getting the user info through it assumes the fragment sits
        // inside HomeScreen and is attached.
        return ((HomeScreen) getActivity());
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
        this.bottomLoader.setVisibility(View.GONE);
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a RESULT_OK return from the detail screen started with 2228 reloads the list.
        if (requestCode == 2228 && resultCode == Activity.RESULT_OK)
            onSwipeRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        // When the app is not active, a different layout is inflated in place of the class list.
        return inflater.inflate(!UserInfo.getInstance(mContext).isAppActive() ? R.layout.empty_layout : R.layout.fragment_virtual_class, container, false);
    }

    @Override
    public void onDestroy() {
        // The presenter holds this fragment as its view, so it is released here as well as in
        // onDestroyView.
        if (presenter != null)
            presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null)
            presenter.onDestroy();
        super.onDestroyView();
    }

    /**
     * Every reload goes through here. It does nothing while the overlay is visible. During a load
     * it sets reloadPending, which setLoading fires later. Offline, it stops the spinner and shows
     * a snackbar. Otherwise it asks for a fresh load, passing false, while the scroll listener
     * passes true for the next page.
     */
    public void onSwipeRefresh() {
        if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (this.loading) {
            reloadPending = true;
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (Connectivity.isConnected(mContext)) {
            swipeRefreshLayout.setRefreshing(true);
            presenter.loadActivitiesV2(false, selectedDate, selectedSpecification);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            AppToast.showSnackbar(rootView, R.string.internet);
        }
    }

    @Override
    public void onViewAdded(View rootView, Bundle savedInstanceState) {
        this.rootView = rootView;
        // The presenter is created here, so the load calls in onSwipeRefresh and the scroll
        // listener need this to have run first.
        presenter = new UpdatePresenterImpl(15, this);
        // Papers are fetched only when this resource flag is on. Without it, setPaperList is never
        // reached from here and the subject icon is not revealed.
        if (getResources().getBoolean(R.bool.is_vc_subject_selection))
            presenter.loadPapers();
        setPullToRefreshListener();
    }

    @Override
    public void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ActivityAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The endless-scroll listener asks for the next page when the user nears the end of the
        // list.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The next page is sent only if there is more than one page and no request is
                // running, which keeps page requests from overlapping.
                if (totalPage > 1) {
                    if (!isLoading()) {
                        if (Connectivity.isConnected(mContext))
                            presenter.loadActivitiesV2(true, selectedDate, selectedSpecification);
                        else
                            AppToast.showSnackbar(rootView, R.string.internet);
                    }
                }

            }
        });
    }

    @Override
    public void setGUI(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.updates);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefersh);
        bottomLoader = rootView.findViewById(R.id.downLoader);
        themeLoader = rootView.findViewById(R.id.mThemeLoader);


        EduTextView errorText = rootView.findViewById(R.id.tvNoRecord);
        errorText.setText(R.string.record_not_found);

        noRecordLayout = (LinearLayout) rootView.findViewById(R.id.llEmptyView);
        filterText = (EduTextView) rootView.findViewById(R.id.tvFilter);
        filterIcon = (ImageView) rootView.findViewById(R.id.ivFilter);
        filterText.setText("");
        closeButton = (ImageView) rootView.findViewById(R.id.ivClose);
        dateIcon = (ImageView) rootView.findViewById(R.id.ivDate);
        subjectIcon = (ImageView) rootView.findViewById(R.id.ivSubject);

        filterText.setVisibility(View.VISIBLE);
        closeButton.setImageDrawable(AppCompactUtils.getTintedDrawable(mContext, R.drawable.cross_icon, android.R.color.white));

        // section filter for every role except 5
        if (getHomeScreen().userInfo.getRoleId() != 5) {
            // Uses the cached specifications if any. When the cache gives none, the class sections
            // are fetched instead.
            SpecificationInfo info = SpecificationInfo.getInstance("[]");
            specifications.addAll(info.getSpecifications());
            if (specifications.size() < 1)
                ApiRequest.getClassSections(mContext, getHomeScreen().userInfo.getSchoolCode(), 1000, new ApiRequest.ApiRequestListener() {
                    @Override
                    public void result(boolean success, Object response) {
                        // The reply can arrive after the view is gone, so views are touched only
                        // while it still exists.
                        if (isViewDestroyed) return;
                        if (success) {
                            filterIcon.setVisibility(View.VISIBLE);
                            // The cache is cleared so that the instance is rebuilt from this
                            // response instead of the earlier empty one.
                            SpecificationInfo.clearInstance();
                            SpecificationInfo info = SpecificationInfo.getInstance((String) response);
                            specifications.addAll(info.getSpecifications());
                        }
                    }
                });
            else filterIcon.setVisibility(View.VISIBLE);
        }

        dateIcon.setOnClickListener(view -> onDateClick(view));

        filterIcon.setOnClickListener(view -> {
            SuspendKeyPad.hideKeyPad(view.getContext());
            showSpecificationList();
        });

        closeButton.setOnClickListener(view -> clearFilters(view));
        closeButton.setImageDrawable(AppCompactUtils.getTintedDrawable(mContext, R.drawable.cross_icon, android.R.color.white));
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (!loading && reloadPending) {
            reloadPending = false;
            swipeRefreshLayout.post(this::onSwipeRefresh);
        }
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        // Shows or hides the empty-state layout, as the presenter decides from the result.
        this.noRecordLayout.setVisibility(visibility);
    }

    public void setPullToRefreshListener() {
        // Pull-to-refresh goes through the same guarded path as filter changes.
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    @Override
    public void setTotalPage(int totalPage) {
        // This value gates the scroll listener's next-page requests.
        this.totalPage = totalPage;
    }

    @Override
    public void showBottomLoader() {
        // Shows the bottom spinner that marks a next-page load.
        this.bottomLoader.setVisibility(View.VISIBLE);
    }

}
