package com.brivovio.MainFeed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A LinearLayoutManager that lays out the given extra space beyond the visible area, once set.
 */
public class ODTLinearLayoutManger extends LinearLayoutManager {

    private int mExtraLayoutSpace = -1;

    public ODTLinearLayoutManger(Context context) {
        super(context);
    }

    public void setExtraLayoutSpace(int extraLayoutSpace) {
        mExtraLayoutSpace = extraLayoutSpace;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        if (mExtraLayoutSpace > 0) {
            return mExtraLayoutSpace;
        }
        return super.getExtraLayoutSpace(state);
    }
}
