/*
 * Abstract list scroll listener for endless lists: it counts pages as the item count grows and
 * calls loadMore when the user scrolls near the end.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

import android.widget.AbsListView;

abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {


    /**
     * How close to the end of the list, in items, the next load is triggered.
     */
    private int bufferItemCount = 10;
    private int currentPage = 0;
    private int itemCount = 0;
    /**
     * Starts as true so that the first growth of the list counts as page 1 arriving.
     */
    private boolean isLoading = true;


    public InfiniteScrollListener(int bufferItemCount) {
        this.bufferItemCount = bufferItemCount;
    }


    public abstract void loadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // A shrinking count means the list was reset, so paging starts over. At zero, it waits
        // for the next fill.
        if (totalItemCount < itemCount) {
            this.currentPage = 0;
            this.itemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.isLoading = true;
            }
        }

        if (isLoading && (totalItemCount > itemCount)) {
            isLoading = false;
            itemCount = totalItemCount;
            currentPage++;
        }

        // Example: with a buffer of 10, 50 items and 8 visible, a load starts once
        // firstVisibleItem reaches 32, since 50 - 8 <= 32 + 10. isLoading then blocks repeat calls
        // until the count grows.
        if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + bufferItemCount)) {
            loadMore(currentPage + 1, totalItemCount);
            isLoading = true;
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
