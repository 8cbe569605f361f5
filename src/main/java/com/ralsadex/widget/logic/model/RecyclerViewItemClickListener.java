package com.ralsadex.widget.logic.model;

import android.view.View;

/**
 * recycler view item click call listener
 *
 */
public interface RecyclerViewItemClickListener {

    /**
     * Both callbacks receive the clicked view and its item position.
     */
    void onItemClick(View view, int position);

    void onDelClick(View view, int position);
}
