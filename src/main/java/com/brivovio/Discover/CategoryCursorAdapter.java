/*
 * Shows category rows from a database cursor in a RecyclerView, with an optional header row at
 * position 0 that carries a search box and four shortcut buttons. The adapter picks the view type,
 * inflates the matching layout, and hands all binding to one DiscoverCategoryCellViewModel. A tap
 * on a category row rebuilds a Category from the shared cursor and passes it to the selection
 * handler. Header taps and searches go through the listeners the view model attaches. The handler
 * object must also implement SearchUpdater, because the constructor casts it.
 */
package com.brivovio.Discover;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovio.Models.Category;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.CursorRecyclerViewAdapter;

public class CategoryCursorAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {

    /**
     * One binder with no state of its own, reused for every category row and header.
     */
    private DiscoverCategoryCellViewModel mViewModel = new DiscoverCategoryCellViewModel();
    private DiscoverCategorySelectionHandler mSelectionHandler;
    private SearchUpdater mSearchUpdater;
    /**
     * View-type codes returned by getItemViewType; HEADER is produced only when the adapter was
     * built with a header.
     */
    private static final Integer HEADER = 1;
    private static final Integer CATEGORY = 2;
    private Boolean mHasHeader;

    public CategoryCursorAdapter(Boolean hasHeader,
                                 Context context,
                                 Cursor cursor,
                                 DiscoverCategorySelectionHandler selectionHandler) {

        super(context, cursor, "category_id");

        // Turns off the base adapter's load-more flag for this list.
        this.canLoadMore = false;
        this.mSelectionHandler = selectionHandler;
        // Throws ClassCastException if the handler does not also implement SearchUpdater; the
        // fragment passes itself, and it implements both.
        this.mSearchUpdater = (SearchUpdater) selectionHandler;
        this.mHasHeader = hasHeader;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 gives HEADER and every other position gives CATEGORY; without
        // one, every position gives CATEGORY. Example with hasHeader true: 0 gives 1, 1 gives 2.
        return position == 0 && mHasHeader ? HEADER : CATEGORY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Re-checking mHasHeader means an adapter built without a header never inflates the header
        // layout, even if it is handed the HEADER code.
        if (viewType == HEADER && mHasHeader) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_header_view_cell, parent, false);
            viewHolder = new HeaderViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_listing_cell, parent, false);
            viewHolder = new CategoryViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int pos) {

        // This is an exact class comparison, so any holder that is not precisely a
        // CategoryViewHolder is cast and bound as a header.
        if (viewHolder.getClass() == CategoryViewHolder.class) {
            mViewModel.bindCategory((CategoryViewHolder) viewHolder, cursor);
        } else {
            mViewModel.bindHeader((HeaderViewHolder) viewHolder, mSelectionHandler, mSearchUpdater);
        }
    }

    /**
     * Holder for one category name; the whole row view is the click target.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mNameTextView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mNameTextView = (TextView) itemView.findViewById(R.id.categoryNameTextView);
        }

        @Override
        public void onClick(View view) {
            // Moves the adapter's shared cursor to this holder's adapter position and reads the
            // Category from that row, which leaves the cursor positioned there afterward.
            mCursor.moveToPosition(getAdapterPosition());
            Category category = new Category(mCursor);
            mSelectionHandler.categoryWasSelected(category);
        }
    }

    /**
     * Holds the header's search box and four buttons, each with a surrounding container; the view
     * model gives a button and its container the same click listener.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public EditText mSearchBox;
        public ImageButton mDoOfTheDayButton;
        public ImageButton mDiscoverButton;
        public ImageButton mFeaturedButton;
        public ImageButton mTrendingButton;
        public RelativeLayout mDodContainer;
        public RelativeLayout mDiscoverContainer;
        public RelativeLayout mFeaturedContainer;
        public RelativeLayout mTrendingContainer;

        public HeaderViewHolder(View v) {
            super(v);

            this.mDiscoverButton = (ImageButton) v.findViewById(R.id.discoverButton);
            this.mDoOfTheDayButton = (ImageButton) v.findViewById(R.id.doOfTheDayButton);
            this.mTrendingButton = (ImageButton) v.findViewById(R.id.trendingButton);
            this.mFeaturedButton = (ImageButton) v.findViewById(R.id.featuredButton);
            this.mSearchBox = (EditText) v.findViewById(R.id.searchBarEditTextView);
            this.mDodContainer = (RelativeLayout) v.findViewById(R.id.dodButtonContainer);
            this.mFeaturedContainer = (RelativeLayout) v.findViewById(R.id.featuredButtonContainer);
            this.mTrendingContainer = (RelativeLayout) v.findViewById(R.id.trendingButtonContainer);
            this.mDiscoverContainer = (RelativeLayout) v.findViewById(R.id.discoverButtonContainer);
        }
    }
}
