/*
 * Lists online exams for the status chosen in three tabs (completed, live, upcoming) and reloads
 * on a pull, on a tab change and on return from an exam. The presenter, adapter and exam list are
 * built in the constructor and kept for the fragment's life; the list is handed out through
 * getExamList and the adapter through getOnlineExamAdapter. The chosen status is sent to
 * loadOnlineExamQuestions and is also returned by getItemCount. Opening an exam starts
 * OnlineExamWebview for a result with request code 10111, and onActivityResult reloads when that
 * code comes back.
 */
package com.bramebex.fragments.examination;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.webview.OnlineExamWebview;
import com.bramebex.adapters.AdminOnlineExamAdapter;
import com.bramebex.adapters.OnlineExamAdapter;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.examination.impli.OnlineExamPresenter;
import com.bramebex.fragments.examination.impli.OnlineExamView;
import com.bramebex.models.OnlineExam;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;

import java.util.ArrayList;

public class OnlineExamQuestionList extends BaseHomeFragment implements OnlineExamView, SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout emptyLayout;
    private TextView completedTab, liveTab, upcomingTab;
    private final OnlineExamPresenter presenter;
    private final OnlineExamAdapter adapter;
    /**
     * Initial status for the first load; it is compared against the integers in the tabs' tags.
     */
    private int selectedStatus = 2;
    private final ArrayList examList;
    private final View.OnClickListener tabClickListener;

    public OnlineExamQuestionList() {
        presenter = new OnlineExamPresenter( this );
        adapter = new OnlineExamAdapter( this );
        examList = new ArrayList();
        // One listener shared by all three tabs; the tapped view's tag identifies the tab.
        tabClickListener = view -> onTabClicked( view );
    }

    private void onTabClicked( View view ) {
        // Each tab carries its exam status in its tag
        int tabStatus = Integer.parseInt( view.getTag().toString() );
        // Re-tapping the active tab does nothing; a tag that is not an integer makes parseInt
        // throw before this point.
        if ( selectedStatus != tabStatus ) {
            selectedStatus = tabStatus;
            // All tabs are reset first, then only the tapped one gets the active drawable and
            // white text.
            resetTabColors();
            view.setBackgroundResource( R.drawable.rounded_active );
            ( (TextView) view ).setTextColor( Color.WHITE );
            // Rows from the previous status are cleared before the new request.
            examList.clear();
            adapter.notifyDataSetChanged();
            onRefresh();
        }
    }

    private void resetTabColors() {
        completedTab.setBackgroundColor( Color.TRANSPARENT );
        liveTab.setBackgroundColor( Color.TRANSPARENT );
        upcomingTab.setBackgroundColor( Color.TRANSPARENT );
        completedTab.setTextColor( Color.BLACK );
        liveTab.setTextColor( Color.BLACK );
        upcomingTab.setTextColor( Color.BLACK );
    }

    // OnlineExamView names the selected tab status getItemCount; OnlineExamAdapter reads it.
    @Override
    public int getItemCount() {
        return selectedStatus;
    }

    @Override
    public AdminOnlineExamAdapter getAdminExamAdapter() {
        // This fragment has no admin adapter, so callers get null.
        return null;
    }

    @Override
    public HomeScreen getHomeScreen() {
        // Casts mContext, so the host context must be a HomeScreen.
        return (HomeScreen) mContext;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Matches the request code used in openExam; the list reloads whatever the result code.
        if ( requestCode == 10111 ) {
            onRefresh();
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate( !UserInfo.getInstance( mContext ).isAppActive() ? R.layout.empty_layout : R.layout.fragment_online_exam, container, false );
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before the view hierarchy is torn down.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // There is no in-flight guard: each pull while connected sends a new request for the
        // current status, and offline the spinner is stopped with a snackbar.
        if ( Connectivity.isConnected( mContext ) ) {
            presenter.loadOnlineExamQuestions( selectedStatus );
        } else {
            AppToast.showSnackbarResId( rootView, R.string.internet );
            swipeRefreshLayout.setRefreshing( false );
        }
    }

    @Override
    public void onViewAdded( View view, Bundle savedInstanceState ) {
        rootView = view;
        setGUI( view );
        onRefresh();
    }

    @Override
    public OnlineExamAdapter getOnlineExamAdapter() {
        return adapter;
    }

    @Override
    public ArrayList getExamList() {
        return examList;
    }

    public void setGUI( View view ) {
        RecyclerView recyclerView = view.findViewById( R.id.updates );
        swipeRefreshLayout = view.findViewById( R.id.swiperefersh );
        emptyLayout = view.findViewById( R.id.llEmptyView );
        View tabLayout = view.findViewById( R.id.llTabs );
        // The status tab row is made visible and each tab shares the same click listener.
        tabLayout.setVisibility( View.VISIBLE );
        completedTab = view.findViewById( R.id.tvCompleted );
        completedTab.setOnClickListener( tabClickListener );
        liveTab = view.findViewById( R.id.tvLive );
        liveTab.setOnClickListener( tabClickListener );
        upcomingTab = view.findViewById( R.id.tvUpcoming );
        upcomingTab.setOnClickListener( tabClickListener );
        ( (TextView) view.findViewById( R.id.tvNoRecord ) ).setText( R.string.record_not_found );
        swipeRefreshLayout.setOnRefreshListener( this );
        recyclerView.setLayoutManager( new LinearLayoutManager( mContext ) );
        recyclerView.setAdapter( adapter );
    }

    @Override
    public void setNoRecordVisibility( int visibility ) {
        emptyLayout.setVisibility( visibility );
    }

    @Override
    public void openExam( OnlineExam exam ) {
        // Skipped when the fragment is not attached to an activity.
        if ( getActivity() != null ) {
            getActivity().startActivityForResult(
                    new Intent( mContext, OnlineExamWebview.class )
                            .putExtra( "title", exam.name )
                            .putExtra( "url", exam.url ),
                    10111 );
        }
    }
}
