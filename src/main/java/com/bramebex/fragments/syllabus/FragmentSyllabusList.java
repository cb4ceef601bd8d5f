/*
 * Shows a list of syllabus entries in a RecyclerView and lets the user download and open one as a
 * PDF. When the view is added, the fragment creates a SyllabusPresenterImpl, which binds the
 * widgets, sets the adapter and fills the list from the server. The list lives in the fragment, so
 * the presenter reads and writes it through getSyllabusList and then asks for an adapter refresh.
 * Downloads first go through a storage-permission check on the HomeScreen activity.
 */
package com.bramebex.fragments.syllabus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.SyllabusAdapter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.syllabus.impli.SyllabusPresenter;
import com.bramebex.fragments.syllabus.impli.SyllabusPresenterImpl;
import com.bramebex.fragments.syllabus.impli.SyllabusView;
import com.bramebex.models.Syllabus;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.DividerItemDecoration;
import com.bramebex.utils.FileUtils;

import java.util.ArrayList;

public class FragmentSyllabusList extends BaseHomeFragment implements SyllabusView {

    /**
     * Created once per fragment instance, so it outlives presenters made on later onViewAdded
     * calls; a non-empty list stops a new presenter from reloading.
     */
    private ArrayList syllabusList;
    private RecyclerView recyclerView;

    private ProgressBar progressBar;

    private EduTextView noRecordText;

    private LinearLayout emptyView;

    private View rootView;

    private SyllabusPresenter presenter;

    public FragmentSyllabusList() {
        syllabusList = new ArrayList();
    }

    private SyllabusAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When UserInfo reports the app inactive, the empty layout is inflated instead of the list
        // layout.
        int layourtId=R.layout.fragments_listing_recyclerview;
        if (!UserInfo.getInstance(mContext).isAppActive()) {
            layourtId = R.layout.empty_layout;
        }
        return inflater.inflate(layourtId,container,false);
    }

    @Override
    public void onDestroy() {
        // Both teardown hooks detach the presenter, so a request that finishes later returns early
        // instead of touching the views.
        if(presenter!=null){
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if(presenter!=null){
            presenter.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewAdded(View rootView, Bundle savedInstanceState) {
        this.rootView=rootView;
        // The presenter's constructor does the view setup and the first load, so rootView must be
        // set before this line.
        presenter=  new SyllabusPresenterImpl(this);

    }

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    @Override
    public void setGUI(View rootView) {
        recyclerView=(RecyclerView)rootView.findViewById(R.id.updates);
        progressBar=(ProgressBar)rootView.findViewById(R.id.progress);
        noRecordText=(EduTextView)rootView.findViewById(R.id.tvNoRecord);
        noRecordText.setText(R.string.no_syllabus_uploaded);
        emptyView=(LinearLayout)rootView.findViewById(R.id.llEmptyView);
    }

    @Override
    public void setAdapter() {
        recyclerView.setLayoutManager( new LinearLayoutManager(mContext));
        // The adapter is given the fragment itself, not the list.
        adapter=new SyllabusAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext));
        recyclerView.setAdapter(adapter);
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
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    @Override
    public ArrayList getSyllabusList() {
        return syllabusList;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadClick(Syllabus syllabus, View view) {
        // When the check returns true, the download starts at once; otherwise the listener starts
        // it only if it later reports a granted status.
        if (getHomeScreen().checkReadWritePermissions(new BaseActivity.PermissionListener() {
            @Override
            public void onPermissionResult(boolean status) {
                if (status) {
                    downloadSyllabus(syllabus, view);
                }
            }
        })) {
            downloadSyllabus(syllabus, view);
        }
    }

    public void downloadSyllabus(Syllabus syllabus, View view) {

        // The last argument is true only when is_download is 1, which the presenter also uses as
        // the default when the field is missing.
        FileUtils.downloadAndOpen(getActivity(), view, syllabus.getSyllabus(), "application/pdf", 4, syllabus.is_download == 1);
    }


}
