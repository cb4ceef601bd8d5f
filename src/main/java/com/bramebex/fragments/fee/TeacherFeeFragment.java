/*
 * Shows a teacher the fee records of one class section for a chosen month, and lets them pick the
 * section and month from bottom sheets. onViewAdded builds the presenter and either fetches class
 * sections first or goes straight to setupAndLoad, which binds the views and asks the presenter
 * for the fee months. Choosing a month or pulling to refresh calls presenter.loadUsersFees. The
 * presenter reads getSpecification and getFilterValue and gets feeList and filterList by reference
 * through getStudentFeeList and getMonthList. setGUI must run before any refresh or adapter
 * notification, because it binds the adapter and text views those paths use.
 */
package com.bramebex.fragments.fee;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.webview.EduInnoWebviewActivity;
import com.bramebex.adapters.TeacherFeeAdapter;
import com.bramebex.alerts.AddRemarkAlert;
import com.bramebex.alerts.FeeRemarkListAlert;
import com.bramebex.common.SpecificationInfo;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.fee.impli.TeacherFeePresenterImpl;
import com.bramebex.fragments.fee.impli.TeacherFeeView;
import com.bramebex.models.Specification;
import com.bramebex.models.StudentFee;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.UiUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class TeacherFeeFragment extends BaseHomeFragment implements TeacherFeeView,
        SwipeRefreshLayout.OnRefreshListener {
    private TeacherFeePresenterImpl presenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View rootView;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    EduTextView classSectionText;
    EduTextView filterText;
    private TeacherFeeAdapter adapter;
    /**
     * sectionIndex starts at 0, so picking the first section again in the dialog is ignored.
     * filterIndex is -1 while no month is chosen, which makes getFilterValue return "".
     */
    private int sectionIndex, filterIndex = -1;
    /**
     * Both pickers share this one dialog, so only one bottom sheet can be open at a time.
     */
    private BottomSheetDialog bottomSheetDialog;
    private LayoutInflater layoutInflater;
    Specification selectedSpecification;
    /**
     * Holds Specification items, which the section picker shows and casts back on selection.
     */
    private ArrayList classSectionList;
    /**
     * Final, so the list handed out by getStudentFeeList stays the same object that is cleared
     * here.
     */
    private final ArrayList feeList = new ArrayList();
    private final ArrayList filterList = new ArrayList();

    private void setupAndLoad(View view) {
        setGUI(view);
        setPullToRefreshListener();
        if (Connectivity.isConnected(mContext)) {
            presenter.loadFeeMonths();
        } else {
            setNoRecordVisibility(View.VISIBLE);
            AppToast.showSnackbarResId(rootView, R.string.internet);
        }
    }

    private void onSectionsLoaded(View view, boolean isSuccess, Object classSections) {
        // The section request is asynchronous and can complete after the view is gone, so no views
        // are touched then.
        if (isViewDestroyed) return;
        if (isSuccess) {
            String sections = (String) classSections;
            // Drops the instance built from "[]" in onViewAdded before one is built from the
            // fetched sections.
            SpecificationInfo.clearInstance();
            SpecificationInfo specificationInfo = SpecificationInfo.getInstance(sections);
            classSectionList = specificationInfo.getSpecifications();
            selectedSpecification = specificationInfo.getSelectedSpecification();
            setupAndLoad(view);
        } else {
            // On failure the same payload carries the error text instead of section data.
            String message = (String) classSections;
            AppToast.showSnackbarMessage(rootView, message);
        }
    }

    /**
     * Called back from AddRemarkAlert once the teacher enters a remark, and passes it to the
     * presenter.
     */
    private void onRemarkAdded(String message, String studentSessionId, String studentName) {
        presenter.addFeeRemarks(message, studentSessionId, studentName);
    }


    @Override
    public void setSelectedMonthIndex(int index) {
        // Old rows are cleared and the list redrawn first, so the previous month's fees are not
        // shown while the new month loads.
        feeList.clear();
        notifyStudentFeeAdapter();
        filterIndex = index;
        // index must be valid in filterList, or get throws IndexOutOfBoundsException.
        filterText.setText(filterList.get(index).toString());
        onRefresh();
    }

    @Override
    public void showMessage(View view, String message) {
        // Briefly dim and disable the view to avoid repeated taps
        view.setAlpha(0.5F);
        view.setClickable(false);
        // Restores the view after 200 ms.
        view.postDelayed(() -> {
            view.setAlpha(1.0F);
            view.setClickable(true);
        }, 200L);
        // The number is dialled right away when the check returns true. Otherwise the callback
        // dials it once permission is granted.
        if (getHomeActivity().checkCallPermissions(granted -> {
            if (granted) UiUtils.dialPhone(getHomeActivity(), message);
        }))
            UiUtils.dialPhone(getHomeActivity(), message);
    }

    @Override
    public void notifyStudentFeeAdapter() {
        // Redraws from feeList, then puts the row count into the section title. For example, a
        // section shown as "5-A" with 12 rows becomes "5-A, Total:12", while zero rows leaves just
        // "5-A".
        adapter.notifyDataSetChanged();
        if (selectedSpecification != null) {
            StringBuilder title = new StringBuilder(selectedSpecification.toString());
            if (adapter.getItemCount() > 0) title.append(", Total:" + adapter.getItemCount());
            classSectionText.setText(title);
        }
    }

    @Override
    public void showReceiptDetail(HashMap mStudentFeeDetail) {
        FragmentManager fm = getChildFragmentManager();
        // Any earlier remark dialog is removed before a new one is shown, so two are never stacked
        // under the same tag.
        Fragment dialog = fm.findFragmentByTag(AddRemarkAlert.class.getName());
        if (dialog != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(dialog).commit();
        }
        AddRemarkAlert addRemarkAlert = new AddRemarkAlert();
        addRemarkAlert.setListener((message, studentSessionId, studentName) -> onRemarkAdded(message, studentSessionId, studentName));
        Bundle fragArgs = new Bundle();
        String m_mobile_no = (String) mStudentFeeDetail.get("m_mobile_no");
        String f_mobile_no = (String) mStudentFeeDetail.get("f_mobile_no");
        // Use the father's number when the mother's number is too short to be valid
        fragArgs.putString("mobile_no", m_mobile_no.length() <= 5 ? f_mobile_no : m_mobile_no);
        fragArgs.putString("student_session_id", (String) mStudentFeeDetail.get("student_session_id"));
        fragArgs.putString("student_name", (String) mStudentFeeDetail.get("student_name"));
        addRemarkAlert.setArguments(fragArgs);
        addRemarkAlert.show(fm, AddRemarkAlert.class.getName());
    }

    @Override
    public Specification getSpecification() {
        // Returns an empty Specification while sections are not loaded yet, so callers always get
        // an object.
        if (selectedSpecification == null) return new Specification();
        return selectedSpecification;
    }

    @Override
    public void showPaymentDetail(HashMap studentPaymentDetail) {
        // Opens the student's fee card address in the in-app web view.
        startActivity(new Intent(requireActivity(), EduInnoWebviewActivity.class)
                .putExtra("IS_OPEN_URL", true)
                .putExtra("service_url", (String) studentPaymentDetail.get("fee_card"))
                .putExtra("title", getString(R.string.fee_card_details)));
    }

    @Override
    public ArrayList getMonthList() {
        // Returned by reference, so whatever the caller adds is what showFilterDialog lists and
        // getFilterValue reads.
        return filterList;
    }

    @Override
    public String getFilterValue() {
        // After a section change filterIndex is -1, so this returns "" until a month is picked.
        if (filterList.size() > 0 && filterIndex > -1) {
            return (String) filterList.get(filterIndex);
        }
        return "";
    }

    @Override
    public HomeScreen getHomeActivity() {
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
    public ArrayList getStudentFeeList() {
        return feeList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        return inflater.inflate(R.layout.fragment_teacher_fee, container, false);
    }

    @Override
    public void onDestroyView() {
        // Detaches the presenter so later network results do not reach this view.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Offline, the spinner is stopped by hand, because no load will finish to stop it.
        if (Connectivity.isConnected(mContext)) {
            presenter.loadUsersFees();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            AppToast.showSnackbarResId(rootView, R.string.internet);
            // Rows already shown stay visible offline. The empty view appears only when there is
            // nothing to show.
            if (feeList.size() < 1)
                setNoRecordVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewAdded(View rootView, Bundle savedInstanceState) {
        this.rootView = rootView;
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefersh);
        presenter = new TeacherFeePresenterImpl(this);
        // An instance built from "[]" has no sections, which is the signal below to fetch them
        // from the server.
        SpecificationInfo specificationInfo = SpecificationInfo.getInstance("[]");
        classSectionList = specificationInfo.getSpecifications();
        if (classSectionList.size() < 1) {
            // Keeps pull-to-refresh enabled while the sections request is pending.
            swipeRefreshLayout.setEnabled(true);
            // On completion, onSectionsLoaded rebuilds the section info and only then runs
            // setupAndLoad.
            ApiRequest.getClassSections(mContext, getHomeActivity().userInfo.getSchoolCode(), 1000,
                    (isSuccess, classSections) -> onSectionsLoaded(rootView, isSuccess, classSections));
        } else {
            // Sections already exist, so the saved selection is reused and no fetch happens.
            selectedSpecification = specificationInfo.getSelectedSpecification();
            setupAndLoad(rootView);
        }
    }

    @Override
    public void showStudentFeeDetail(StudentFee studentFee) {
        FragmentManager fm = getChildFragmentManager();
        // Same replace-then-show pattern as showReceiptDetail, here for the remark list dialog.
        Fragment dialog = fm.findFragmentByTag(FeeRemarkListAlert.class.getName());
        if (dialog != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(dialog).commit();
        }
        FeeRemarkListAlert feeRemarkListAlert = new FeeRemarkListAlert();
        Bundle fragArgs = new Bundle();
        fragArgs.putString("student_session_id", (String) studentFee.getFeeData().get("student_session_id"));
        fragArgs.putString("student_name", (String) studentFee.getFeeData().get("student_name"));
        feeRemarkListAlert.setArguments(fragArgs);
        // The head-wise fee rows go to the dialog directly rather than through the bundle.
        feeRemarkListAlert.setFeeArray(studentFee.getHeadWiseData());
        feeRemarkListAlert.show(fm, FeeRemarkListAlert.class.getName());
    }

    public void setAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter gets the fragment itself, as the TeacherFeeView, instead of a list.
        adapter = new TeacherFeeAdapter(TeacherFeeFragment.this);
        recyclerView.setAdapter(adapter);
    }

    public void setGUI(View view) {
        emptyView = view.findViewById(R.id.llEmptyView);
        EduTextView tvErrorText = view.findViewById(R.id.tvNoRecord);
        tvErrorText.setText(R.string.fee_record_not_found);
        recyclerView = view.findViewById(R.id.updates);
        filterText = view.findViewById(R.id.tvFilter);
        classSectionText = view.findViewById(R.id.tvClassSection);
        // Shows an empty Specification's text until the sections arrive.
        classSectionText.setText(getSpecification().toString());
        View.OnClickListener clickListener = v -> {
            // Block repeated clicks for a short moment
            v.setClickable(false);
            // The click is locked for 150 ms.
            v.postDelayed(() -> v.setClickable(true), 150L);
            // While a load is running, no picker opens, so the section or month cannot change
            // mid-request.
            if (swipeRefreshLayout.isRefreshing()) return;
            if (v.getId() == R.id.tvClassSection) {
                showClassSectionDialog();
            } else {
                showFilterDialog();
            }
        };
        classSectionText.setOnClickListener(clickListener);
        filterText.setOnClickListener(clickListener);
        setAdapter();
    }

    private void showClassSectionDialog() {
        // Does nothing if either picker's sheet is already open.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
            return;
        // Uses the inflater kept from onCreateView.
        View listViewLayout = layoutInflater.inflate(R.layout.bottomsheet_listview_layout,
                null);
        ListView listView = listViewLayout.findViewById(R.id.mBottomList);
        listView.setAdapter(new ArrayAdapter(mContext,
                R.layout.bottomsheet_list_row, classSectionList));
        EduTextView close = listViewLayout.findViewById(R.id.cancel);
        close.setOnClickListener(v -> {
            if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                bottomSheetDialog.dismiss();
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (bottomSheetDialog != null
                    && bottomSheetDialog.isShowing()) {
                // The sheet closes before the connectivity check, so an offline tap closes it
                // without changing the selection.
                bottomSheetDialog.dismiss();
            }
            if (!Connectivity.isConnected(mContext)) {
                AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
                return;
            }
            // Re-picking the current section does nothing. A new section clears the rows, resets
            // the month to none and reloads with an empty filter value.
            if (sectionIndex != position) {
                feeList.clear();
                notifyStudentFeeAdapter();
                filterIndex = -1;
                sectionIndex = position;
                selectedSpecification = (Specification) classSectionList.get(position);
                classSectionText.setText(selectedSpecification.toString());
                filterText.setText("");
                onRefresh();
            }
        });

        bottomSheetDialog = new BottomSheetDialog(mContext);
        (bottomSheetDialog).setContentView(listViewLayout);
        bottomSheetDialog.show();
    }


    private void showFilterDialog() {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
            return;
        View listViewLayout = layoutInflater.inflate(R.layout.bottomsheet_listview_layout,
                null);
        ListView listView = listViewLayout.findViewById(R.id.mBottomList);
        listView.setAdapter(new ArrayAdapter(mContext,
                R.layout.bottomsheet_list_row, filterList));
        EduTextView close = listViewLayout.findViewById(R.id.cancel);
        close.setOnClickListener(v -> {
            if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                bottomSheetDialog.dismiss();
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (bottomSheetDialog != null
                    && bottomSheetDialog.isShowing()) {
                bottomSheetDialog.dismiss();
            }
            if (!Connectivity.isConnected(mContext)) {
                AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
                return;
            }
            // Re-picking the current month does nothing. A different month goes through
            // setSelectedMonthIndex, which clears and reloads.
            if (filterIndex != position) {
                setSelectedMonthIndex(position);
            }
        });

        bottomSheetDialog = new BottomSheetDialog(mContext);
        (bottomSheetDialog).setContentView(listViewLayout);
        bottomSheetDialog.show();
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        // emptyView is bound in setGUI, so this relies on setGUI having run.
        emptyView.setVisibility(visibility);
    }

    public void setPullToRefreshListener() {
        // A pull gesture then calls onRefresh on this fragment.
        swipeRefreshLayout.setOnRefreshListener(this);
    }


}
