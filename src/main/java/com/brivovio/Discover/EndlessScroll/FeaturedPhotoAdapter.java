/*
 * Adapter for the horizontal featured-photos row. It inflates a grid cell for each photo, leaves
 * image binding to FeaturedViewModel and reports taps through didSelectFeaturedPhoto. It keeps a
 * reference to the caller's list, so getItemCount follows that list's size.
 */
package com.brivovio.Discover.EndlessScroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovio.Models.Photo;
import com.brivovio.PhotoListing.PhotoViewHolder;
import com.brivovio.R;

import java.util.ArrayList;

public class FeaturedPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<Photo> mPhotos;
    private FeaturedViewModel mViewModel;
    private DiscoverEndlessSelectionHandler selectionHandler;

    public FeaturedPhotoAdapter(
            ArrayList<Photo> photos,
            DisplayMetrics displayMetrics,
            DiscoverEndlessSelectionHandler selectionHandler,
            Context context) {
        mContext = context;
        mPhotos = photos;
        mViewModel = new FeaturedViewModel(displayMetrics);
        this.selectionHandler = selectionHandler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_grid_image_view_cell, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns PhotoViewHolder.
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        final Photo photo = mPhotos.get(position);
        mViewModel.bindPhoto(photo, photoViewHolder, mContext);
        // The listener is set again on each bind so that a recycled cell reports the photo it
        // shows now.
        photoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionHandler.didSelectFeaturedPhoto(photo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPhotos.size();
    }

}
