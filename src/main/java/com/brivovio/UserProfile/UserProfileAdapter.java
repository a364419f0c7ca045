/*
 * Feeds a two-column staggered grid with a user's profile: a full-width header row at position 0,
 * one photo cell per cursor row, and an optional full-width loading cell at the end. The header is
 * bound by UserProfileHeaderCellViewModel from the current user, and photo cells by
 * PhotoCellViewModel from the current cursor row; both get the status manager for callbacks.
 * Because of the header, adapter positions run one ahead of cursor rows. The loading cell exists
 * only while the base class's canLoadMore flag is set, and setmUser swaps the header user and
 * refreshes row 0.
 */
package com.brivovio.UserProfile;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.Models.User;
import com.brivovio.PhotoListing.PhotoCellViewModel;
import com.brivovio.PhotoListing.PhotoViewHolder;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.CursorRecyclerViewAdapter;
import com.brivovio.RecyclerViewUtilities.LoadingCellViewHolder;

public class UserProfileAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {

    /**
     * View type ids must stay distinct from AppConstants.LOADING_VIEW_TYPER_ID, since
     * onCreateViewHolder sends every other value to the loading cell.
     */
    private static final int HEADER = 1;
    private static final int PHOTO = 2;

    private User mUser;
    private UserProfileHeaderCellViewModel mHeaderViewModel = new UserProfileHeaderCellViewModel();
    private PhotoCellViewModel mPhotoCellViewModel;
    private Context mContext;
    private UserProfileStatusManager mUserProfileManager;



    public UserProfileAdapter(Context context, Cursor cursor, User user, UserProfileStatusManager userManager, DisplayMetrics displayMetrics) {
        // Hands the base cursor adapter its cursor and the "photo_id" column name.
        super(context, cursor, "photo_id");
        setmUser(user);
        mUserProfileManager = userManager;
        mContext = context;
        mPhotoCellViewModel = new PhotoCellViewModel(displayMetrics);
    }


    public void setmUser(User mUser){
        this.mUser = mUser;
        try {
            // new Handler() binds to the calling thread's Looper and throws if that thread has
            // none; the post defers the header refresh to a later pass of that loop.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(0);
                }
            });

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            View profileHeader = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_profile_header_cell, parent, false);
            return new UserHeaderViewHolder(profileHeader);
        } else if (viewType == PHOTO) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.photo_grid_image_view_cell, parent, false);
            return new PhotoViewHolder(itemView);
        } else{
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view_cell,parent,false);
            return new LoadingCellViewHolder(itemView);
        }
    }



    @Override
    public int getItemCount() {
         // Counts the header, every cursor row and the loading cell when more pages can load: 10
         // rows with canLoadMore gives 12, and without it 11. An invalid or empty cursor
         // (moveToPosition(0) fails) leaves only the header, so the count is 1.
         return (mDataValid && mCursor != null && mCursor.moveToPosition(0)) ?
                (canLoadMore) ? mCursor.getCount() + 2 : mCursor.getCount() + 1 : 1;
    }


    @Override
    protected void handleOnBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The header row binds without moving the cursor.
        if(position == 0){
            onBindViewHolder(viewHolder,mCursor,position);
        }else{
            // Shifts past the header so the cursor lands on the matching row: adapter position 3
            // reads cursor row 2.
            position--;
            if (!mDataValid) {
                throw new IllegalStateException("this should only be called when the cursor is valid");
            }
            if (!mCursor.moveToPosition(position) &&
                    position != mLoaderPosition && mLoaderPosition != 0) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }

            onBindViewHolder(viewHolder, mCursor, position);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Without a cursor only the header row exists. With 10 photos, 0 is the header, 1 to 10
        // are photos and 11 is the loading cell.
        return mCursor != null && (position == mCursor.getCount()+1) && canLoadMore ? AppConstants.LOADING_VIEW_TYPER_ID : (position == 0) ? HEADER:PHOTO;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
        if(viewHolder instanceof UserHeaderViewHolder) {
            // The header and loading cells span both grid columns; the cast requires the
            // RecyclerView to use a StaggeredGridLayoutManager.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            mHeaderViewModel.bindUser((UserHeaderViewHolder) viewHolder,mUser,mUserProfileManager,mContext);
        } else if (viewHolder instanceof PhotoViewHolder){
            // Reads the row that handleOnBindViewHolder already moved the cursor to.
            mPhotoCellViewModel.bindPhotoToViewHolder(mContext,viewHolder,cursor,mUserProfileManager);
        }else{
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }
}
