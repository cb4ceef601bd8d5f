/*
 * Shows one list page of transport users, either students ("id" 0) or staff (any other id), with
 * counts for Present, Absent, Leave and Not Marked. It reads its list and presenter from a host
 * that must be set through `setAttendanceHost` before `onViewAdded` runs. Because `users` is the
 * host's own list, a reload by the host only needs `refreshList` here. Tapping a count opens a
 * bottom sheet of just those users, and marking attendance there updates that sheet's header and
 * this page. The `destroyed` flag stops callbacks from touching a view that is gone.
 */
package com.bramebex.fragments.transport;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.adapters.TransportAttendanceAdapter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.models.TransportUser;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppLog;
import com.bramebex.utils.AppToast;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

public class FragmentTransportUsersList extends BaseHomeFragment {

    /**
     * Set by the host, either when it creates the page or when a restored page is attached.
     */
    private TransportAttendanceView attendanceHost;
    private TransportAttendanceAdapter adapter;
    /**
     * The same object the host returns from `getStudentList` or `getStaffList`, not a copy.
     */
    private ArrayList<TransportUser> users;
    private int userType;
    private EduTextView emptyView;
    private boolean destroyed = false;

    void setAttendanceHost(TransportAttendanceView host) {
        this.attendanceHost = host;
    }

    /**
     * Matches the status ignoring case. Asking for "l" also takes "HL", and "" matches only an
     * empty status. For example, statuses P, HL, L and "" give 2 for "l" and 1 for "".
     */
    private ArrayList<TransportUser> filterByStatus(String status) {
        ArrayList<TransportUser> list = new ArrayList<>();
        for (TransportUser u : users) {
            // "HL" entries are counted as leave
            if (u.attendance_status.status.equalsIgnoreCase(status) ||
                    (status.equalsIgnoreCase("l") && u.attendance_status.status.equalsIgnoreCase("HL"))) {
                list.add(u);
            }
        }
        AppLog.log(status + ":" + userType + "," + users.size() + "," + list.size());
        return list;
    }

    /**
     * Callback from the sheet's adapter. The count is recomputed from the full `users` list after
     * a change, and the page below is refreshed, but the sheet's own rows are not filtered again.
     */
    private void updateHeader(EduTextView tvHeader, String title, String status, boolean success, @Nullable Object data) {
        if (!destroyed) {
            tvHeader.setText(TextUtils.concat(title, String.valueOf(filterByStatus(status).size())));
            refreshList();
        }
    }

    /**
     * Runs four filter passes, one per status. The click listeners are set again on every call,
     * replacing the previous ones.
     */
    private void updateCounts(View view) {
        EduTextView pCount = view.findViewById(R.id.tvPCount);
        EduTextView aCount = view.findViewById(R.id.tvACount);
        EduTextView lCount = view.findViewById(R.id.tvLCount);
        EduTextView nmCount = view.findViewById(R.id.tvNmCount);
        pCount.setText("Present:" + filterByStatus("p").size());
        aCount.setText("Absent:" + filterByStatus("a").size());
        lCount.setText("Leave:" + filterByStatus("l").size());
        nmCount.setText("Not Marked:" + filterByStatus("").size());

        pCount.setOnClickListener(this::onPresentClick);
        aCount.setOnClickListener(this::onAbsentClick);
        lCount.setOnClickListener(this::onLeaveClick);
        nmCount.setOnClickListener(this::onNotMarkedClick);
    }

