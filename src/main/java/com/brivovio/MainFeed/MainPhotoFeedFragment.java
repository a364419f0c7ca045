/*
 * Shows a vertically scrolling list of photos read from the local database through a cursor, and
 * turns row taps into screen changes, presenter calls or popup menus. The presenter fetches pages
 * from the server and stores them. After each response, like, delete or update broadcast, the
 * fragment reruns its query and swaps the adapter's cursor on the UI thread. With no arguments it
 * is the main feed: it fetches at creation, allows swipe refresh and pages in more at the bottom.
 * With arguments it shows the given query, scrolls to a chosen photo and does not page or refresh.
 */
package com.brivovio.MainFeed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brivovio.AppPageViewer.ODTActivity;
import com.brivovio.Comments.CommentsActivity;
import com.brivovio.Database.AppDAO;
import com.brivovio.Database.QueryStringBuilder;
import com.brivovio.Models.Photo;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;
import com.brivovio.PhotoListing.PhotoLinearListActivity;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.MainPhotoFeedItemDecoration;
import com.brivovio.RecyclerViewUtilities.OnVerticalScrollListener;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.TaskOverview.TaskOverviewActivity;
import com.brivovio.Tasks.PhotoPostingManager;
import com.brivovio.UserProfile.UserProfileActivity;

import java.util.ArrayList;

