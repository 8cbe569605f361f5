package com.ralsadex.widget.logic.model;

import android.view.View;

/**
 * recyclerview item long click listener
 */
public interface RecyclerViewItemLongClickListener {
    /**
     * Receives the long-pressed view and its item position.
     */
    void onItemLongClick(View view, int position);
}
