package com.bramebex.activities.homescreen.impl;

import com.bramebex.networkOperations.ApiRequest;

import java.util.ArrayList;

/**
 * Holds the home page items; the API listener adds to items through the static accessors below.
 */
public class HomePagePresenter {

    private IHomeView view;
    private ArrayList items;

    /**
     * The view's own list is filled, so its adapter shows what the listener adds.
     */
    public HomePagePresenter(IHomeView view) {
        this.view = view;
        this.items = view.getData();
    }

    public void loadData() {
        items.clear();
        HomePageListener listener = new HomePageListener();
        listener.presenter = this;
        ApiRequest.getDashboardData(view.getBaseActivity(), listener);
    }

    // Accessors for the home page API listener
    static IHomeView getView(HomePagePresenter presenter) {
        return presenter.view;
    }

    /**
     * Returns the presenter's own list, so the listener's additions change it directly.
     */
    static ArrayList getItems(HomePagePresenter presenter) {
        return presenter.items;
    }
}
