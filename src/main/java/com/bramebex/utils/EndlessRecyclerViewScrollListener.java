package com.bramebex.utils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore when the last visible item comes within visibleThreshold items of the end of
 * the list. The page counter resets whenever the item count stops growing.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // Sets the starting page index
    private int startingPageIndex = 0;

    RecyclerView.LayoutManager layoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }


    /**
     * Staggered grids report one last-visible position per span, so the largest one is used. An
     * empty array returns 0.
     */
    public int findMax(int[] a) {

        int max = 0;
        for (int i = 0; i < a.length; i++) {
            if (i == 0)
                max = a[i];
            else if (a[i] > max)
                max = a[i];
        }
        return max;
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {


        int lastVisibleItemPosition = 0;
        // Layout managers not matched below leave lastVisibleItemPosition at 0.
        int totalItemCount = layoutManager.getItemCount();

            if (layoutManager instanceof StaggeredGridLayoutManager) {
                int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).
                        findLastVisibleItemPositions(null);
                // get maximum element within the list
                lastVisibleItemPosition = findMax(lastVisibleItemPositions);
            } else if (layoutManager instanceof LinearLayoutManager) {
                // GridLayoutManager instances also take this branch, since GridLayoutManager
                // extends LinearLayoutManager.
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }

        // If the item count did not grow, assume the list was reset and go back
        // to the starting page.
        if (totalItemCount <= previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            // An empty list keeps loading true, so no load fires until items appear.
            if (totalItemCount == 0) {
                this.loading = true;
            } else {
                this.loading = false;
            }
        }

        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            // The page is incremented before the call, so the first load receives
            // startingPageIndex + 1. With threshold 5 and 20 items, it fires once the last visible
            // position reaches 16, because 16 + 5 > 20.
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            // Blocks further triggers until the item count grows past previousTotalItemCount.
            loading = true;
        }
    }

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;

}
