/*
 * Base class for home-screen fragments: onViewCreated passes the view to the onViewAdded hook when
 * the app is active, or shows the inactive-app message in tvNoRecord otherwise. Subclasses may
 * call setClassSectionFilter to build a class-section list, either from cached SpecificationInfo
 * or from a getClassSections request, and show the current entry in tvFilter. Tapping tvFilter
 * opens a bottom sheet of choices; picking a new row updates the stored specification and calls
 * onClassSectionFilterApplied. getSelectedClassSectionId reports the student's own section for
 * role 5, or the chosen entry's id for other roles.
 */
package com.bramebex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.common.SpecificationInfo;
import com.bramebex.common.StudentInfo;
import com.bramebex.models.Specification;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.preferences.UserInfo;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

public abstract class BaseHomeFragment extends Fragment {

    /**
     * Taken from the host activity in onCreate and used later as the context for preferences, the
     * API request and the bottom sheet.
     */
    public Context mContext;
    /**
     * Reset in onViewCreated and set in onDestroyView; the getClassSections callback checks it
     * before touching tvFilter.
     */
    public boolean isViewDestroyed = false;
    private TextView tvFilter;
    private ImageView ivFilter;
    private Specification specification;
    private BottomSheetDialog sheetDialog;
    /**
     * Entries shown in the bottom sheet. index points at the selected one and starts at 0, so the
     * first entry (All, when requested) is the initial choice.
     */
    private final ArrayList<Specification> mSpecificationList = new ArrayList<>();
    private int index = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewDestroyed = false;
        //to prevent view click events
        view.setOnClickListener(v -> onContainerClick(v));
        final UserInfo userInfo = UserInfo.getInstance(mContext);
        // When the app is inactive the onViewAdded hook never runs, so subclass setup done there
        // is skipped entirely.
        if (userInfo.isAppActive()) {
            onViewAdded(view, savedInstanceState);
        } else {
            // The layout must contain tvNoRecord; if it does not, the exception is printed and no
            // message is shown.
            try {
                view.setVisibility(View.VISIBLE);
                TextView tvNoRecord = view.findViewById(R.id.tvNoRecord);
                tvNoRecord.setText(userInfo.getAppInactiveMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void onContainerClick(View view) {
        //Do not write any line of code, just to prevent click on background view.
    }

    private void showSheetDialog() {
        // Ignores the tap while the sheet is open, so a second sheet is never stacked on the
        // first.
        if (sheetDialog != null && sheetDialog.isShowing()) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView listview = view.findViewById(R.id.mBottomList);
        // ArrayAdapter fills each row from Specification.toString(), the same text that tvFilter
        // shows.
        ArrayAdapter<Specification> adapter = new ArrayAdapter<>(mContext, R.layout.bottomsheet_list_row, mSpecificationList);
        listview.setAdapter(adapter);
        TextView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> onCancelClick(v));
        listview.setOnItemClickListener((parent, v, position, id) -> onSpecificationSelected(parent, v, position, id));
        sheetDialog = new BottomSheetDialog(mContext);
        sheetDialog.setContentView(view);
        sheetDialog.show();
    }

    public void setClassSectionFilter(View view, final boolean isAllRequired) {
        tvFilter = view.findViewById(R.id.tvFilter);
        ivFilter = view.findViewById(R.id.ivFilter);
        // Both filter views start hidden and become visible only once a list is available; for
        // role 5 they stay hidden.
        tvFilter.setVisibility(View.GONE);
        ivFilter.setVisibility(View.GONE);
        UserInfo userInfo = UserInfo.getInstance(requireContext());
        // role 5 (student) has no class section filter
        if (userInfo.getRoleId() != 5) {
            SpecificationInfo specificationInfo = SpecificationInfo.getInstance("[]");
            mSpecificationList.addAll(specificationInfo.getSpecifications());
            // With nothing cached the sections are fetched, and the filter stays hidden until the
            // callback succeeds.
            if (mSpecificationList.isEmpty()) {
                String user = userInfo.getSchoolCode();
                ApiRequest.getClassSections(mContext, user, 1000, new ApiRequest.ApiRequestListener() {
                    @Override
                    public void result(boolean isSuccess, Object resultData) {
                        // The request can finish after the view is gone; returning here keeps the
                        // callback away from stale views.
                        if (isViewDestroyed) {
                            return;
                        }
                        if (isSuccess) {
                            if (isAllRequired) {
                                // The list is still empty here, so All with id -1 becomes the
                                // first entry, ahead of the fetched sections.
                                mSpecificationList.add(0, new Specification(-1, "All"));
                            }
                            // Rebuilds the cached SpecificationInfo from the response string, so
                            // the cached branch above can use it on a later call.
                            SpecificationInfo.clearInstance();
                            SpecificationInfo specificationInfo1 = SpecificationInfo.getInstance((String) resultData);
                            mSpecificationList.addAll(specificationInfo1.getSpecifications());
                            specification = mSpecificationList.get(index);
                            tvFilter.setText(specification.toString());
                            tvFilter.setVisibility(View.VISIBLE);
                            ivFilter.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                if (isAllRequired) {
                    mSpecificationList.add(0, new Specification(-1, "All"));
                }
                specification = mSpecificationList.get(index);
                tvFilter.setText(specification.toString());
                tvFilter.setVisibility(View.VISIBLE);
                ivFilter.setVisibility(View.VISIBLE);
            }
        } else {
            // Students return before the click listener is attached, so for them tvFilter never
            // opens the sheet.
            return;
        }
        // In the fetch branch the listener is attached before the data arrives, but tvFilter stays
        // hidden until then.
        tvFilter.setOnClickListener(v -> onFilterClick(v));
    }

    private void onFilterClick(View v) {
        showSheetDialog();
    }

    private void onCancelClick(View v) {
        if (sheetDialog != null && sheetDialog.isShowing()) {
            sheetDialog.dismiss();
        }
    }

    private void onSpecificationSelected(AdapterView<?> parent, View view, int position, long id) {
        if (sheetDialog != null && sheetDialog.isShowing()) {
            sheetDialog.dismiss();
        }
        // Picking the current row again only closes the sheet; the hook fires only when the
        // selection really changes.
        if (index != position) {
            index = position;
            specification = mSpecificationList.get(index);
            tvFilter.setText(specification.toString());
            onClassSectionFilterApplied(specification);
        }
    }

    /**
     * Empty hook, so by default a new selection only updates tvFilter.
     */
    public void onClassSectionFilterApplied(Specification specification) {
    }

    public HomeScreen getHomeActivity() {
        // Throws ClassCastException if the host activity is not a HomeScreen.
        return (HomeScreen) getActivity();
    }

    public void refreshDataList() {
    }

    public int getSelectedClassSectionId() {
        UserInfo userInfo = UserInfo.getInstance(requireContext());
        if (userInfo.getRoleId() == 5) {
            StudentInfo studentInfo = StudentInfo.getInstance(userInfo);
            return studentInfo.getSelectedStudent().getClass_section_id();
        } else {
            // Gives -1 while nothing is selected, the same id that the All entry carries.
            return specification == null ? -1 : specification.getClass_section_id();
        }
    }

    /**
     * Called from onViewCreated only when the app is active; subclasses build their UI here.
     */
    public void onViewAdded(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewDestroyed = true;
    }
}
