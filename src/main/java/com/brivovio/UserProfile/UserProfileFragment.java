/*
 * Shows a user's profile, either the signed-in user's or another's, as a header above a two-column
 * photo grid, with swipe-to-refresh, paging at the bottom and a settings popup. onCreateView
 * creates the presenter first, resolves the user from the arguments, requests the user's info and
 * then builds the grid from a photo cursor the presenter supplies. The fragment passes itself to
 * the presenter, and results come back through the status and pagination callbacks; most adapter
 * changes are routed onto the UI thread. Local broadcasts about deleted or newly published photos
 * swap in a fresh cursor; the receivers live for the lifetime of the view.
 */
package com.brivovio.UserProfile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.AppPageViewer.ODTActivity;
import com.brivovio.Database.AppDAO;
import com.brivovio.Database.QueryStringBuilder;
import com.brivovio.MainFeed.MainPhotoFeedFragment;
import com.brivovio.Models.Photo;
import com.brivovio.Models.User;
import com.brivovio.Onboarding.OnboardingActivity;
import com.brivovio.PhotoListing.ListSourceTypeEnum;
import com.brivovio.PhotoListing.PhotoLinearListActivity;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.ODTStaggeredGridLayoutManager;
import com.brivovio.RecyclerViewUtilities.OnVerticalScrollListener;
import com.brivovio.RecyclerViewUtilities.PaginationManager;
import com.brivovio.RecyclerViewUtilities.UserProfileItemDecoration;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.Signup.AccountApiManager;
import com.brivovio.Signup.CreateEditProfile.CreateEditProfileActivity;
import com.brivovio.SocialManagers.FacebookManager;
import com.brivovio.TaskListing.TaskListFragment;
import com.brivovio.TaskListing.TaskListingActivity;
import com.brivovio.UserListing.UserListingActivity;

public class UserProfileFragment extends Fragment implements  UserProfileStatusManager, PaginationManager, UserProfileEditManager{
    /**
     * Argument keys: with INTENT_IS_MAIN_USER true the user is loaded from local storage by the
     * stored main user id; otherwise the user is read as a parcelable under INTENT_USER.
     */
    public static final String INTENT_USER = "user";
    public static final String INTENT_IS_MAIN_USER = "isMainUser";


    private UserProfilePresenter mPresenter;
    private SwipeRefreshLayout mSwipeLayout;

