package com.bramebex.activities.homescreen.impl;

import java.util.ArrayList;

/**
 * Holds the home page items; the API listener adds to items through the static accessors below.
 */
public class HomePagePresenter {

    private IHomeView view;
    private ArrayList items;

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
