/*
 * Binds each Discover feed row type to its holder inside a staggered grid. The task-of-the-day
 * header and the featured user, task and photo rows span the full width, and each photo cell takes
 * one column. Photo cells are sized from the photo's aspect ratio, and the horizontal featured
 * rows get a fresh child adapter on every bind and are then scrolled toward their end. Taps and
 * search submits are forwarded to the selection handler.
 */
package com.brivovio.Discover.EndlessScroll;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.brivovio.Models.DiscoverEndlessScrollObj;
import com.brivovio.Models.DiscoverEndlessScrollType;
import com.brivovio.Models.Photo;
import com.brivovio.Models.PhotoAspectUrl;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;
import com.brivovio.Utilities.AspectRatio;
import com.brivovio.Utilities.ODTAdapterViewModel;

import java.util.ArrayList;

public class DiscoverEndlessViewModel extends ODTAdapterViewModel {
    /**
     * Used to size photo cells and handed to the featured task and photo adapters.
     */
    DisplayMetrics mDisplayMetrics;

    public DiscoverEndlessViewModel(DisplayMetrics displayMetrics) {
        mDisplayMetrics = displayMetrics;
    }

    public void bindDOD(Task dod, final DiscoverEndlessScrollAdapter.DODViewHolder viewHolder, final DiscoverEndlessSelectionHandler selectionHandler, final Context context) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        // Full span makes the header occupy every column of the staggered grid.
        layoutParams.setFullSpan(true);

        // With a null task the description keeps whatever text the holder already shows.
        if (dod != null) {
            viewHolder.mTaskDescription.setText(dod.getDescription());
        }

        viewHolder.mTaskDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionHandler.selectViewDOD();
            }
        });
        // The HTML font tag colours the hint text grey.
        viewHolder.mSearchView.setQueryHint(Html.fromHtml("<font color = #9B9B9B>Search DOs, Photos and People</font>"));
        viewHolder.mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                selectionHandler.didEnterSearch(viewHolder.mSearchView, s);
                // Returning true marks the submit as handled, so SearchView skips its default
                // action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves text changes to SearchView's default handling.
                return false;
            }
        });
        viewHolder.mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the collapsed search view expands it into an editable field.
                viewHolder.mSearchView.setIconified(false);
            }
        });
    }

    public void bindPhoto(
            final DiscoverEndlessScrollObj scrollObj,
            final DiscoverEndlessScrollAdapter.PhotoViewHolder viewHolder,
            final DiscoverEndlessSelectionHandler selectionHandler,
            final Context context) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        // Cleared explicitly because the holder may be recycled, and photo cells must take a
        // single column.
        layoutParams.setFullSpan(false);
        AspectRatio aspectRatio = scrollObj.getmPhoto().getImageSize();
        String imageUrl = scrollObj.getmPhoto().getImageUrl();
        LinearLayout.LayoutParams imageLayoutParams;
        if (aspectRatio != null) {
            // Derives a size-specific url and a pixel width and height from the screen metrics and
            // the photo's aspect ratio.
            PhotoAspectUrl photoAspectUrl = new PhotoAspectUrl(mDisplayMetrics, aspectRatio, scrollObj.getmPhoto().getImageUrl(), 2);
            imageUrl = photoAspectUrl.imageUrl;
            imageLayoutParams = new LinearLayout.LayoutParams(Math.round(photoAspectUrl.photoLayoutWidth), Math.round(photoAspectUrl.photoHeight));
        }
        else {
            // Without an aspect ratio the original url is used, and the image fills the width and
            // wraps its height.
            imageLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

        }
        // The image is reloaded only when the url differs from the one the view last loaded, so
        // rebinding the same photo does not fetch it again.
        if (!imageUrl.equals(viewHolder.mImageView.mCurrentUrl)) {
            setPhotoViewImage(viewHolder.mImageView, imageUrl, false, context);
            viewHolder.mImageView.mCurrentUrl = imageUrl;
        }
        // Layout params are set on every bind because a recycled view may still carry another
        // photo's size.
        viewHolder.mImageView.setLayoutParams(imageLayoutParams);
        viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trending cells go to didSelectTrendingPhoto, and cells of every other type go to
                // didSelectRecentPhoto.
                if (scrollObj.getType() == DiscoverEndlessScrollType.trending) {
                    selectionHandler.didSelectTrendingPhoto(scrollObj.getmPhoto());
                }
                else
                {
                    selectionHandler.didSelectRecentPhoto(scrollObj.getmPhoto());
                }
            }
        });

    }

    public void bindUsers(
            User[] users,
            final DiscoverEndlessScrollAdapter.FeaturedUserViewHolder viewHolder,
            final DiscoverEndlessSelectionHandler selectionHandler,
            Context context) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);

        // A new adapter over the given array is made on each bind, replacing the one the recycled
        // holder had.
        viewHolder.mAdapter = new FeaturedUserAdapter(users, selectionHandler, context);
        // Offsets are in raw pixels, so the gap is 2px on each side whatever the screen density.
        // A recycled holder keeps the decoration of its first bind, so only that bind adds one.
        if (viewHolder.mRecyclerView.getAdapter() == null)
        viewHolder.mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 2;
                outRect.right = 2;
            }
        });
        viewHolder.mRecyclerView.setAdapter(viewHolder.mAdapter);
        // Requests a smooth scroll to users.length, one past the last index.
        viewHolder.mRecyclerView.smoothScrollToPosition(users.length);

    }

    public void bindTasks(
            Task tasks[],
            final DiscoverEndlessScrollAdapter.FeaturedTaskViewHolder viewHolder,
            final DiscoverEndlessSelectionHandler selectionHandler,
            Context context) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
        // Only the first bind of a holder, before its row has an adapter, adds the decoration.
        boolean firstBind = viewHolder.mRecyclerView.getAdapter() == null;
        viewHolder.mAdapter = new FeaturedTaskAdapter(tasks, mDisplayMetrics, selectionHandler, context);
        viewHolder.mRecyclerView.setAdapter(viewHolder.mAdapter);
        viewHolder.mRecyclerView.smoothScrollToPosition(tasks.length);
        if (firstBind)
        viewHolder.mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 2;
                outRect.right = 2;
            }
        });
    }

    /**
     * Passes the display metrics and the handler through to FeaturedPhotoAdapter; the decoration
     * check runs before setAdapter so that it still sees a first bind.
     */
    public void bindFeaturedPhotos(
            ArrayList<Photo> photos,
            final DiscoverEndlessScrollAdapter.FeaturedPhotoViewHolder viewHolder,
            final DiscoverEndlessSelectionHandler selectionHandler,
            Context context) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
        // Only the first bind of a holder, before its row has an adapter, adds the decoration.
        if (viewHolder.mRecyclerView.getAdapter() == null)
        viewHolder.mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 2;
                outRect.right = 2;
            }
        });
        viewHolder.mAdapter = new FeaturedPhotoAdapter(photos, mDisplayMetrics, selectionHandler, context);
        viewHolder.mRecyclerView.setAdapter(viewHolder.mAdapter);
        viewHolder.mRecyclerView.smoothScrollToPosition(photos.size());
    }
}
