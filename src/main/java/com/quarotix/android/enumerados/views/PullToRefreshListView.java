/*
 * Extends ListView to tell an OverScrollListener when an over-scroll happens at the top or bottom
 * of the list. Callers set the refreshing flag while a load runs, which silences edge callbacks
 * until they clear it.
 */
package com.quarotix.android.enumerados.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

        // On API 8 and below nothing happens, not even the default over-scroll handling. The top
        // is checked first, so a list too short to scroll either way reports only the top.
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            if (!canScrollVertically(-1)) {
                if (listener != null && !refreshing) {
                    listener.onScrollTopReached();
                }
            }
            else if (!canScrollVertically(1)) {
                if (listener != null && !refreshing) {
                    listener.onScrollBottomReached();
                }
            }
        }
    }

    private OverScrollListener listener;

    public OverScrollListener getListener() {
        return listener;
    }

    public void setListener(OverScrollListener listener) {
        this.listener = listener;
    }

    private boolean refreshing = false;

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Receives edge events; a callback runs on each over-scroll at that edge while refreshing is
     * false.
     */
    public interface OverScrollListener{
        public void onScrollTopReached();
        public void onScrollBottomReached();
    }
}
