/*
 * Lists class sections so that one can be picked for entering marks. When the view is created, it
 * requests the sections for the current school, stores them in the shared SpecificationInfo, and
 * gives a ClassSpecificationAdapter this fragment, which exposes the list through
 * getSpecifications. A tapped section starts two chained requests, first the categories and then
 * the paper list, and AddStudentMark opens only after both succeed, carrying the section and the
 * categories.
 */
package com.bramebex.fragments.result;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.addmark.AddStudentMark;
import com.bramebex.adapters.ClassSpecificationAdapter;
import com.bramebex.common.MultiSchoolInfo;
import com.bramebex.common.SpecificationInfo;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.result.impli.SelectClassView;
import com.bramebex.models.Specification;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;

import java.util.ArrayList;

public class FragmentSelectClass extends BaseHomeFragment implements SelectClassView {

    private RecyclerView recyclerView;

    private ArrayList specifications;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragments_listing_recyclerview, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        UserInfo userInfo = UserInfo.getInstance(requireContext());
        int userRole = userInfo.getRoleId();
        String schoolCode;
        // Role id 100 takes the school code from the school selected in MultiSchoolInfo; other
        // roles use their own school code.
        if (userRole == 100) {
            schoolCode = MultiSchoolInfo.getInstance(userInfo).getCurrentSchool().school_code;
        } else {
            schoolCode = userInfo.getSchoolCode();
        }
        ApiRequest.getClassSections(mContext, schoolCode, 1000, (status, obj) -> onSpecificationsLoaded(view, status, obj));
    }

    private void onSpecificationsLoaded(View view, boolean status, Object obj) {
        // Results that arrive after the view is destroyed are dropped.
        if (!isViewDestroyed) {
            if (status) {
                // The shared instance is cleared before it is rebuilt from this response's string.
                SpecificationInfo.clearInstance();
                specifications = SpecificationInfo.getInstance((String) obj).getSpecifications();
                // setGUI must come before the adapter setup, because it finds the RecyclerView.
                setGUI(view);
                setClassSpecificationAdapter();
            } else {
                // On failure, obj is shown as the message text.
                AppToast.showSnackbarMessage(rootView, (String) obj);
            }
        }
    }

    public void setClassSpecificationAdapter() {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ClassSpecificationAdapter specificationAdapter = new ClassSpecificationAdapter(this);
        recyclerView.setAdapter(specificationAdapter);
    }

    public void setGUI(View view) {
        recyclerView = view.findViewById(R.id.updates);
    }

    @Override
    public void onSpecificationClicked(Specification specification, ProgressBar progressBar, View view) {
        if (Connectivity.isConnected(mContext)) {
            // While each request runs, the tapped row is disabled and its progress bar shown, so
            // repeated taps do not start parallel requests.
            view.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);
            UserInfo userInfo = getHomeActivity().userInfo;
            ApiRequest.getCategoryList(getHomeActivity(), specification.getClass_section_id(), "", new ApiRequest.ApiRequestListener() {
                @Override
                public void result(boolean status, Object obj) {
                    view.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                    if (status) {
                        // On success, obj is the category list; it is kept to pass to
                        // AddStudentMark as "exam_categories".
                        ArrayList list = (ArrayList) obj;
                        // The row is locked again for the second request.
                        view.setClickable(false);
                        progressBar.setVisibility(View.VISIBLE);
                        ApiRequest.getPaperList(mContext, specification.getPaperList(), userInfo, specification.getClass_section_id(), new ApiRequest.ApiRequestListener() {
                            @Override
                            public void result(boolean status, Object obj) {
                                view.setClickable(true);
                                progressBar.setVisibility(View.GONE);
                                // The activity starts only if the view still exists. A failed
                                // paper request just re-enables the row and shows no message.
                                if (status && !isViewDestroyed) {
                                    startActivity(new Intent(mContext, AddStudentMark.class)
                                            .putExtra("specification", specification)
                                            .putExtra("exam_categories", list));
                                }
                            }
                        });
                    } else {
                        AppToast.showSnackbarMessage(rootView, (String) obj);
                    }
                }
            });
        } else {
            // When offline, no request is made.
            AppToast.showSnackbarResId(rootView, R.string.internet);
        }
    }

    @Override
    public ArrayList getSpecifications() {
        return specifications;
    }
}
