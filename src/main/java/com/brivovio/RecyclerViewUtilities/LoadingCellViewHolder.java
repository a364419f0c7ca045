/*
 * Plain RecyclerView holder for a given item view, adding no fields or binding logic.
 */
package com.brivovio.RecyclerViewUtilities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LoadingCellViewHolder extends RecyclerView.ViewHolder {

    public LoadingCellViewHolder(View itemView) {
        super(itemView);
    }
}
