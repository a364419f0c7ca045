/*
 * Fills one user cell: avatar, name, trimmed bio, an optional location line and a follow toggle.
 * Taps on the name and on the follow button go to the DiscoverEndlessSelectionHandler. After a
 * follow tap the method binds the same holder again, so the button's image and listener are
 * rebuilt from the user's current follow state.
 */
package com.brivovio.Discover.EndlessScroll;

import android.content.Context;
import android.view.View;

import com.brivovio.Models.User;
import com.brivovio.R;
import com.brivovio.Utilities.ODTAdapterViewModel;

public class FeaturedUserViewModel extends ODTAdapterViewModel{

    public FeaturedUserViewModel(){
    }

    /**
     * Every view gets a value on each call, with empty or hidden fallbacks, so a recycled holder
     * never keeps content from a user it showed earlier.
     */
    public void bindUser(final User user, final FeaturedUserAdapter.UserViewHolder viewHolder, final DiscoverEndlessSelectionHandler selectionHandler, Context context) {
        setPhotoViewImage(viewHolder.mAvatarImageView, user.getProfileImageUrl(), true, context);
        viewHolder.mNameTextView.setText(user.getFullName());

        // A null bio becomes empty text rather than leaving old text in place. A bio of "  hi \n"
        // shows as "hi".
        if (user.getBio() != null) {
            viewHolder.mBioTextView.setText(user.getBio().trim());
        } else {
            viewHolder.mBioTextView.setText("");
        }

        viewHolder.mNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectionHandler.didSelectUser(user);
            }
        });

        // A locale that is blank after trimming, such as "   ", hides the line with GONE so it
        // takes no space. Otherwise the locale is shown untrimmed.
        if(user.getLocale() == null || user.getLocale().trim().isEmpty()){
            viewHolder.mLocationTextView.setVisibility(View.GONE);
        }else{
            viewHolder.mLocationTextView.setVisibility(View.VISIBLE);
            viewHolder.mLocationTextView.setText(user.getLocale());
        }

        // The listener is fixed by the follow state at bind time. After a tap the cell is bound
        // again from the user's new follow state, so the next tap sends the opposite call.
        View.OnClickListener followUnFollowClickListener;
        if (user.getFollowingThem()){
            viewHolder.mFollowButton.setImageResource(R.drawable.following_button);
            followUnFollowClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The image swaps at once. The rebind below then sets the image and listener
                    // again from getFollowingThem on the same User object, so the final state
                    // follows whatever that object reports after didUnfollowUser returns.
                    viewHolder.mFollowButton.setImageResource(R.drawable.follow_button);
                    selectionHandler.didUnfollowUser(user);
                    bindUser(user, viewHolder, selectionHandler, context);
                }
            };
        }else{
            viewHolder.mFollowButton.setImageResource(R.drawable.follow_button);
            followUnFollowClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This mirrors the unfollow branch: the image swaps first, then the rebind
                    // reads the follow state again after didFollowUser.
                    viewHolder.mFollowButton.setImageResource(R.drawable.following_button);
                    selectionHandler.didFollowUser(user);
                    bindUser(user, viewHolder, selectionHandler, context);
                }
            };
        }
        // setOnClickListener replaces any earlier listener, so each bind leaves exactly one follow
        // action on the button.
        viewHolder.mFollowButton.setOnClickListener(followUnFollowClickListener);
    }
}
