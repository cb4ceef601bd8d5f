/*
 * Shows a school fee summary of four collection totals, which count up from zero, above a list of
 * monthly rows that SchoolFeePresenter supplies. onViewCreated restores any saved list, binds the
 * views, creates the presenter and adapter, and starts a load only when the list is empty. The
 * presenter fills the shared items list through getItems, then calls notityChangedAdapter and
 * updateCollections. When the reply arrives it stops the spinner, clears the loading flag and
 * shows or hides the empty view. The loading flag makes a pull-to-refresh do nothing while a
 * request is still running.
 */
package com.bramebex.ceologin.fee;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.FeeAdapter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppToast;

import java.util.ArrayList;

public class FragmentSchoolFee extends BaseHomeFragment implements SchoolFeeView {

    private LinearLayout emptyView;
    private EduTextView noRecordView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private FeeAdapter adapter;
    private View rootView;
    /**
     * The fragment owns this list, but the presenter fills it in place through getItems with
     * HashMaps keyed month, amount and expected_amount. The saved copy replaces it when the
     * fragment is recreated.
     */
    private ArrayList items = new ArrayList();

    /**
     * The presenter sets this to true when a request starts and back to false when the reply
     * arrives; onSwipeRefresh reads it to drop pulls that would overlap.
     */
    private boolean loading = false;

    private SchoolFeePresenter presenter;

    private EduTextView todayCollectionView;
    private EduTextView weeklyCollectionView;
    private EduTextView totalCollectionView;
    private EduTextView expectedAmountView;

    /**
     * Each total starts at -1, which setAnimatedCount shows as "--" until updateCollections
     * supplies real values.
     */
    private int todayCollection = -1;
    private int weeklyCollection = -1;
    private int totalCollection = -1;
    private int expectedAmount = -1;

    // -1 means no value has been loaded yet and is shown as "--"
    private void setAnimatedCount(final TextView textView, int finalValue) {
        // Values below 1 are not animated: -1 prints "--", and 0 or any negative number prints as
        // is, so 0 shows "0".
        if (finalValue < 1) {
            textView.setText(finalValue == -1 ? "--" : String.valueOf(finalValue));
            return;
        }

        // Counts from 0 up to finalValue, and the listener writes each step as text; for example
        // 1200 starts after 0.5 s and reaches 1200 after another 2.5 s.
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setObjectValues(0, finalValue);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                textView.setText(String.valueOf(animator.getAnimatedValue()));
            }
        });

        valueAnimator.setStartDelay(500);
        valueAnimator.setDuration(2500);
        valueAnimator.start();
    }

    @Override
    public void updateCollections(int todayCollection, int weeklyCollection, int totalCollection, int expectedAmount) {
        // The values are stored before updateSummary runs, so they stay in the fields even when
        // updateSummary returns early.
        this.todayCollection = todayCollection;
        this.weeklyCollection = weeklyCollection;
        this.totalCollection = totalCollection;
        this.expectedAmount = expectedAmount;
        updateSummary();
    }

    @Override
    public void clearData() {
        // The presenter calls this only after a successful reply and refills the list straight
        // away; it notifies the adapter after the refill.
        items.clear();
    }

    @Override
    public ArrayList getItems() {
        return items;
    }

    @Override
    public HomeScreen getHomeScreen() {
        // The cast throws ClassCastException if another activity hosts the fragment; the presenter
        // reads userInfo from the result.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_school_fee, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The list is saved whole so a recreated fragment can show it again without reloading. The
        // maps and strings inside are Serializable, which this requires.
        savedInstanceState.putSerializable("data_list", items);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is restored before the size check below, so a restored list that is not empty
        // skips the automatic network load.
        if (savedInstanceState != null) {
            items = (ArrayList) savedInstanceState.getSerializable("data_list");
        }
        rootView = view;
        // The presenter must exist before onSwipeRefresh, which calls presenter.loadFees.
        presenter = new SchoolFeePresenter(this);
        setGUI(view);
        setPullToRefreshListener();
        setAdapter();

        // Only an empty list triggers an automatic load. The spinner is turned on here by hand
        // because loadFees does not start it.
        if (items.size() < 1) {
            swipeRefreshLayout.setRefreshing(true);
            onSwipeRefresh();
        }
    }

    public void updateSummary() {
        // Returns early, keeping the stored totals, while the views are unbound or the fragment is
        // not visible.
        if ((weeklyCollectionView == null) ||
                (todayCollectionView == null) ||
                (totalCollectionView == null) || !isVisible()) {
            return;
        }

        setAnimatedCount(todayCollectionView, todayCollection);
        setAnimatedCount(weeklyCollectionView, weeklyCollection);
        setAnimatedCount(totalCollectionView, totalCollection);
        // An expected amount of 0 shows a text label instead of a number; every other value,
        // including -1, goes through setAnimatedCount.
        if (expectedAmount == 0) {
            expectedAmountView.setText("Not Available");
        } else {
            setAnimatedCount(expectedAmountView, expectedAmount);
        }
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void onSwipeRefresh() {
        // A request is already running, so this only hides the spinner the pull gesture started
        // and lets that request finish.
        if (loading) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // When offline, it stops the spinner, shows a snackbar, and shows the empty view only when
        // there are no rows to display.
        if (Connectivity.isConnected(mContext)) {
            presenter.loadFees();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            AppToast.showSnackbarResId(rootView, R.string.internet);

            if (items.size() < 1) {
                setNoRecordVisibility(View.VISIBLE);
            }
        }
    }

    public void setAdapter() {
        // Must run after setGUI, which binds recyclerView.
        adapter = new FeeAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    public void setGUI(View view) {
        // Runs before setPullToRefreshListener and setAdapter, which both use the views found
        // here.
        recyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        noRecordView = view.findViewById(R.id.tvNoRecord);
        noRecordView.setText(R.string.fee_record_not_found);
        emptyView = view.findViewById(R.id.llEmptyView);
        todayCollectionView = view.findViewById(R.id.tvTodayCollection);
        weeklyCollectionView = view.findViewById(R.id.tvWeaklyCollection);
        totalCollectionView = view.findViewById(R.id.tvTotalCollection);
        expectedAmountView = view.findViewById(R.id.tvExpectedAmount);
    }

    @Override
    public void setLoading(boolean loading) {
        // Only the presenter calls this, at the start and end of each request.
        this.loading = loading;
    }

    @Override
    public void setNoRecordVisibility(int visibile) {
        emptyView.setVisibility(visibile);
    }

    public void setPullToRefreshListener() {
        // The pull gesture goes through onSwipeRefresh so it gets the same loading and
        // connectivity checks as the automatic load.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }
}
