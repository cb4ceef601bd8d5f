/*
 * Shows the planner as a list with pull-to-refresh and leaves the loading to a PlannerPresenter.
 * The presenter reaches this fragment only through the PlannerView methods, and it fills the same
 * items list that this fragment returns. onViewCreated runs its steps in a fixed order: presenter,
 * then views, then adapter, then a first refresh. setGUI must run before setAdapter because
 * setAdapter reads rootView. The presenter is detached in both onDestroyView and onDestroy, so
 * later loads do nothing.
 */
package com.bramebex.fragments.planner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.PlannerAdapter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;

import java.util.ArrayList;

public class PlannerFragment extends BaseHomeFragment implements PlannerView, SwipeRefreshLayout.OnRefreshListener {
    private PlannerAdapter adapter;
    private PlannerPresenter presenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The presenter clears and appends to this list directly through getItems, then notifies the
     * adapter.
     */
    private ArrayList items = new ArrayList();
    private LinearLayout emptyView;
    private View rootView;

    @Override
    public ArrayList getItems() {
        return items;
    }

    @Override
    public HomeScreen getHomeScreen() {
        return getHomeActivity();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the fragment_updates layout, which must hold the ids that setGUI and setAdapter
        // look up, including R.id.updates and R.id.swiperefersh.
        return inflater.inflate(R.layout.fragment_updates, container, false);
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clearing the presenter's view here makes any later loadPlanner return at once, even
        // though the fragment object lives on until onDestroy.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Both pull-to-refresh and the first load pass false, so the list is rebuilt from scratch
        // rather than extended.
        presenter.loadPlanner(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created before onRefresh runs at the end of this method, which needs
        // it.
        presenter = new PlannerPresenter(this);
        setGUI(view);
        setAdapter();
        onRefresh();
    }

    public void setAdapter() {
        // rootView must already be set by setGUI; otherwise this throws NullPointerException.
        RecyclerView recyclerView = rootView.findViewById(R.id.updates);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PlannerAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    public void setGUI(View view) {
        this.rootView = view;
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        EduTextView emptyRecord = view.findViewById(R.id.tvNoRecord);
        emptyRecord.setText(R.string.planner_data_not_found);
        emptyView = view.findViewById(R.id.llEmptyView);

        // Pulling down calls onRefresh on this fragment.
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }
}
