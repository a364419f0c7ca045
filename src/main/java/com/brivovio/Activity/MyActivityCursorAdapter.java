/*
 * Adapts activity rows from a database cursor to RecyclerView cells, with one extra loading cell
 * after the last row. Binding is delegated to MyActivityCellViewModel. A click on an activity cell
 * reads its row back from the adapter's cursor and routes it to the MyActivitySelectionHandler by
 * event action and subject type. The loading cell hides itself once canLoadMore has been cleared.
 */
package com.brivovio.Activity;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.Models.Event;
import com.brivovio.Models.Photo;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.CursorRecyclerViewAdapter;
import com.brivovio.RecyclerViewUtilities.LoadingCellViewHolder;

public class MyActivityCursorAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {
	private static final int ACTIVITY_CELL_ID = 1;
	private MyActivitySelectionHandler mSelectionHandler;
	MyActivityCellViewModel mViewModel;

	public MyActivityCursorAdapter(Context context, Cursor cursor, MyActivitySelectionHandler selectionHandler) {
		super(context, cursor, "photo_id");
		mSelectionHandler = selectionHandler;
		mViewModel = new MyActivityCellViewModel(selectionHandler);
	}

	@Override
	public int getItemViewType(int position) {
		// The position equal to the row count, one past the last row, is the loading cell. With 20
		// rows, positions 0 to 19 are activity cells and position 20 is the loading cell.
		return (position == (mCursor.getCount())) ? AppConstants.LOADING_VIEW_TYPER_ID : ACTIVITY_CELL_ID;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;

		if (viewType == ACTIVITY_CELL_ID) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_activity_item_cell, parent, false);
			viewHolder = new ViewHolder(itemView);
		} else {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view_cell, parent, false);
			viewHolder = new LoadingCellViewHolder(itemView);
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
		if (viewHolder instanceof ViewHolder){
			mViewModel.bindCursorToViewHolder((ViewHolder)viewHolder, cursor, mContext);
		}else if (viewHolder instanceof LoadingCellViewHolder && !canLoadMore){
			viewHolder.itemView.setVisibility(View.GONE);
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public RoundedImageView mAvatarImageView;
		public ImageView mEventPhotoImageView;
		public TextView mEventMessageTextView;
		public TextView mEventTimeAgoTextView;


		public ViewHolder(View view) {
			super(view);
			view.setOnClickListener(this);

			mAvatarImageView = (RoundedImageView) view.findViewById(R.id.myActivityUserAvatarImageView);
			mEventPhotoImageView = (ImageView) view.findViewById(R.id.myActivityEventPhotoImageView);
			mEventMessageTextView = (TextView) view.findViewById(R.id.myActivityMessageTextView);
			mEventTimeAgoTextView = (TextView) view.findViewById(R.id.myActivityTimeAgoTextView);
		}

		@Override
		public void onClick(View v) {
			// Moves the adapter's shared cursor to the clicked row, since the holder keeps no
			// model of its own.
			mCursor.moveToPosition(getAdapterPosition());
			Event event = new Event(mCursor);
			User user = new User(mCursor);
			new Task(mCursor);
			Photo photo = new Photo(mCursor);

			// Comments and mentions both open the related photo, a follow opens the user, and
			// liked or trended photos open the photo. Any other pair does nothing on click.
			if (event.getAction().equals("liked") && event.getSubjectType().equals("photo")){
				mSelectionHandler.didSelectPhoto(photo);
			}else if (event.getAction().equals("created") && event.getSubjectType().equals("comment")){
				mSelectionHandler.didSelectComment(photo);
			}else if (event.getAction().equals("followed") && event.getSubjectType().equals("user")){
				mSelectionHandler.didSelectUser(user);
			}else if (event.getAction().equals("created") && event.getSubjectType().equals("mention")){
				mSelectionHandler.didSelectComment(photo);
			}else if (event.getAction().equals("trended") && event.getSubjectType().equals("photo")){
				mSelectionHandler.didSelectPhoto(photo);
			}
		}
	}
}
