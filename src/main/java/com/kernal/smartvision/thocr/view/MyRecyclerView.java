/*
 * RecyclerView that attaches its own scroll listener; the two shorter constructors chain to the
 * three-argument one, so init runs exactly once per instance. The listener only passes calls on to
 * the base callbacks, and its state switch has just a default branch that returns.
 */
package com.kernal.smartvision.thocr.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        this(context, null);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    private void init() {
        addOnScrollListener(new ScrollListener());
    }

    public class ScrollListener extends OnScrollListener{
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            switch (newState){
                default:
                    return;
            }
        }
    }
}