    /**
     * When nothing matches, a toast is shown and no sheet opens. Otherwise the sheet is sized to
     * the screen height minus `size_50` and lists a new list of the matching users.
     */
    private void showStatusList(String title, String status) {
        ArrayList<TransportUser> filteredList = filterByStatus(status);
        if (filteredList.size() == 0) {
            AppToast.showToastTextOnUiThread(requireContext(), "No record available");
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetTheme);
        dialog.setContentView(R.layout.bottom_sheet);
        // Makes the sheet's root the screen height minus the `size_50` dimension.
        dialog.findViewById(R.id.root).getLayoutParams().height = getResources().getDisplayMetrics().heightPixels - getResources().getDimensionPixelSize(R.dimen.size_50);
        dialog.findViewById(R.id.ivBack).setOnClickListener(v -> dismissSheet(dialog, v));
        EduTextView header = dialog.findViewById(R.id.tvHeader);
        header.setText(TextUtils.concat(title, String.valueOf(filteredList.size())));
        RecyclerView mRecyclerView = dialog.findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter's callback re-counts this status into the header, so the title stays correct
        // as rows change status.
        final TransportAttendanceAdapter adapter = new TransportAttendanceAdapter(getChildFragmentManager(), filteredList, attendanceHost.getPresenter(), (success, data) -> updateHeader(header, title, status, success, data));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);
        dialog.setOnShowListener(dialogInterface -> configureSheet(dialog, dialogInterface));
        dialog.show();
    }

    private static void dismissSheet(BottomSheetDialog dialog, View v) {
        v.setClickable(false);
        dialog.dismiss();
    }

    private void onPresentClick(View v) {
        AppCompactUtils.disableWithFade(v);
        // Upper-case "P" gives the same matches as the "p" used for the counts, because
        // `filterByStatus` ignores case.
        showStatusList("Present:", "P");
    }

    private void onAbsentClick(View v) {
        AppCompactUtils.disableWithFade(v);
        showStatusList("Absent:", "A");
    }

    private void onLeaveClick(View v) {
        AppCompactUtils.disableWithFade(v);
        showStatusList("Leave:", "l");
    }

    private void onNotMarkedClick(View v) {
        AppCompactUtils.disableWithFade(v);
        showStatusList("Not Marked:", "");
    }

    /**
     * Refreshes only while the view exists.
     */
    private void onDataLoaded(boolean success, @Nullable Object data) {
        if (!destroyed)
            refreshList();
    }

    private void configureSheet(BottomSheetDialog dialog, DialogInterface dialogInterface) {
        FrameLayout bottomSheet =
                (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
        // gets the bottom sheet behavior
        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

            // modifies the state
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(0);
            behavior.setHideable(false);

            // sets the bottom sheet callback
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View view, int i) {
                    if (i == BottomSheetBehavior.STATE_HIDDEN
                            || i == BottomSheetBehavior.STATE_COLLAPSED) {
                        dialog.dismiss();
                    }
                }

                // called when the bottom sheet changes its sliding progress
                @Override
                public void onSlide(View view, float v) {

                }
            });

        }
    }

    /**
     * Only notifies the adapter. The host has already emptied the shared list, so the rows vanish.
     */
    public void clear() {
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The flag is reset because the same instance can get a new view after `onDestroyView`.
        destroyed = false;
        return inflater.inflate(R.layout.fragment_transport_userlist, container, false);
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        super.onDestroyView();
    }

    /**
     * Any exception during setup is printed and swallowed.
     */
    @Override
    public void onViewAdded(View view, Bundle savedInstanceState) {
        super.onViewAdded(view, savedInstanceState);
        try {
            // 0 selects the student list and messages, and any other value selects staff.
            userType = getArguments().getInt("id");
            emptyView = view.findViewById(R.id.tvEmpty);
            if (userType == 0) {
                emptyView.setText("Student record not found");
            } else {
                emptyView.setText("Staff record not found");
            }
            RecyclerView mRecyclerView = view.findViewById(R.id.mRecyclerView);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
            // Takes the host's list object itself, so later loads by the host show up here after a
            // notify.
            users = (userType == 0) ?
                    attendanceHost.getStudentList() : attendanceHost.getStaffList();
            adapter = new TransportAttendanceAdapter(getChildFragmentManager(), users, this.attendanceHost.getPresenter(), this::onDataLoaded);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            getResources().getDimensionPixelSize(R.dimen.size_10);
            mRecyclerView.setAdapter(adapter);
            updateCounts(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Toggles the empty view by list size, notifies the adapter, and recomputes the counts only
     * while a view is attached.
     */
    public void refreshList() {
        if (users.size() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        if (getView() != null)
            updateCounts(getView());
    }
}
