/*
 * Feeds the Discover screen's staggered grid from one list of DiscoverEndlessScrollObj entries,
 * each of which becomes one cell. getItemViewType maps an entry's type to an int view type, and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder then passes the
 * entry's data to a DiscoverEndlessViewModel, together with the selection handler that receives
 * taps. setDiscoverEndlessScrollObjs replaces the list wholesale, and insertRecentPhotosPage grows
 * it, expecting a loading cell at the end. Both notify the RecyclerView, so they belong on the UI
 * thread.
 */
package com.brivovio.Discover.EndlessScroll;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivovio.MainFeed.ODTImageView;
import com.brivovio.Models.DiscoverEndlessScrollObj;
import com.brivovio.Models.Photo;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.LoadingCellViewHolder;

import java.util.ArrayList;

public class DiscoverEndlessScrollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View-type ids returned by getItemViewType and compared in onCreateViewHolder; they only need
     * to differ from one another. Trending and recent photo entries share PHOTO_CELL.
     */
    private static int DOD_CELL_ID = 1;
    private static int FEATURED_USER_CELL_ID = 2;
    private static int PHOTO_CELL = 3;
    private static int FEATURED_TASK = 4;
    private static int FEATURED_PHOTOS = 5;
    private static int LOADER_CELL = 6;

    private Context mContext;
    /**
     * Does the per-cell binding; built from the display metrics passed to the constructor.
     */
    private DiscoverEndlessViewModel mViewModel;
    /**
     * Receives every tap forwarded from bound cells; the Discover fragment passes itself here.
     */
    private DiscoverEndlessSelectionHandler selectionHandler;

    /**
     * Backing list of cells; its order is the on-screen order, and getItemCount reports its size.
     */
    private ArrayList<DiscoverEndlessScrollObj> discoverEndlessScrollObjs = new ArrayList<>();

    public DiscoverEndlessScrollAdapter(DisplayMetrics metrics, DiscoverEndlessSelectionHandler selectionHandler, Context context)
    {
        mContext = context;
        this.selectionHandler = selectionHandler;
        mViewModel = new DiscoverEndlessViewModel(metrics);
    }

    public ArrayList<DiscoverEndlessScrollObj> getDiscoverEndlessScrollObjs()
    {
        return this.discoverEndlessScrollObjs;
    }

    /**
     * Adopts the caller's list itself rather than a copy, so later inserts from
     * insertRecentPhotosPage change that same list. notifyDataSetChanged then rebinds every cell.
     */
    public void setDiscoverEndlessScrollObjs(ArrayList<DiscoverEndlessScrollObj> discoverEndlessScrollObjs, int pageNumber)
    {
        if (pageNumber == 1)
        {
            this.discoverEndlessScrollObjs = new ArrayList<>();
        }

        this.discoverEndlessScrollObjs = discoverEndlessScrollObjs;
        notifyDataSetChanged();
    }

    public void insertRecentPhotosPage(ArrayList<Photo> photos)
    {
        // Precondition: the list is not empty and its last entry is the loading cell; on an empty
        // list this index is -1 and the add below throws IndexOutOfBoundsException. Example: ten
        // content cells plus the loader at index 10 give originalLength 10.
        int originalLength = discoverEndlessScrollObjs.size() - 1;
        // new photos go in front of the trailing loading cell, so the range starts at its index
        for (Photo photo : photos)
        {
            // Inserting at size()-1 each time keeps the loader last and the photos in their given
            // order: three photos land at 10, 11 and 12 and push the loader to 13. Each entry is
            // built with false as its second argument.
            discoverEndlessScrollObjs.add(discoverEndlessScrollObjs.size() - 1, new DiscoverEndlessScrollObj(photo, false));
        }
        // Notifies only the new range, here (10, 3), so existing cells are not rebound.
        notifyItemRangeInserted(originalLength, photos.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;
        if (viewType == DOD_CELL_ID)
        {
            // Each branch inflates with attachToRoot false because RecyclerView attaches the item
            // view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_cell_dod, parent, false);
            holder = new DODViewHolder(view);
        }
        else if (viewType == FEATURED_USER_CELL_ID)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_user_view_pager_cell, parent, false);
            holder = new FeaturedUserViewHolder(view);
        }
        else if (viewType == PHOTO_CELL)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_trending_photo_cell, parent, false);
            holder = new PhotoViewHolder(view);
        }
        else if (viewType == FEATURED_TASK)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_task_side_scroll_cell, parent, false);
            holder = new FeaturedTaskViewHolder(view);
        }
        else if (viewType == FEATURED_PHOTOS)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_photo_side_scroll_cell, parent, false);
            holder = new FeaturedPhotoViewHolder(view);
        }
        else if (viewType == LOADER_CELL)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view_cell, parent, false);
            holder = new LoadingCellViewHolder(itemView);
        }
        else /* default */
        {
            // An unknown view type falls back to a loading cell rather than failing.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view_cell, parent, false);
            holder = new LoadingCellViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Dispatches on the holder's class, which follows from the view type getItemViewType chose
        // for the same position.
        if (holder instanceof DODViewHolder)
        {
            DODViewHolder dodViewHolder = (DODViewHolder) holder;
            // The listener is set again on each bind, replacing the previous one; the tap goes
            // straight to selectedDOD on the handler.
            dodViewHolder.mDoButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectionHandler.selectedDOD();
                }
            });
            mViewModel.bindDOD(discoverEndlessScrollObjs.get(position).getmTask(), dodViewHolder, selectionHandler, mContext);
        }
        else if (holder instanceof FeaturedUserViewHolder)
        {
            mViewModel.bindUsers(discoverEndlessScrollObjs.get(position).getmUsers(), (FeaturedUserViewHolder) holder, selectionHandler, mContext);
        }
        else if (holder instanceof PhotoViewHolder)
        {
            // The photo branch passes the whole entry rather than one of its fields; trending and
            // recent entries both reach this branch.
            mViewModel.bindPhoto(discoverEndlessScrollObjs.get(position), (PhotoViewHolder) holder, selectionHandler, mContext);
        }
        else if (holder instanceof FeaturedTaskViewHolder)
        {
            mViewModel.bindTasks(discoverEndlessScrollObjs.get(position).getmTasks(), (FeaturedTaskViewHolder) holder, selectionHandler, mContext);
        }
        else if (holder instanceof FeaturedPhotoViewHolder)
        {
            mViewModel.bindFeaturedPhotos(discoverEndlessScrollObjs.get(position).getmFeaturedPhotos(), (FeaturedPhotoViewHolder) holder, selectionHandler, mContext);
        }
        else if (holder instanceof LoadingCellViewHolder)
        {
            // The cast assumes the RecyclerView uses a StaggeredGridLayoutManager and throws
            // ClassCastException otherwise; full span stretches the loader across all columns
            // instead of one.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }

    @Override
    public int getItemCount()
    {
        return discoverEndlessScrollObjs.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        DiscoverEndlessScrollObj discoverEndlessScrollObj = discoverEndlessScrollObjs.get(position);
        int id;
        switch (discoverEndlessScrollObj.getType())
        {
            case dod:
                id = DOD_CELL_ID;
                break;
            case user:
                id = FEATURED_USER_CELL_ID;
                break;
            case trending:
                id = PHOTO_CELL;
                break;
            case tasks:
                id = FEATURED_TASK;
                break;
            case featuredPhoto:
                id = FEATURED_PHOTOS;
                break;
            case recentPhotos:
                id = PHOTO_CELL;
                break;
            case loading:
                id = LOADER_CELL;
                break;
            // Any type not listed is drawn as a photo cell.
            default:
                id = PHOTO_CELL;
        }
        return id;
    }

    /**
     * Holds the description text, the button wired in onBindViewHolder and the search view of the
     * DOD cell.
     */
    public class DODViewHolder extends RecyclerView.ViewHolder
    {
        TextView mTaskDescription;
        Button mDoButton;
        SearchView mSearchView;

        public DODViewHolder(View view)
        {
            super(view);
            mTaskDescription = (TextView) view.findViewById(R.id.taskOverViewDescriptionTextView);
            mDoButton = (Button) view.findViewById(R.id.taskOverViewDoButton);
            mSearchView = (SearchView) view.findViewById(R.id.discoverEndlessSearchBarEditTextView);
        }
    }

    /**
     * Inner, not static, because its constructor reads the adapter's mContext; the same holds for
     * the other two horizontal-list holders. The constructor leaves mAdapter null.
     */
    public class FeaturedUserViewHolder extends RecyclerView.ViewHolder
    {
        public RecyclerView mRecyclerView;
        public FeaturedUserAdapter mAdapter;

        public FeaturedUserViewHolder(View view)
        {
            super(view);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.featuredUserHorizontalRecyclerView);
            // Each nested horizontal list gets its own SmoothScrollLayoutManager; the float
            // argument differs per holder (10000f, 8000f and 9500f).
            mRecyclerView.setLayoutManager(new SmoothScrollLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false, 10000f));
        }
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder
    {
        ODTImageView mImageView;

        public PhotoViewHolder(View view)
        {
            super(view);
            mImageView = (ODTImageView) view.findViewById(R.id.endlessScrollPhotoImageView);
        }
    }

    public class FeaturedTaskViewHolder extends RecyclerView.ViewHolder
    {
        public RecyclerView mRecyclerView;
        public FeaturedTaskAdapter mAdapter;

        public FeaturedTaskViewHolder(View view)
        {
            super(view);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.endlessScrollTaskRecyclerView);
            mRecyclerView.setLayoutManager(new SmoothScrollLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false, 8000f));
        }
    }

    public class FeaturedPhotoViewHolder extends RecyclerView.ViewHolder
    {
        public RecyclerView mRecyclerView;
        public FeaturedPhotoAdapter mAdapter;

        public FeaturedPhotoViewHolder(View view)
        {
            super(view);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.endlessScrollFeaturedPhotoRecyclerView);
            mRecyclerView.setLayoutManager(new SmoothScrollLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false, 9500f));
        }
    }
}