public class MainPhotoFeedFragment
extends Fragment
implements MainPhotoFeedDisplayHandler, MainPhotoFeedSelectionHandler,PhotoPostingManager
{
    /**
     * Any local broadcast with this action, or with "photoWasPublished", makes the list requery
     * the database and swap in the new cursor.
     */
    public static String BROADCAST_INTENT_CONTENT_WAS_UPDATED = "contentWasUpdated";
    /**
     * Sent by deletePhotoAtPosition, with the removed row's position stored under the key below.
     */
    public static String BROADCAST_INTENT_CONTENT_WAS_DELETED = "detailViewDidUpdatContent";
    public static String BROADCAST_INTENT_DELETED_ITEM_POSITION = "deletedItemPosition";
    /**
     * Request code passed with the storage permission request; the presenter only acts on
     * permission results that carry this code.
     */
    public static int WRITE_EXTERNAL_REQUEST = 1;

    /**
     * Kept so the presenter can scroll the list through scrollLayoutToPosition, for example to the
     * photo picked on a listing screen.
     */
    private ODTLinearLayoutManger mLayoutManager;
    private MainPhotoFeedPresenter mPresenter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MainPhotoFeedCursorAdapter mCursorAdapter;
    /**
     * Set once in onCreateView, either from the arguments or built from the main user id, and
     * rerun by every reload.
     */
    private String mPhotoQueryString;
    /**
     * Photo whose action menu was opened last, kept so that a storage permission grant can go on
     * to download it.
     */
    private Photo mActionButtonPhoto;
    /**
     * Set when a bottom-scroll page request starts and cleared in photosReturned, which also runs
     * on failure, so only one paging request is in flight.
     */
    private boolean loading = false;
    /**
     * Becomes false when arguments are present, which turns off paging, swipe refresh and the
     * adapter's load-more state.
     */
    private Boolean isMainPhotoFeed = true;
    /**
     * True only while the download-complete receiver is registered, so onPause unregisters it at
     * most once.
     */
    private Boolean didRegisterBroadcastRecievers = false;
    private MainFeedScrollObserver mScrollObserver;
    /**
     * Running sum of vertical scroll deltas reported to the observer; for example dy 30 and then
     * dy -10 report 30 and then 20.
     */
    private int mTotalScrolled = 0;

    public void setmScrollObserver(MainFeedScrollObserver observer){
        mScrollObserver = observer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_photo_feed, container, false);
        ((ODTActivity)getActivity()).registerAnalyticsView("A-Feed - Photo");
        // Must run before the arguments are read, because currentPage is written on the presenter
        // below.
        setUpPresenter();

        Bundle args = getArguments();

        if(args != null)
        {
            mPhotoQueryString = args.getString(PhotoLinearListActivity.QUERY_STRING_FOR_LISTING);
            // Bundle.getInt gives 0 when the key is absent, and 0 tells scrollViewToPhoto not to
            // scroll.
            mSelectedPhotoId = args.getInt(PhotoLinearListActivity.INTENT_SELECTED_PHOTO_ID);
            isMainPhotoFeed = false;
            // The arguments' "currentPage" value, or 1 if absent.
            mPresenter.currentPage = args.getInt("currentPage",1);
        }else
        {
            int userId = SharedPreferencesManager.getMainUserId(getContext());
            mPhotoQueryString = QueryStringBuilder.queryStringForPhotoFeedCursor(userId);
        }
        // Needs both mPhotoQueryString and the presenter's display metrics, so it must come after
        // the two steps above.
        setUpRecyclerView(rootView);

        // Runs after the adapter exists, since the update receiver calls into mCursorAdapter.
        registerForDataUpdateBroadcasts();

        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.mainPhotoFeedSwipeRefreshLayout);

        if(isMainPhotoFeed)
        {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh restarts at page 1, so the presenter stores the response through
                    // its first-page path; the spinner is stopped when the reload runs.
                    mPresenter.currentPage = 1;
                    mPresenter.getPhotoFeedAtPage(getContext());
                }
            });
        }else{
            // Listing screens show a fixed query and have nothing to refresh.
            mSwipeRefreshLayout.setEnabled(false);
        }

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // The presenter downloads mActionButtonPhoto if the grant succeeded and records the answer
        // in shared preferences either way.
        mPresenter.handlePermissionsResponse(requestCode,permissions,grantResults,mActionButtonPhoto, this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(didRegisterBroadcastRecievers)
        {
            // Only the download-complete receiver is registered with the activity; the local
            // receivers stay until onDestroyView.
            getActivity().unregisterReceiver(onComplete);
            didRegisterBroadcastRecievers = false;
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Removes the receiver for both local actions registered in onCreateView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPage",mPresenter.currentPage);
    }

    private void registerForDataUpdateBroadcasts(){
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(BROADCAST_INTENT_CONTENT_WAS_UPDATED));
        // Same receiver as above, so a published photo triggers the same forced reload as an
        // update.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("photoWasPublished"));
        // A system broadcast through the activity, used only to show a toast when a download
        // queued by the presenter finishes.
        getActivity().registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        didRegisterBroadcastRecievers = true;
    }

    /**
     * Photo to bring into view on a listing screen; 0 means none.
     */
    int mSelectedPhotoId = 0;
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Flags the adapter before requerying so the reload triggered by the broadcast is
            // treated as forced.
            mCursorAdapter.mForceRefresh = true;
            mUpdateAdapterCursorAdapter.run();
        }
    };

    private void setUpPresenter()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Screen size handed to the presenter, which uses it for precaching and for the layout
        // manager's extra space.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        mPresenter = new MainPhotoFeedPresenter(this,displayMetrics,getContext());
        // isMainPhotoFeed is not set from the arguments yet, so they are checked here.
        if(getArguments() == null)
        {
            // Only the main feed fetches at creation; the response comes back later through
            // photosReturned.
            mPresenter.getPhotoFeedAtPage(getContext());
        }
    }

    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            Toast.makeText(getContext(), "File successfully downloaded!", Toast.LENGTH_LONG).show();
        }
    };

    private void setUpRecyclerView(View rootView)
    {
        mLayoutManager = new ODTLinearLayoutManger(getContext());
        // Lays out one extra screen height of rows beyond the visible area, for example 1920 px on
        // a 1920 px tall display.
        mLayoutManager.setExtraLayoutSpace(mPresenter.mDisplayMetrics.heightPixels);
        final RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.photoFeedRecyclerView);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addOnScrollListener(new OnVerticalScrollListener() {
            @Override
            public void onScrolledToBottom() {
                // Requests whatever page the presenter's currentPage holds, which the previous
                // response has already advanced. Only the main feed pages, one request at a time.
                if(isMainPhotoFeed && !loading)
                {
                    loading = true;
                    mPresenter.getPhotoFeedAtPage(getContext());
                }

                if(mScrollObserver != null){
                    // Reports getScrollY here, while the listener below reports the running total
                    // of deltas.
                    mScrollObserver.recyclerViewDidScroll(recyclerView.getScrollY());
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(mScrollObserver != null){
                    mTotalScrolled = mTotalScrolled + dy;
                    mScrollObserver.recyclerViewDidScroll(mTotalScrolled);
                }
            }
        });

        MainPhotoFeedItemDecoration itemDecoration = new MainPhotoFeedItemDecoration(
                15
        );
        recyclerView.addItemDecoration(itemDecoration);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Cursor photoCursor = getPhotoCursor();
        mCursorAdapter= new MainPhotoFeedCursorAdapter(getContext(),photoCursor,displayMetrics,this);
        // Only the main feed can load more; a reload that returns no rows later turns this off.
        mCursorAdapter.canLoadMore = isMainPhotoFeed;

        recyclerView.setAdapter(mCursorAdapter);

        // Walks the same cursor the adapter was just given, looking for mSelectedPhotoId.
        mPresenter.scrollViewToPhoto(photoCursor,mSelectedPhotoId);
    }

    private Cursor getPhotoCursor(){
        // Builds a new cursor on every call; each reload passes it to the adapter through
        // changeCursor.
        return AppDAO.getInstance().getCursorForQueryString(
                mPhotoQueryString,getContext());
    }

    @Override
    public void photosReturned(ArrayList<Photo> photos) {
        // Also reached on a failed request, with an empty list; the list argument is unused
        // because rows come from the database.
        loading = false;
        mUpdateAdapterCursorAdapter.run();
    }

    @Override
    public void photoSuccessfullyUpdated()
    {

    }

    @Override
    public void didToggleLike(int changedPosition) {
        // Position of the row whose like changed, set before the reload that shows it.
        mCursorAdapter.mPositionChanged = changedPosition;
        mUpdateAdapterCursorAdapter.run();
    }

    @Override
    public void didSelectTask(Task task) {
        final Intent taskOverViewIntent = new Intent(getActivity(),TaskOverviewActivity.class);
        taskOverViewIntent.putExtra(TaskOverviewActivity.INTENT_TASK,task);
        startActivity(taskOverViewIntent);
    }

    @Override
    public void didSelectComments(Photo photo, Boolean isKeyboardFocused) {
        Intent commentIntent = new Intent(getActivity(),CommentsActivity.class);
        commentIntent.putExtra("photo",photo);
        commentIntent.putExtra("shouldShowKeyboard",isKeyboardFocused);
        startActivityForResult(commentIntent,-1);
    }

    @Override
    public void didSelectLikeButton(Photo photo, int position)
    {
        // The presenter writes the new like state locally, sends the request and calls
        // didToggleLike without waiting for the server.
        mPresenter.togglePhotoLiked(photo,getContext(),position);
    }

    @Override
    public void didSelectUser(User user)
    {
        Intent intent = new Intent(getContext(), UserProfileActivity.class);
        intent.putExtra("user",user);
        startActivity(intent);
    }

    private Runnable mUpdateAdapterCursorAdapter = new Runnable() {
        @Override
        public void run()
        {
            final FragmentActivity rootActivity = MainPhotoFeedFragment.this.getActivity();
            // A detached fragment has no activity, so the reload is skipped.
            if(rootActivity != null)
            {
                // Queries on the calling thread, which may be a network callback thread; only the
                // view changes are posted to the UI thread.
                final Cursor cursor = getPhotoCursor();
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()){
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // An empty result, such as one returned past the last page, stops the
                        // adapter offering to load more.
                        if(cursor.getCount() == 0){
                            mCursorAdapter.canLoadMore = false;
                        }
                        mCursorAdapter.changeCursor(cursor);
                    }
                });
            }
        }
    };

    @Override
    public void scrollLayoutToPosition(int position) {
        mLayoutManager.scrollToPosition(position);
    }

    @Override
    public void didSelectActionButton(View anchor, final Photo photo, final int photoPosition)
    {
        // Stored for the permission flow, whose answer arrives later in
        // onRequestPermissionsResult.
        mActionButtonPhoto = photo;
        PopupMenu popupMenu = new PopupMenu(getContext(),anchor);
        //Inflating the Popup using xml file
        popupMenu.getMenuInflater().inflate(R.menu.menu_photo_actions, popupMenu.getMenu());

        // Titles are added after the menu resource's items; a click is routed by its title text,
        // so these strings must match the ones the presenter compares against.
        ArrayList<String> itemTitles = mPresenter.getActionTitlesForPhoto(photo,getContext());
        for(String title :itemTitles)
        {
            popupMenu.getMenu().add(title);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mPresenter.handleActionMenuItem(item.getTitle().toString(),photo,MainPhotoFeedFragment.this,
                        photoPosition);
                return true;
            }
        });

        popupMenu.show();
    }

    @Override
    public void photoSuccessfullyPosted(Photo photo) {
        // not using here
    }

    @Override
    public void postingWasNotSuccessful(String errorMessage) {

    }

    @Override
    public void successfullyFlaggedPhoto()
    {
        // Captured so the dialog can take its context from this fragment inside the posted
        // runnable.
        final Fragment selfFrag = this;
        FragmentActivity rootActivity = getActivity();
        if(rootActivity != null){
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // Built on the UI thread because this callback can arrive from a network
                    // response.
                    new AlertDialog.Builder(selfFrag.getContext())
                            .setTitle("Photo Flagged!")
                            .setMessage(getContext().getResources().getString(R.string.photo_flagged))
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //not much to do here
                                }
                            })
                            .show();
                }
            });
        }
    }

    @Override
    public void sharePhoto(Photo photo)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The share text is built from the photo's shortcode followed by a hashtag.
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "http://share.example/p/"+photo.getShortcode()+"\n #BRIVOVIO");
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, "SHARE THIS PHOTO!");
        startActivity(shareIntent);
    }

    @Override
    public void deletePhotoAtPosition(Photo photo, int position)
    {
        // The presenter has already removed the photo from the database; these flags tell the
        // adapter which row is going before the reload.
        mCursorAdapter.mIsDeleting = true;
        mCursorAdapter.deletePosition = position;
        mUpdateAdapterCursorAdapter.run();

        // Lets other screens showing the same list drop the row at the same position.
        Intent intent = new Intent(BROADCAST_INTENT_CONTENT_WAS_DELETED);
        intent.putExtra(BROADCAST_INTENT_DELETED_ITEM_POSITION,position);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

}
