/*
 * Lets the user pick a class section from the list SpecificationInfo builds from the home screen's
 * userInfo, with a search box that narrows that list by class name. getSpecifications hands out
 * mFilteredSpecifications itself, and each filter pass rewrites that list in place, then notifies
 * the adapter. A tap on a row passes the chosen Specification to createHomework.
 */
package com.bramebex.principal.homework;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.ClassSpecificationAdapter;
import com.bramebex.common.SpecificationInfo;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.result.impli.SelectClassView;
import com.bramebex.models.Specification;

import java.util.ArrayList;

@Keep
public class FragmentSelectClassSection extends BaseHomeFragment implements SelectClassView {
    private ArrayList<Specification> specificationList;
    private RecyclerView mRecyclerView;
    private ClassSpecificationAdapter mClassSpecificationAdapter;
    /**
     * Starts as a full copy of specificationList and is never reassigned, so any holder of the
     * reference from getSpecifications sees each filter result.
     */
    private ArrayList<Specification> mFilteredSpecifications = new ArrayList<>();//required for text filter functionality

    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_updates, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Needs the host activity to be a HomeScreen with userInfo set; the full list is copied
        // into the filtered list before the adapter is created, so the first layout shows every
        // section.
        specificationList = SpecificationInfo.getInstance(getHomeScreen().userInfo.getSpecification()).getSpecifications();
        mFilteredSpecifications.addAll(specificationList);
        setGUI(view);
        setClassSpecificationAdapter();
    }

    public void setGUI(View view) {
        mRecyclerView = view.findViewById(R.id.updates);

        View llSearch = view.findViewById(R.id.cvSearch);
        llSearch.setVisibility(View.VISIBLE);

        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        // Disabled, so the layout's pull gesture does nothing on this screen.
        swipeRefreshLayout.setEnabled(false);

        EditText edtSearch = view.findViewById(R.id.edtSearch);
        edtSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.ic_search), null);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text restores the full list. The adapter null checks are there because
                // this listener is attached in setGUI, before setClassSpecificationAdapter creates
                // the adapter.
                if (editable.length() < 1) {
                    mFilteredSpecifications.clear();
                    mFilteredSpecifications.addAll(specificationList);
                    if (mClassSpecificationAdapter != null)
                        mClassSpecificationAdapter.notifyDataSetChanged();
                } else {
                    mFilteredSpecifications.clear();
                    // Matching is a case-insensitive substring test on class_name, lowercased with
                    // the default locale: "sec" keeps "Second A" and drops "Third B".
                    String searchValue = editable.toString().toLowerCase();
                    for (Specification specification : specificationList) {
                        if (specification.class_name.toLowerCase().contains(searchValue)) {
                            mFilteredSpecifications.add(specification);
                        }
                    }
                    if (mClassSpecificationAdapter != null)
                        mClassSpecificationAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void setClassSpecificationAdapter() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Must run after setGUI has found mRecyclerView; the adapter gets this fragment as its
        // SelectClassView.
        mClassSpecificationAdapter = new ClassSpecificationAdapter(this);
        mRecyclerView.setAdapter(mClassSpecificationAdapter);
    }

    @Override
    public void onSpecificationClicked(Specification specification, ProgressBar progressBar, View view) {
        // Only the tapped section is passed on; the progress bar and row view are not used here.
        createHomework(specification);
    }

    public ArrayList<Specification> getSpecifications() {
        return mFilteredSpecifications;
    }

    public void createHomework(final Specification specification) {

    }
}
