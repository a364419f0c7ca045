/*
 * Binds a task cell on the featured-user screen. It loads the lead photo and sets the description
 * as the title. Taps on the image only, not the whole cell, go to
 * FeaturedUserHandler.featuredTaskSelected.
 */
package com.brivovio.Discover.FeaturedUser;

import android.content.Context;
import android.view.View;

import com.brivovio.Discover.FeaturedTaskViewHolder;
import com.brivovio.Models.Task;
import com.brivovio.Utilities.ODTAdapterViewModel;

public class FeaturedTaskViewModel extends ODTAdapterViewModel {


    public void bindTask(Context context, FeaturedTaskViewHolder viewHolder, final Task task, final FeaturedUserHandler selectionHandler){
        setPhotoViewImage(viewHolder.mTaskImageView, task.getLeadPhotoUrl(), true, context);
        // The listener is replaced on each bind, so a recycled cell reports its current task.
        viewHolder.mTaskImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectionHandler.featuredTaskSelected(task);
            }
        });
        viewHolder.mTitleTextView.setText(task.getDescription());
    }
}
