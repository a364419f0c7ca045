/*
 * Adapts a cursor of feed photos to a RecyclerView, showing one photo row per cursor row and
 * treating the position just past the last row as a loading row. The view type decides which
 * layout is inflated; photo rows are handed to the shared cell view model for binding, while
 * loading rows are left as inflated. The nested ViewHolder looks up every child view of a photo
 * row once, when the row is created.
 */
package com.brivovio.MainFeed;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.CursorRecyclerViewAdapter;
import com.brivovio.RecyclerViewUtilities.LoadingCellViewHolder;

public class MainPhotoFeedCursorAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {

    MainPhotoFeedCellViewModel mViewModel;

    /**
     * Needs only to differ from AppConstants.LOADING_VIEW_TYPER_ID; onCreateViewHolder treats any
     * other type as the loading row.
     */
    private static final int PHOTO_CELL_ID = 1;

    public MainPhotoFeedCursorAdapter(Context context, Cursor cursor, DisplayMetrics displayMetrics, MainPhotoFeedSelectionHandler selectionHandler) {
        // The base adapter is given the column name "photo_id".
        super(context, cursor, "photo_id");
        // One view model serves every row, so its selection handler and metrics are shared across
        // rows.
        mViewModel = new MainPhotoFeedCellViewModel(context, displayMetrics, selectionHandler);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;
        RecyclerView.ViewHolder holder;

        if (viewType == PHOTO_CELL_ID){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_photo_feed_photo_cell, parent, false);
            holder = new ViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view_cell, parent, false);
            holder = new LoadingCellViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the row count is the loading row: with 20 rows, positions 0 to 19
        // are photos and 20 is loading.
        return position == this.mCursor.getCount() ? AppConstants.LOADING_VIEW_TYPER_ID : PHOTO_CELL_ID;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
        // Loading holders are skipped, so nothing is bound to them.
        if (viewHolder instanceof ViewHolder) {
            mViewModel.bindCursorToViewHolder((ViewHolder) viewHolder, cursor, mContext, position);
        }
    }


    /**
     * Holds every child view of a photo row, found once in the constructor so binding does not
     * repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        //task
        public Button mTaskButton;
        //Photo
        public ODTImageView mPhotoImageView;
        public TextView mCaptionTextView;
        public TextView mLikesTextView;
        //User
        public RoundedImageView mUserImageView;
        public TextView mUsernameTextView;
        //Action Buttons
        public TextView mTimeAgoTextView;
        public TextView mCommentButton;
        public ImageButton mLikeButton;
        public ImageButton mAddCommentButton;
        public ImageButton mActionButton;
        //Animation
        public ImageView mOkHandImageView;
        //Borders
        public View mTaskBottomBorder;
        public View mCaptionBottomBorder;
        public View mLikesBottomBorder;

        public ViewHolder(View view) {
            super(view);

            mTaskButton = (Button)itemView.findViewById(R.id.mainPhotoFeedTaskButton);
            // The layout must use ODTImageView here, since bindImage reads and writes its
            // mCurrentUrl.
            mPhotoImageView = (ODTImageView)itemView.findViewById(R.id.mainPhotoFeedPhotoImageView);
            mCaptionTextView = (TextView)itemView.findViewById(R.id.mainPhotoFeedCaptionTextView);
            mLikesTextView = (TextView)itemView.findViewById(R.id.mainPhotoFeedLikesTextView);
            mUserImageView = (RoundedImageView)itemView.findViewById(R.id.mainPhotoFeedUserImageView);
            mUsernameTextView = (TextView)itemView.findViewById(R.id.mainPhotoFeedUsernameTextView);
            mTimeAgoTextView = (TextView)itemView.findViewById(R.id.mainPhotoFeedTimeAgoTextView);
            // Cast to Button but stored as a TextView, which Button extends; only TextView methods
            // are used on it when binding.
            mCommentButton = (Button)itemView.findViewById(R.id.mainPhotoFeedCommentButton);
            mLikeButton = (ImageButton)itemView.findViewById(R.id.mainPhotoFeedLikeButton);
            mAddCommentButton = (ImageButton)itemView.findViewById(R.id.mainPhotoFeedAddCommentButton);
            mActionButton = (ImageButton)itemView.findViewById(R.id.mainPhotoFeedActionButton);
            mOkHandImageView = (ImageView)itemView.findViewById(R.id.mainPhotoFeedOkHand);
            mTaskBottomBorder = itemView.findViewById(R.id.mainPhotoFeedTaskBorder);
            mCaptionBottomBorder = itemView.findViewById(R.id.mainPhotoFeedCaptionBorder);
            mLikesBottomBorder = itemView.findViewById(R.id.mainPhotoFeedLikesBorder);

        }
    }
}
