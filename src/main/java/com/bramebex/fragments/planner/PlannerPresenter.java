/*
 * Fills the planner view's item list with 30 generated rows, one per day starting today. Each row
 * gets a random background colour and a random day colour. It then notifies the RecyclerView's
 * adapter and stops the refresh spinner. It works only through PlannerView, and once detachView
 * clears that reference, loadPlanner returns immediately.
 */
package com.bramebex.fragments.planner;

import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.models.Planner;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.utils.AppToast;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class PlannerPresenter{
    private PlannerView view;
    private boolean loading;
    private int pageIndex = 0;

    public PlannerPresenter (PlannerView view) {
        this.view = view;
    }

    public void loadPlanner(boolean isLoadMore) {
        if (view == null || loading) return;

        boolean isInternet = Connectivity.isConnected(view.getHomeScreen());
        // When offline, the spinner is stopped and a snackbar is shown, and the list is left
        // untouched.
        if(!isInternet) {
            view.getSwipeRefreshLayout().setRefreshing(false);
            AppToast.showSnackbarResId(view.getRootView(), R.string.internet);
            return;
        }

        // Each call appends 30 new rows, one per day starting today. The list is cleared first unless loading more.
        if (!isLoadMore) {
            view.getItems().clear();
        }
        Random random = new Random();
        // The pattern "EEE" with an English locale gives a short weekday name such as Mon,
        // whatever the device language is.
        Format formatter =new SimpleDateFormat("EEE", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        Planner planner;
        for (int i = 0; i < 30 ; i++) {
            planner = new Planner();
            // The calendar is reset to now on each pass, so adding i gives today plus i days. For
            // example, i = 2 is two days from today.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.DATE, i);
            planner.day_name = formatter.format(calendar.getTimeInMillis());
            planner.title = "The visitors need just one wicket on Day 5 after Bumrah\'s five-wicket haul helped overcome a massive 169-run stand between Jos Buttler and Ben Stokes" + i;
            // Alpha is fixed at 255. Red ranges over 20 to 219, green over 40 to 219 and blue over
            // 0 to 255.
            planner.bg_color_code = Color.argb(255, random.nextInt(200) + 20, random.nextInt(180) + 40, random.nextInt(256));
            // Red ranges over 20 to 249, green over 40 to 219 and blue over 10 to 255.
            planner.day_color = Color.argb(255, random.nextInt(230) + 20, random.nextInt(180) + 40, random.nextInt(256 - 10) + 10);
            view.getItems().add(planner);
        }
        ((RecyclerView) view.getRootView().findViewById(R.id.updates)).getAdapter().notifyDataSetChanged();
        view.getSwipeRefreshLayout().setRefreshing(false);

    }

    public void detachView() {
        view = null;
    }

}