    private UserProfileAdapter mAdapter;
    private User mUser;
    /**
     * Only selects which analytics labels are recorded for the profile and for opened photos.
     */
    private Boolean isMainUser = false;


    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, which deleteItemAtPosition ignores.
            int deletedItemPosition = intent.getIntExtra(MainPhotoFeedFragment.BROADCAST_INTENT_DELETED_ITEM_POSITION, -1);
            deleteItemAtPosition(deletedItemPosition);
        }
    };

    private BroadcastReceiver mNewContentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before a user is known are dropped.
            if (mUser != null) {
                refreshProfileCursor(mUser);
            }
        }
    };


    public UserProfileFragment() {
        // Required empty public constructor
    }


    public void setmUser(User mUser) {
        this.mUser = mUser;
        // The toolbar title and the Facebook refresh only run inside UserProfileActivity; a
        // username of sample becomes the title @sample. Requires mPresenter to be set, which
        // onCreateView does before calling here.
        if (getActivity() instanceof UserProfileActivity && mUser != null){
            UserProfileActivity parentActivity = (UserProfileActivity)getActivity();
            String handle = "@"+mUser.getUsername();
            parentActivity.setBackArrow(handle,parentActivity.toolbar);
            // Facebook data is refreshed only when the shown profile belongs to the signed-in
            // user.
            if(mUser.getId() == SharedPreferencesManager.getMainUserId(getContext())){
                mPresenter.refreshFacebookForMainUser(mUser,getContext());
            }
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_profile_fagment, container, false);
        // The presenter must exist before setmUser runs, and mUser must be set before
        // setUpRecyclerView reads its id.
        mPresenter = new UserProfilePresenter(getContext(), this);
        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.getBoolean(INTENT_IS_MAIN_USER, false)) {
                int mainUserId = SharedPreferencesManager.getMainUserId(getContext());
                ((ODTActivity) getActivity()).registerAnalyticsView("A-My Profile");
                isMainUser = true;
                setmUser(AppDAO.getInstance().getMainUser(mainUserId, getContext()));
            } else {
                ((ODTActivity) getActivity()).registerAnalyticsView("A-User Profile");
                setmUser(extras.<User>getParcelable(INTENT_USER));
            }
            mPresenter.getInfoForUser(mUser,getContext());
        }

        setUpRecyclerView(view);
        setUpDataUpdateBroadcastListener();
        setUpSwipeToRefresh(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refetches the user's info each time the fragment comes back into view.
        if (mUser != null)
            mPresenter.getInfoForUser(mUser, getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receivers are registered again with each new view in onCreateView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mNewContentReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_USER_UPDATE_CODE is the one started by didSelectEditProfile. Only the adapter's
        // header user is replaced here; mUser changes when the API returns.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CreateEditProfileActivity.REQUEST_USER_UPDATE_CODE:
                    if (data.hasExtra("currentUser")) {
                        mAdapter.setmUser((User)data.getParcelableExtra("currentUser"));
                    }
                    break;
            }
        }
    }

    private void setUpSwipeToRefresh(View view) {
        mSwipeLayout = ((SwipeRefreshLayout) view.findViewById(R.id.profileSwipeLayout));
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging to the first page before reloading; the spinner is stopped in
                // userReturnedFromApi.
                mPresenter.currentPage = 1;
                mPresenter.getInfoForUser(mUser, getContext());
            }
        });
    }

    private void setUpDataUpdateBroadcastListener() {
        // Paired with the unregistering in onDestroyView, so each view keeps exactly one
        // registration of each receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(MainPhotoFeedFragment.BROADCAST_INTENT_CONTENT_WAS_DELETED));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mNewContentReceiver,
                new IntentFilter("photoWasPublished"));
    }



    private void setUpRecyclerView(View view) {
        RecyclerView recyclerView = ((RecyclerView) view.findViewById(R.id.userProfileRecyclerView));
        ODTStaggeredGridLayoutManager staggeredGridLayoutManager = new ODTStaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops the layout manager from moving items between columns to fill
        // gaps.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.addItemDecoration(new UserProfileItemDecoration(10));
        // The cursor holds mUser's photos, so mUser must be non-null here.
        Cursor cursor = mPresenter.getUserPhotoCursor(mUser.getId(), getContext());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mAdapter = new UserProfileAdapter(getContext(), cursor, mUser,this,displayMetrics);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new OnVerticalScrollListener() {
            @Override
            public void onScrolledToBottom() {
                // Reaching the bottom asks the presenter for the next page; results arrive in
                // photosLoadedForUser.
                mPresenter.getPhotosForUser(mUser,getContext());
            }

            @Override
            public void onScrolledToTop() {
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * When the fragment is detached getActivity() is null and the runnable is dropped without
     * running.
     */
    private void runOnUIThread(final Runnable runnable) {
        FragmentActivity parentActivity = getActivity();
        if (parentActivity != null) {
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        }
    }

    private void deleteItemAtPosition(final int position) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Negative positions, including the -1 default, are ignored.
                if (position >= 0) {
                    Cursor cursor = mPresenter.getUserPhotoCursor(mUser.getId(), getContext());
                    // The deleting flag and position are set before changeCursor, so they are in
                    // place when the re-queried cursor is swapped in.
                    mAdapter.mIsDeleting = true;
                    mAdapter.deletePosition = position;
                    mAdapter.changeCursor(cursor);
                }
            }
        });
    }



    private void sendEmailWithSubject(String subject) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "help@exampleapp.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }


    private void refreshProfileCursor(final User user) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = mPresenter.getUserPhotoCursor(user.getId(), getContext());
                // Marks a forced refresh before the re-queried cursor replaces the old one.
                mAdapter.mForceRefresh = true;
                mAdapter.changeCursor(cursor);
            }
        });
    }


    @Override
    public void userReturnedFromApi(final User user) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Updates the fragment's user and toolbar title, ends any pull-to-refresh spinner,
                // then rebinds the header with the new user.
                setmUser(user);
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
                mAdapter.setmUser(user);
            }
        });
    }

    @Override
    public void didSelectCompletedTasks(final User user) {
        Intent intent = new Intent(getContext(), TaskListingActivity.class);
        // The task listing is told both the user id and, by enum name, that the list comes from a
        // user profile.
        intent.putExtra(TaskListFragment.TASK_LIST_RESOURCE_ID, user.getId());
        intent.putExtra(AppConstants.INTENT_LIST_RESOURCE_TYPE,ListSourceTypeEnum.userProfile.name());
        startActivity(intent);
    }

    @Override
    public void didSelectFollowers(User user) {
        Intent intent = new Intent(getContext(),UserListingActivity.class);
        // The listing state goes by enum name together with the id of the profile being shown.
        intent.putExtra("userListingState", UserListingStates.followers.name());
        intent.putExtra("userId",mUser.getId());
        startActivity(intent);
    }

    @Override
    public void didSelectFollowings(User user) {
        Intent intent = new Intent(getContext(),UserListingActivity.class);
        intent.putExtra("userListingState", UserListingStates.followings.name());
        intent.putExtra("userId",mUser.getId());
        startActivity(intent);
    }

    @Override
    public void didSelectEditButton(User user, View selectedView) {
        // The popup is anchored to the tapped view; each choice goes to the presenter with this
        // fragment as the UserProfileEditManager, and returning true marks the click as handled.
        PopupMenu popup = new PopupMenu(getContext(),selectedView);
        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.menu_edit_profile,popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mPresenter.handleEditMenuOptionSelection(item,UserProfileFragment.this);
                return true;
            }
        });
        popup.show();

    }

    @Override
    public void photoWasSelected(Photo photo) {
        Intent intent = new Intent(getContext(), PhotoLinearListActivity.class);
        // Opens a linear list over all of this user's photos, starting from the tapped photo.
        intent.putExtra(PhotoLinearListActivity.QUERY_STRING_FOR_LISTING,
                QueryStringBuilder.queryStringForUserPhotosWithRelations(mUser.getId()));
        intent.putExtra(PhotoLinearListActivity.INTENT_SELECTED_PHOTO_ID,photo.getId());
        if(isMainUser){
            ((ODTActivity)getActivity()).registerAnalyticsView("A-Feed - My Photos");
        }else{
            ((ODTActivity)getActivity()).registerAnalyticsView("A-Feed - User Photos");
        }
        startActivity(intent);
    }

    @Override
    public void photosLoadedForUser(User user) {
        if(user.getPhotos() != null) {
            // A page with fewer than 5 photos ends paging: 3 photos calls reachedLastPage, while 5
            // or more keeps the loading cell. A null photo array leaves the flag as it is. The
            // cursor is refreshed in every case.
            if (user.getPhotos().length < 5) {
                reachedLastPage();
            } else {
                mAdapter.canLoadMore = true;
            }
        }
        refreshProfileCursor(user);
    }


    @Override
    public void reachedLastPage() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag removes the loading cell from getItemCount, so the whole list
                // is rebound.
                mAdapter.canLoadMore = false;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void didSelectEditProfile() {
        Intent intent = new Intent(getContext(), CreateEditProfileActivity.class);
        intent.putExtra("currentUser",mUser);
        // The request code is matched in onActivityResult to pick up the edited user.
        startActivityForResult(intent, CreateEditProfileActivity.REQUEST_USER_UPDATE_CODE);
    }

    @Override
    public void didSelectEditAccount() {
        // Passes the shown profile's user under the "user" key.
        Intent intent = new Intent(getContext(), EditAccountActivity.class);
        intent.putExtra("user",mUser);
        startActivity(intent);
    }

    @Override
    public void didSelectContactSupport() {
        sendEmailWithSubject("EXAMPLEAPP Support Request");
    }

    @Override
    public void didSelectSendFeedback() {
        sendEmailWithSubject("About the EXAMPLEAPP app");
    }

    @Override
    public void didSelectManageNotifications() {
        Intent intent = new Intent(getContext(), ManageNotificationsActivity.class);
        startActivity(intent);
    }

    @Override
    public void didSelectLogout() {
        // Logout clears local data in order: database tables, shared preferences, local profile
        // images and the Facebook session. It then opens onboarding and finishes the host
        // activity, so pressing back cannot return to the profile.
        Context context = getContext();
        AppDAO.getInstance().dropAllTables(context);
        Intent onboardingIntent = new Intent(context, OnboardingActivity.class);
        SharedPreferencesManager.clearAll(context);
        new AccountApiManager().clearLocalProfileImages(context);
        FacebookManager.invalidateSession();
        startActivity(onboardingIntent);
        getActivity().finish();
    }

    @Override
    public void didSelectFollowUser(User user) {
        // Following and unfollowing are delegated to the presenter with the selected user.
        mPresenter.followUser(user,getContext());
    }

    @Override
    public void didSelectUnFollowUser(User user) {
        mPresenter.unFollowUser(user,getContext());
    }
}
