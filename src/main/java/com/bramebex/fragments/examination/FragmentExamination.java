/*
 * Shows exam schedules as a tabbed ViewPager with one page per Examination, each page holding that
 * exam's detail rows and an optional admit-card link. onViewAdded creates the presenter and wires
 * the views. For role 5 it fetches straight away; other roles first load class sections, which the
 * user can switch from a bottom sheet. The examinations list is shared state: the inner pager
 * adapter reads it through the static accessors, and choosing another section clears it before
 * reloading. The isLoading flag makes pull-to-refresh ignore pulls while a load runs, and a
 * section change during a load replaces the presenter.
 */
package com.bramebex.fragments.examination;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.bramebex.adapters.ExamDetailAdapter;
import com.bramebex.common.MultiSchoolInfo;
import com.bramebex.common.SpecificationInfo;
import com.bramebex.common.StudentInfo;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.examination.impli.ExaminationPresenter;
import com.bramebex.fragments.examination.impli.ExaminationPresenterImpl;
import com.bramebex.fragments.examination.impli.ExaminatonView;
import com.bramebex.models.Examination;
import com.bramebex.models.Specification;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.DividerItemDecoration;
import com.bramebex.utils.UiUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class FragmentExamination extends BaseHomeFragment implements ExaminatonView, SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LayoutInflater layoutInflater;
    private ProgressBar progressBar;
    private EduTextView noRecordText;
    private EduTextView filterText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout emptyLayout;
    private ExamPagerAdapter pagerAdapter;
    @SuppressWarnings("rawtypes")
    private ArrayList specifications;
    /**
     * Stays null until sections load; getClassSectionId then returns an empty string for roles
     * other than 5.
     */
    private Specification selectedSpecification;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Every page count, title and page body is read from this list, so an empty list means no
     * tabs; it is only cleared in place, never reassigned, so the presenter and adapter keep
     * seeing the same instance.
     */
    private ArrayList examinations = new ArrayList();
    private ExaminationPresenter presenter;
    /**
     * Written only through setLoading; while true, onRefresh just stops the spinner instead of
     * issuing another request.
     */
    private boolean isLoading = false;
    /**
     * Starts at 0, so picking row 0 before any other row is treated as no change and triggers no
     * reload.
     */
    private int selectedIndex = 0;

    /**
     * Package-level accessors that the inner ExamPagerAdapter uses to reach the fragment's list
     * and inflater.
     */
    static ArrayList examinationsOf( FragmentExamination fragment ) {
        return fragment.examinations;
    }

    static LayoutInflater inflaterOf( FragmentExamination fragment ) {
        return fragment.layoutInflater;
    }

    @Override
    public void setProgressVisibility( int visibility ) {
        progressBar.setVisibility( visibility );
    }

    @Override
    public String getClassSectionId() {
        // Role 5 reads the class section of the selected student
        if ( getHomeScreen().userInfo.getRoleId() == 5 ) {
            return String.valueOf( StudentInfo.getInstance( getHomeScreen().userInfo ).getSelectedStudent().getClass_section_id() );
        } else {
            // Before the class sections arrive there is no selection, so an empty id is returned
            // rather than dereferencing null.
            if ( selectedSpecification == null ) {
                return "";
            }
            return String.valueOf( selectedSpecification.getClass_section_id() );
        }
    }

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        layoutInflater = inflater;
        // Picks empty_layout when the app is not active, otherwise the real examination layout.
        return inflater.inflate( !UserInfo.getInstance( mContext ).isAppActive() ? R.layout.empty_layout : R.layout.fragment_examination, container, false );
    }

    @Override
    public void onDestroy() {
        // Null check because the presenter is only created in onViewAdded; onDestroyView also
        // calls presenter.onDestroy, so it runs on view teardown and again here.
        if ( presenter != null ) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if ( presenter != null ) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onRefresh() {
        // Three outcomes: a load is running, so the pull is dropped; online, so the spinner shows
        // and the schedule reloads; offline, so the spinner stops, a snackbar appears and, with an
        // empty list, the empty view is shown.
        if ( !isLoading ) {
            if ( Connectivity.isConnected( mContext ) ) {
                swipeRefreshLayout.setRefreshing( true );
                presenter.loadExamSchedule();
            } else {
                swipeRefreshLayout.setRefreshing( false );
                AppToast.showSnackbarResId( rootView, R.string.internet );
                if ( examinations.size() < 1 ) {
                    setNoRecordVisibility( View.VISIBLE );
                }
            }
        } else {
            swipeRefreshLayout.setRefreshing( false );
        }
    }

    @SuppressWarnings( "rawtypes" )
    @Override
    public void onViewAdded( View view, Bundle savedInstanceState ) {
        rootView = view;
        // A fresh presenter for each new view, created before setGUI and the loads below that use
        // it.
        presenter = new ExaminationPresenterImpl( this );
        setGUI( view );

        if ( getHomeScreen().userInfo.getRoleId() != 5 ) {
            String schoolCode;
            // Role 100 takes the school code of the current school in MultiSchoolInfo; other
            // non-student roles use the code stored on the user.
            if ( getHomeScreen().userInfo.getRoleId() == 100 ) {
                schoolCode = MultiSchoolInfo.getInstance( getHomeScreen().userInfo ).getCurrentSchool().school_code;
            } else {
                schoolCode = getHomeScreen().userInfo.getSchoolCode();
            }

            // The exam schedule is not fetched here; it starts in onSpecificationsLoaded once a
            // section is selected.
            ApiRequest.getClassSections( mContext, schoolCode, 1000, this::onSpecificationsLoaded );
        } else {
            fetchExaminationsIfEmpty();
        }
        // Attached last, after the first load has started.
        setPullToRefreshListener();
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public void notifyExamListChanged() {
        if ( pagerAdapter != null ) {
            pagerAdapter.notifyDataSetChanged();
            // Tab layout follows the page count: for example 4 exams give scrollable, centered
            // tabs, while 3 or fewer give fixed tabs that fill the width.
            if ( pagerAdapter.getCount() > 3 ) {
                tabLayout.setTabGravity( TabLayout.GRAVITY_CENTER );
                tabLayout.setTabMode( TabLayout.MODE_SCROLLABLE );
            } else {
                tabLayout.setTabGravity( TabLayout.GRAVITY_FILL );
                tabLayout.setTabMode( TabLayout.MODE_FIXED );
            }
        }
    }

    public void setupTabsWithViewPager() {
        tabLayout.setupWithViewPager( viewPager );
    }

    @SuppressWarnings( "rawtypes" )
    @Override
    public ArrayList getExamList() {
        return examinations;
    }

    public void setGUI( View view ) {
        filterText = (EduTextView) view.findViewById( R.id.tvFilter );
        tabLayout = (TabLayout) view.findViewById( R.id.tabLayout );
        viewPager = (ViewPager) view.findViewById( R.id.viewpager );
        progressBar = (ProgressBar) view.findViewById( R.id.progress );
        noRecordText = view.findViewById( R.id.tvNoRecord );
        noRecordText.setText( R.string.examination_not_scheduled );
        emptyLayout = view.findViewById( R.id.llEmptyView );
        swipeRefreshLayout = view.findViewById( R.id.swiperefersh );
        // The tabs are tied to the pager before its adapter is set; TabLayout follows adapter
        // changes on the pager, so the tabs still pick up the adapter set just below.
        setupTabsWithViewPager();
        pagerAdapter = new ExamPagerAdapter();
        viewPager.setAdapter( pagerAdapter );

        // Tapping the filter text opens the section picker.
        filterText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                showSpecificationDialog();
            }
        } );
    }

    @Override
    public void setLoading( boolean isLoading ) {
        this.isLoading = isLoading;
    }

    @Override
    public void setNoRecordVisibility( int visibility ) {
        emptyLayout.setVisibility( visibility );
    }

    public void setPullToRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener( this );
    }

    @Override
    public String getSessionId() {
        if ( getHomeScreen().userInfo.getRoleId() == 5 ) {
            return String.valueOf( StudentInfo.getInstance( getHomeScreen().userInfo ).getSelectedStudent().getSession_id() );
        }
        return String.valueOf( getHomeScreen().userInfo.getSessionId() );
    }

    public void showSpecificationDialog() {
        // Returns early while a sheet is already open, so repeated taps do not stack dialogs;
        // otherwise a new dialog and adapter are built on each open.
        if ( bottomSheetDialog != null && bottomSheetDialog.isShowing() ) {
            return;
        }
        View contentView = getLayoutInflater().inflate( R.layout.bottomsheet_listview_layout, null );
        ListView listView = contentView.findViewById( R.id.mBottomList );
        @SuppressWarnings( { "unchecked" })
        ArrayAdapter arrayAdapter = new ArrayAdapter( mContext, R.layout.bottomsheet_list_row, specifications );
        listView.setAdapter( arrayAdapter );

        ( (EduTextView) contentView.findViewById( R.id.cancel ) ).setOnClickListener( v -> dismissBottomSheet( v ) );
        listView.setOnItemClickListener( ( parent, view, position, id ) -> onSpecificationSelected( parent, view, position, id ) );
        bottomSheetDialog = new BottomSheetDialog( mContext );
        bottomSheetDialog.setContentView( contentView );
        bottomSheetDialog.show();
    }

    private void dismissBottomSheet( View view ) {
        if ( bottomSheetDialog != null && bottomSheetDialog.isShowing() ) {
            bottomSheetDialog.dismiss();
        }
    }

    /**
     * Selecting the row that is already selected only closes the sheet and does not reload.
     */
    private void onSpecificationSelected( AdapterView parent, View view, int position, long id ) {
        if ( bottomSheetDialog != null && bottomSheetDialog.isShowing() ) {
            bottomSheetDialog.dismiss();
        }
        if ( selectedIndex != position ) {
            selectedIndex = position;
            selectedSpecification = (Specification) specifications.get( position );
            filterText.setText( selectedSpecification.toString() );
            // Cleared and notified before reloading so the previous section's pages disappear at
            // once.
            examinations.clear();
            if ( pagerAdapter != null ) {
                pagerAdapter.notifyDataSetChanged();
            }
            // A load still running for the old section would otherwise block onRefresh, so the
            // presenter is replaced and the flag and progress are reset first.
            if ( isLoading ) {
                presenter.onDestroy();
                presenter = new ExaminationPresenterImpl( this );
                setLoading( false );
                setProgressVisibility( View.GONE );
            }
            onRefresh(); // Refresh records
        }
    }

    @SuppressWarnings( "unchecked" )
    private void onSpecificationsLoaded( boolean isSuccess, Object obj ) {
        // The section request can complete after the view is gone; in that case the result is
        // ignored and no views are touched.
        if ( isViewDestroyed ) {
            return;
        }
        if ( isSuccess ) {
            // Any existing SpecificationInfo is cleared before one is built from this response
            // string.
            SpecificationInfo.clearInstance();
            SpecificationInfo classInfos = SpecificationInfo.getInstance( (String) obj );
            specifications = classInfos.getSpecifications();
            selectedSpecification = classInfos.getSelectedSpecification();
            filterText.setVisibility( View.VISIBLE );
            filterText.setText( selectedSpecification.toString() );
            fetchExaminationsIfEmpty();
        } else {
            // On failure obj carries the message text to show.
            AppToast.showSnackbarMessage( rootView, (String) obj );
        }
    }

    @SuppressWarnings( "unchecked" )
    private void fetchExaminationsIfEmpty() {
        // Fetches only when nothing is loaded yet, so a recreated view with data does not reload;
        // offline with no data shows the empty view.
        if ( examinations.size() < 1 ) {
            if ( Connectivity.isConnected( mContext ) ) {
                presenter.loadExamSchedule();
            } else {
                setNoRecordVisibility( View.VISIBLE );
                AppToast.showSnackbarResId( rootView, R.string.internet );
            }
        }
    }

    /**
     * Pages are built directly from the fragment's examinations list.
     */
    private class ExamPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return examinationsOf( FragmentExamination.this ).size();
        }

        @Override
        public boolean isViewFromObject( View view, Object o ) {
            return view == o;
        }

        @SuppressWarnings( "unchecked" )
        @Override
        public Object instantiateItem( ViewGroup container, int position ) {
            LayoutInflater layoutInflater = inflaterOf( FragmentExamination.this );
            View itemView = layoutInflater.inflate( R.layout.mexam_page_row, container, false );
            Examination examination = (Examination) examinationsOf( FragmentExamination.this ).get( position );
            EduTextView tv = itemView.findViewById( R.id.currentExam );
            EduTextView tvAdmitCard = (EduTextView) itemView.findViewById( R.id.tvAdmitCard );
            // Keeps the layout's default admit-card text unless the exam supplies a label.
            if ( !TextUtils.isEmpty( examination.getAdmitCardLabel() ) ) {
                tvAdmitCard.setText( examination.getAdmitCardLabel() );
            }
            // The link shows only for a URL longer than 5 characters: for example "abc" or an
            // empty URL hides it, and a full web address shows it.
            tvAdmitCard.setVisibility( ( TextUtils.isEmpty( examination.getAdmitCardUrl() ) || ( examination.getAdmitCardUrl().length() <= 5 ) ) ? View.GONE : View.VISIBLE );
            tv.setText( examination.getName() );
            RecyclerView recyclerView = itemView.findViewById( R.id.examTableList );
            recyclerView.setLayoutManager( new LinearLayoutManager( mContext ) );
            recyclerView.setItemAnimator( new DefaultItemAnimator() );
            recyclerView.addItemDecoration( new DividerItemDecoration( mContext ) );
            // Each page gets its own RecyclerView and ExamDetailAdapter over that exam's detail
            // list.
            ExamDetailAdapter adapter = new ExamDetailAdapter( ( (Examination) examinationsOf( FragmentExamination.this ).get( position ) ).getExamsList() );
            recyclerView.setAdapter( adapter );
            // Added to the container before being returned, as PagerAdapter requires.
            container.addView( itemView );
            tvAdmitCard.setOnClickListener( v -> openAdmitCard( itemView, examination, v ) );
            return itemView;
        }

        private void openAdmitCard( View itemView, Examination examination, View v ) {
            try {
                // Dims and disables the page before opening the URL through ACTION_VIEW; NEW_TASK
                // lets the start work from the view's context, and any failure, such as no app
                // handling the URL, is only printed.
                UiUtils.dimAndDisable( itemView );
                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( examination.getAdmitCardUrl() ) );
                intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                v.getContext().startActivity( intent );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        @Override
        public void destroyItem( ViewGroup container, int position, Object object ) {
            // Relies on the page root from mexam_page_row being a LinearLayout, or this cast
            // throws.
            container.removeView( (LinearLayout) object );
        }

        @Override
        public int getItemPosition( Object object ) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so clearing or
            // replacing the list refreshes all tabs.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle( int position ) {
            // Tab titles are the exam names.
            return ( (Examination) examinationsOf( FragmentExamination.this ).get( position ) ).getName();
        }
    }
}
