package com.brivovio.Discover;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovio.R;

/**
 * The featured_task_cell row: a task's lead photo and its description. Fields are public because
 * the view models write to them directly.
 */
public class FeaturedTaskViewHolder extends RecyclerView.ViewHolder {
    public ImageView mTaskImageView;
    public TextView mTitleTextView;

    public FeaturedTaskViewHolder(View v) {
        super(v);

        mTaskImageView = (ImageView) v.findViewById(R.id.featuredTaskImageView);
        mTitleTextView = (TextView) v.findViewById(R.id.featuredTaskTitleTextView);
    }
}
