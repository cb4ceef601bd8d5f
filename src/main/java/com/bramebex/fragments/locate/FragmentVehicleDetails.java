/*
 * Loads the user's vehicles through a VehiclePresenter and draws one inflated row per result into
 * a LinearLayout, refreshing on pull and when the view is first added. A row shows either the
 * vehicle's info list with an optional details button, or a "not found" message. Tapping details
 * opens a web page or the tracking screen. Before opening tracking, the push topic subscription is
 * moved to the chosen vehicle.
 */
package com.bramebex.fragments.locate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bramebex.R;
import com.bramebex.activities.locate_vehicle.ActivityVehicleTracking;
import com.bramebex.activities.webview.EduInnoWebviewActivity;
import com.bramebex.adapters.VehicleInfoAdapter;
import com.bramebex.common.EduApplication;
import com.bramebex.databinding.VehicleItemRowBinding;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.locate.presenter.VehiclePresenter;
import com.bramebex.fragments.locate.presenter.VehiclePresenterImpl;
import com.bramebex.models.VehicleResult;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.notification.FCMUtils;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentVehicleDetails extends BaseHomeFragment implements VehicleView, SwipeRefreshLayout.OnRefreshListener {


    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private VehiclePresenter presenter;
    private LinearLayout vehicleContainer;

    private void initViews() {
        swipeRefreshLayout = rootView.findViewById(R.id.mSwipeLayout);
        vehicleContainer = rootView.findViewById(R.id.llVehicle);

        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void renderVehicles(List vehicleResults, String message) {

        // Rows are rebuilt from scratch on each render, so repeated refreshes do not stack
        // duplicates.
        vehicleContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        int count = 0;
        // Users with role id 5 never get a numbered title, even when there are several vehicles.
        boolean isParent = getHomeActivity().userInfo.getRoleId() == 5;

        for (VehicleResult item : (List<VehicleResult>) vehicleResults) {
            count++;
            VehicleItemRowBinding vehicleItemRowBinding = VehicleItemRowBinding.inflate(inflater);
            if (!isParent && vehicleResults.size() > 1) {
                // Example: with three results the titles read "<vehicle> 01", "<vehicle> 02" and
                // "<vehicle> 03"; a single result keeps the row's default title.
                vehicleItemRowBinding.tvVehicleName.setText(getString(R.string.vehicle) + " " + String.format("%02d", count));
            }
            // A null or empty info list gives a message row that shows the presenter's message
            // when it is not empty, and result_not_found otherwise.
            if (item.vehInfo == null || item.vehInfo.isEmpty()) {
                vehicleItemRowBinding.tvMessage.setVisibility(View.VISIBLE);
                vehicleItemRowBinding.tvMessage.setText(TextUtils.isEmpty(message) ? getString(R.string.result_not_found) : message);
                vehicleContainer.addView(vehicleItemRowBinding.getRoot());
            } else {

                // The details button is hidden when the result has no url.
                vehicleItemRowBinding.btnViewDetails.setVisibility(TextUtils.isEmpty(item.url) ? View.GONE : View.VISIBLE);
                vehicleItemRowBinding.btnViewDetails.setOnClickListener(view -> onVehicleDetailsClick(item, view));
                vehicleItemRowBinding.rvVehicleInfo.setLayoutManager(new LinearLayoutManager(requireContext()));
                VehicleInfoAdapter adapter = new VehicleInfoAdapter(item.vehInfo);
                vehicleItemRowBinding.rvVehicleInfo.setAdapter(adapter);

                vehicleContainer.addView(vehicleItemRowBinding.getRoot());
            }

        }
    }

    @Override
    public void showVehicleList(List list, String message) {
        // Only the first item's vehInfo is checked; a null or empty list, or a first item with
        // null vehInfo, falls through to the placeholder.
        if (list != null && !list.isEmpty() && ((VehicleResult) list.get(0)).vehInfo != null) {

            renderVehicles(list, message);
        } else {
            // Render a single placeholder row so the "not found" message is shown
            List blankList = new ArrayList();
            blankList.add(new VehicleResult());
            renderVehicles(blankList, message);
        }
    }

    @Override
    public void showLoading() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        swipeRefreshLayout.setRefreshing(false);
    }

    private void onVehicleDetailsClick(VehicleResult vehicleResult, View view) {
        UiUtils.dimAndDisable(view);
        openVehicle(vehicleResult);
    }

    private void openVehicle(VehicleResult vehicleResult) {

        // When is_webview is 1, the url opens in the web view and the method returns without
        // touching the topic subscription.
        if (vehicleResult.is_webview == 1) {
            startActivity(new Intent(mContext, EduInnoWebviewActivity.class)
                    .putExtra("service_url", vehicleResult.url));
            return;
        }

        // Switch the push topic subscription to the selected vehicle
        if (TextUtils.isEmpty(getHomeActivity().userInfo.getVehicleTopic()) || !getHomeActivity().userInfo.getVehicleTopic().endsWith("_" + vehicleResult.vehicle_id)) {
            // The old topic is dropped, and "<schoolCode>_TRANSPORT_<vehicle_id>" is subscribed
            // and saved; example: a stored topic ending "_12" with vehicle_id 12 skips this block,
            // while vehicle_id 7 replaces it.
            FCMUtils.unsubscribeFromTopic(getHomeActivity().userInfo.getVehicleTopic());

            UserInfo userInfo = UserInfo.getInstance(EduApplication.getContext());
            String topic = userInfo.getSchoolCode() + "_" + "TRANSPORT" + "_" + vehicleResult.vehicle_id;
            FCMUtils.subscribeToTopic(topic);
            userInfo.setVehicleTopic(topic);
        }
        startActivity(new Intent(mContext, ActivityVehicleTracking.class).putExtra("SELECTED_ROUTE", vehicleResult));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(UserInfo.getInstance(mContext).isAppActive() ? R.layout.fragment_vehicle : R.layout.empty_layout, container, false);
    }

    @Override
    public void onViewAdded(View inflate, Bundle savedInstanceState) {
        // The presenter and views must exist before onRefresh, which uses both; calling onRefresh
        // here loads the list on first display.
        presenter = new VehiclePresenterImpl(this);
        rootView = inflate;
        initViews();
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        presenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // When offline, a snackbar is shown and the refresh spinner is cleared.
        if (Connectivity.isConnected(requireActivity())) {
            presenter.loadVehicles();
        } else {
            AppToast.showSnackbarResId(rootView, R.string.internet);
            hideLoading();
        }
    }
}
