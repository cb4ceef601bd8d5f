/*
 * Shows the school's gallery albums in a two-column grid, with a progress dialog, pull-to-refresh
 * and an empty-state layout. It acts as the GalleryView for a GalleryPresenterImpl. The presenter
 * fills the list returned by getGalleryList and then calls refreshAdapter. When openEventGallery
 * receives an album map, the presenter loads that event's images and hands them back through
 * showImages, which opens the ShowImages screen. onViewAdded must run setGUI and setAdapter before
 * the first load, because the presenter's callbacks use the refresh layout, empty layout, dialog
 * and adapter that those methods create.
 */
package com.bramebex.fragments.gallery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.show_images.ShowImages;
import com.bramebex.adapters.GalleryAdapter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.gallery.impli.GalleryPresenter;
import com.bramebex.fragments.gallery.impli.GalleryPresenterImpl;
import com.bramebex.fragments.gallery.impli.GalleryView;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentGallery extends BaseHomeFragment implements GalleryView, SwipeRefreshLayout.OnRefreshListener {

    private GalleryAdapter adapter;
    private GalleryPresenter presenter;
    private View rootView;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * The presenter clears and refills this list in place after each successful album load. The
     * field is never reassigned, so anything holding the reference sees the new contents.
     */
    private ArrayList galleryList = new ArrayList<>();
    private EduTextView noRecordView;
    private LinearLayout emptyLayout;
    /**
     * Tracks whether the presenter has a school-gallery load running, set through showRefreshing
     * and hideRefreshing, so onRefresh can tell a fresh swipe from one made during a load.
     */
    private boolean isRefreshing = false;

    @Override
    public ArrayList getGalleryList() {
        return galleryList;
    }

    @Override
    public void setNoRecordVisibility(int state) {
        // Takes View.VISIBLE or View.GONE from the presenter, which picks it by whether the album
        // list is empty.
        emptyLayout.setVisibility(state);
    }

    @Override
    public void openEventGallery(HashMap images) {
        // Reads the "event_id" key, which loadSchoolGallery fills from each album's "activity_id",
        // and asks the presenter for that event's images.
        presenter.loadEventGallery((String) images.get("event_id"));
    }

    @Override
    public void showImages(ArrayList images) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("gallery", images);
        // The image maps go under "gallery" as a Serializable list, and sharing is always enabled
        // for gallery images.
        startActivity(new Intent(mContext, ShowImages.class).putExtras(bundle).putExtra("allow_sharing", true));
    }

    @Override
    public void showProgress() {
        // The null check covers calls made before setGUI creates the dialog, and the isShowing
        // check avoids showing it twice.
        if (progressDialog != null && !progressDialog.isShowing()) progressDialog.show();
    }

    @Override
    public void showRefreshing() {
        isRefreshing = true;
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideRefreshing() {
        isRefreshing = false;
        swipeRefreshLayout.setRefreshing(false);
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
    public void hideProgress() {
        // Only a dialog that is actually showing is cancelled, so this can be called even when
        // showProgress did nothing.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
    }

    @Override
    public void refreshAdapter() {
        // The adapter is null until setAdapter runs, so a notification that arrives earlier is
        // dropped.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // When the stored user info says the app is not active, a plain empty layout is inflated
        // instead of the gallery layout.
        return inflater.inflate(!UserInfo.getInstance(mContext).isAppActive() ? R.layout.empty_layout : R.layout.fragment_updates, container, false);
    }

    @Override
    public void onDestroy() {
        // Clears the presenter's view reference, so network callbacks that arrive later return
        // early instead of touching this fragment.
        if (presenter != null) presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) presenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // A user swipe reaches here while isRefreshing is false, which starts a load. A swipe
        // during a running load instead stops the spinner and clears the flag.
        if (!isRefreshing) {
            if (Connectivity.isConnected(mContext)) {
                presenter.loadSchoolGallery();
            } else {
                // Stops the spinner that the swipe started, because no request will run to stop
                // it.
                hideRefreshing();
                AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
            }
        } else {
            hideRefreshing();
        }
    }

    @Override
    public void onViewAdded(View view, Bundle bundle) {
        rootView = view;
        presenter = new GalleryPresenterImpl(this);
        setGUI(view);
        setAdapter();
        if (Connectivity.isConnected(mContext)) {
            presenter.loadSchoolGallery();
        }else{
            // Shows the empty state right away when offline at start-up, since no load will run to
            // set it.
            setNoRecordVisibility(View.VISIBLE);
            AppToast.showSnackbarResId(rootView, R.string.internet);
        }
    }

    public void setAdapter() {
        // Both the span count here and spanCount below are 2. The item decoration spaces columns
        // using its own count, so the two must match.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        adapter = new GalleryAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        int spanCount = 2;
        int spacing = getResources().getDimensionPixelSize(R.dimen.size_10);
        boolean includeEdge = true;
        // With includeEdge true, the outer edges of the grid also get the size_10 spacing, not
        // only the gaps between cells.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge, 0));
        recyclerView.setAdapter(adapter);
    }

    public void setGUI(View view) {
        recyclerView = view.findViewById(R.id.updates);
        noRecordView = view.findViewById(R.id.tvNoRecord);
        noRecordView.setText(R.string.no_images_posted_for_gallery);
        emptyLayout = view.findViewById(R.id.llEmptyView);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        swipeRefreshLayout.setOnRefreshListener(this);
        progressDialog = new ProgressDialog(mContext);
        // The dialog cannot be dismissed by the user. Only hideProgress, called when the event
        // request completes, removes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading.......");

    }
}
