/*
 * Supplies the comment list to a RecyclerView. Each row inflates comment_cell, its holder looks up
 * the row's views once, and filling them is handed to a single CommentsCellViewModel. The list is
 * public and is replaced or changed by its owner, which must then send the matching notify call.
 * The context must implement CommentsClickListener, because binding casts it to that type.
 */
package com.brivovio.Comments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.brivovio.Models.Comment;
import com.brivovio.R;

import java.util.ArrayList;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Public so the owner can replace or edit it; getItemCount and binding read it directly.
     */
    public ArrayList<Comment> mComments = new ArrayList<>();
    /**
     * One view model serves every row, so its isSwiping field is shared by all rows.
     */
    private CommentsCellViewModel mViewModel = new CommentsCellViewModel();

    public CommentsAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_cell, parent, false);
        return new CommentsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Throws ClassCastException at bind time if the context does not implement
        // CommentsClickListener.
        mViewModel.bindCommentToViewHolder(viewHolder, mComments.get(position), (CommentsClickListener)mContext, mContext);
    }

    @Override
    public int getItemCount() {
        return mComments.size();
    }

    /**
     * View lookups happen once per inflated row and are reused on every rebind of that holder.
     */
    public class CommentsViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView mUserAvatarImageView;
        public TextView mCommentTextView;
        public TextView mUsernameTextView;
        public TextView mTimeAgoTextView;
        public SwipeLayout mSwipeLayout;
        public LinearLayout mDeleteLayout;
        public LinearLayout mSurfaceLayout;

        public CommentsViewHolder(View itemView) {
            super(itemView);
            mUserAvatarImageView = (RoundedImageView) itemView.findViewById(R.id.commentUserAvatarImageView);
            mCommentTextView = (TextView) itemView.findViewById(R.id.commentTextView);
            mUsernameTextView = (TextView) itemView.findViewById(R.id.commentUsernameTextView);
            mTimeAgoTextView = (TextView) itemView.findViewById(R.id.commentTimeAgoTextView);
            mSwipeLayout = (SwipeLayout) itemView.findViewById(R.id.commentSwipeLayout);
            mDeleteLayout = (LinearLayout) itemView.findViewById(R.id.commentDeleteLayout);
            mSurfaceLayout = (LinearLayout) itemView.findViewById(R.id.commentSurfaceLayout);
        }
    }
}
