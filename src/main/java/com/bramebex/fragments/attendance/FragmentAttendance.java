/*
 * Hosts the attendance screen. It embeds a FragmentMonthlyAttendance child and owns the records
 * list and the Attendance object that the child fragments read through getAttendanceList and
 * getYearlyAttendance. It also serves as the AttendanceView for an AttendancePresenter created in
 * onViewAdded. A swipe, a return from MyAttendance and a time-slot pick all go through
 * onSwipeRefresh, which asks the presenter to reload; refreshAdapter then pushes the records into
 * the monthly child. onViewAdded must run before any refresh, because it sets the progress bar,
 * refresh layout and presenter that those paths use.
 */
package com.bramebex.fragments.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.taking_attendace.MyAttendance;
import com.bramebex.activities.taking_attendace.TakeAttendanceByTeacher;
import com.bramebex.common.TimeSlots;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.attendance.impli.AttendancePresenter;
import com.bramebex.fragments.attendance.impli.AttendanceView;
import com.bramebex.models.Attendance;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

public class FragmentAttendance extends BaseHomeFragment implements AttendanceView {
    /**
     * Final, so the loaded records outlive a recreated view; onViewAdded skips the network load
     * while they are still filled.
     */
    private final ArrayList records=new ArrayList();
    /**
     * getYearlyAttendance returns this same instance, so clearData empties what the yearly
     * fragment reads.
     */
    private final Attendance attendance=new Attendance();
    private View rootView;
    private ProgressBar progressBar;
    private EduTextView timeSlotText;
    /**
     * Set only in the attendance-type-2 branch of onViewAdded; the time-slot methods below assume
     * that branch ran.
     */
    private TimeSlots timeSlots;
    private LayoutInflater layoutInflater;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Created once by showMonthlyAttendance and then reused; later calls only hand it new records.
     */
    private FragmentMonthlyAttendance monthlyFragment;
    private AttendancePresenter presenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    public Attendance getYearlyAttendance() {
        return attendance;
    }

    @Override
    public void clearData() {
        // Empties both collections in place rather than replacing them, so references held by
        // child fragments stay valid.
        records.clear();
        attendance.getAttendance().clear();
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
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
    public void setNoRecordVisibility(int visibility) {
        //ignore
    }

    @Override
    public void updateCounts(int i,int j,int k) {
        // i and j act as flags. The FAB menu shows when either is 1, fbFab3 (my attendance)
        // follows i, and fbFab1 (take attendance) follows j. For i=0 and j=1, the menu and fbFab1
        // show and fbFab3 is hidden.
        getHomeScreen().setFabVisibility(i == 1 || j == 1 ? View.VISIBLE : View.GONE);
        getHomeActivity().findViewById(R.id.fbFab3).setVisibility(i == 1 ? View.VISIBLE : View.GONE);
        // fbFab2 is hidden in every case.
        getHomeActivity().findViewById(R.id.fbFab2).setVisibility(View.GONE);
        getHomeActivity().findViewById(R.id.fbFab1).setVisibility(j == 1 ? View.VISIBLE : View.GONE);
        getHomeActivity().findViewById(R.id.fbFab1).setOnClickListener(this::onTakeAttendanceClicked);
        getHomeActivity().findViewById(R.id.fbFab3).setOnClickListener(this::onMyAttendanceClicked);
    }

    @Override
    public void refreshAdapter() {
        // Delegates to showMonthlyAttendance, which creates the child on the first call and
        // otherwise passes it the current records.
        showMonthlyAttendance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever its request code, triggers a reload; MyAttendance is launched with
        // code 100.
        onSwipeRefresh();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // When the app is not active, an empty layout is inflated instead of the attendance
        // layout.
        return inflater.inflate(UserInfo.getInstance(mContext).isAppActive() ? R.layout.fragment_attendanc : R.layout.empty_layout, parent, false);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) presenter.detach();

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) presenter.detach();

