/*
 * Adds spacing around RecyclerView items according to their ViewHolder type, filling in the
 * offsets RecyclerView applies around each child.
 */
package com.brivovio.RecyclerViewUtilities;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivovio.Discover.FeaturedTaskViewHolder;
import com.brivovio.Featured.FeaturedDiscoverAdapter;

import java.util.ArrayList;

public class FeaturedDiscoverItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Offset in pixels, reused for every side that is set.
     */
    private final int mSpace;
    private ArrayList<FeaturedDiscoverAdapter.PhotoViewHolder> mPhotoViewHolders;

    public FeaturedDiscoverItemDecoration(int space) {
        mSpace = space;
        mPhotoViewHolders = new ArrayList<>();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // Example with space 16: user and photo holders get 16 pixels on the left, right and
        // bottom, and task holders get 16 only at the bottom. Top stays 0, and any other holder
        // type gets no offsets.
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        if (viewHolder instanceof FeaturedDiscoverAdapter.UserViewHolder) {
            outRect.left = mSpace;
            outRect.right = mSpace;
            outRect.bottom = mSpace;
        } else if (viewHolder instanceof FeaturedTaskViewHolder) {

            outRect.bottom = mSpace;

        } else if (viewHolder instanceof FeaturedDiscoverAdapter.PhotoViewHolder) {

            parent.getChildAdapterPosition(view);

            outRect.left = mSpace;
            outRect.right = mSpace;
            outRect.bottom = mSpace;
        }
    }
}
