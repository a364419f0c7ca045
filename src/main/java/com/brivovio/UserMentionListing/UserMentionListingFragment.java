package com.brivovio.UserMentionListing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovio.Models.User;
import com.brivovio.R;

/**
 * Lists the users offered for an @-mention. The host activity must implement
 * UserMentionSelectionHandler; it receives the tapped user.
 */
public class UserMentionListingFragment extends Fragment {

    private UserMentionListingAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_mention_listing, container, false);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.userMentionListingRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new UserMentionListingAdapter(new User[0], (UserMentionSelectionHandler) getActivity());
        recyclerView.setAdapter(mAdapter);
        return v;
    }

    /**
     * Replaces the listed users. Null empties the list.
     */
    public void setmUsers(User[] users) {
        mAdapter.mUsers = users != null ? users : new User[0];
        mAdapter.notifyDataSetChanged();
    }
}