        super.onDestroyView();
    }

    public void onSwipeRefresh() {
        // A visible progress bar means a load is already running, so the swipe spinner is stopped
        // and no second request is sent.
        if ( progressBar.getVisibility() == View.VISIBLE ){
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        if ( Connectivity.isConnected(mContext) ){
            swipeRefreshLayout.setRefreshing(true);
            presenter.loadAttendance();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            AppToast.showSnackbarResId(rootView,R.string.internet);
        }
    }

    @Override
    public void onViewAdded(View view, Bundle savedInstanceState) {
        rootView = view;

        presenter = new AttendancePresenter(this);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        EduTextView tvNoRecord = view.findViewById(R.id.tvNoRecord);
        tvNoRecord.setText(R.string.attendence_record_not_found);

        timeSlotText=view.findViewById(R.id.tvTimeSlot);
        progressBar=view.findViewById(R.id.progress);

        // Called before the data check below so the child exists when records arrive; a second
        // call later only pushes data to it.
        showMonthlyAttendance();

        UserInfo userInfo=getHomeActivity().userInfo;
        // A role id of 4 gets the take-attendance FAB wiring. Otherwise, attendance type 2 shows a
        // time-slot selector.
        if (userInfo.getRoleId() == 4)
            setupTakeAttendanceFab();
        else if (userInfo.getAttendanceType() == 2) {
            timeSlots=TimeSlots.getInstance(userInfo.getTimeSlots());

            FrameLayout flTimeSlots = view.findViewById(R.id.flTimeSlots);
            flTimeSlots.setVisibility(View.VISIBLE);

            // With no slots, the picker is never wired, so a click cannot reach
            // getSelectedTimeSlot.
            if ( timeSlots.getTimeSlotCount() == 0 )
                timeSlotText.setText("No class periods");
            else{
                updateTimeSlotText();
                flTimeSlots.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTimeSlotPicker();
                    }
                });
            }
        }

        // Loads only when either collection is empty; otherwise the retained data is shown again
        // without a request.
        if ( records.isEmpty() || attendance.getAttendance().isEmpty() ){
            if ( Connectivity.isConnected(mContext) ){
                presenter.loadAttendance();
            } else {
                setNoRecordVisibility(View.VISIBLE);
                AppToast.showSnackbarResId(rootView,R.string.internet);
            }
        } else {
            setNoRecordVisibility(View.GONE);
            showMonthlyAttendance();
        }
        swipeRefreshLayout.setOnRefreshListener(this::onRefreshRequested);
    }

    public void showTimeSlotPicker() {
        // Keeps a double tap from stacking a second sheet.
        if ( bottomSheetDialog != null && bottomSheetDialog.isShowing() ){
            return;
        }

        // Inflated without a parent because the BottomSheetDialog supplies the container in
        // setContentView.
        View sheetView = layoutInflater.inflate(R.layout.bottomsheet_listview_layout, null);

        ListView list = sheetView.findViewById(R.id.mBottomList);
        list.setAdapter(new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, timeSlots.getTimeSlots()));


        EduTextView mCancel = sheetView.findViewById(R.id.cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( bottomSheetDialog != null && bottomSheetDialog.isShowing() )
                    bottomSheetDialog.dismiss();
            }
        });
        list.setOnItemClickListener((adapterView, view, index, l) -> onTimeSlotSelected(adapterView, view, index, l));

        bottomSheetDialog = new BottomSheetDialog(mContext);
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();

    }

    public void showMonthlyAttendance() {
        if ( monthlyFragment == null ){
            monthlyFragment=new FragmentMonthlyAttendance();
            // commitAllowingStateLoss lets the transaction go through even after instance state
            // has been saved.
            getChildFragmentManager().beginTransaction().replace(R.id.cvMonthly, monthlyFragment,
                    monthlyFragment.getClass().getName()).commitAllowingStateLoss();
        }else{
            monthlyFragment.setAttendanceList(getAttendanceList());
        }
    }

    private void onRefreshRequested() {
        onSwipeRefresh();
    }

    @Override
    public int getAttendanceSessionId() {
        // Reads the current selection from timeSlots, so it depends on the time-slot branch of
        // onViewAdded having set that field.
        return timeSlots.getSelectedTimeSlot().id;
    }

    private void onTimeSlotSelected(AdapterView<?> adapterView, View view, int index, long l) {
        if ( bottomSheetDialog != null && bottomSheetDialog.isShowing() )
            bottomSheetDialog.dismiss();

        // The selection is stored first so that the label update and the reload both use the new
        // slot.
        timeSlots.setSelectedIndex(index);
        updateTimeSlotText();

        // Reloads attendance for the chosen slot through the same guarded path as a swipe.
        onSwipeRefresh();
    }

    private void onTakeAttendanceClicked(View view) {
        getHomeActivity().closeFabMenu();
        startActivity(new Intent(mContext, TakeAttendanceByTeacher.class));
    }

    private void onMyAttendanceClicked(View view) {
        getHomeActivity().closeFabMenu();
        // Started for a result so that returning calls onActivityResult and refreshes the data.
        startActivityForResult(new Intent(mContext, MyAttendance.class), 100);
    }

    private void updateTimeSlotText() {
        timeSlotText.setText(timeSlots.getSelectedTimeSlot().slot_time);
    }

    public void setupTakeAttendanceFab() {
        // Unlike updateCounts, this only hides fbFab2 and wires fbFab1; it leaves the visibility
        // of the menu itself unchanged.
        getHomeActivity().findViewById(R.id.fbFab2).setVisibility(View.GONE);
        getHomeActivity().findViewById(R.id.fbFab1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHomeActivity().closeFabMenu();
                startActivity(new Intent(mContext, TakeAttendanceByTeacher.class));
            }
        });
    }

    @Override
    public ArrayList getAttendanceList() {
        return records;
    }
}
