/*
 * Fills the task overview header row from a Task and wires up its controls. Text comes straight
 * from the task, and the creator is shown as a tappable HTML link. Every click and tab change is
 * forwarded to the TaskOverviewHeaderManager passed to bindTask. bindTask may run again on the
 * same holder, so click listeners are replaced on each call and the tabs are added only once.
 */
package com.brivovio.TaskOverview;

import android.support.design.widget.TabLayout;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.brivovio.Models.Task;
import com.brivovio.RecyclerViewUtilities.URLSpanNoUnderline;

public class TaskOverViewHeaderViewModel {

    /**
     * Set by the tab listener to match the tab last chosen; it starts true because Recent is the
     * first tab added.
     */
    private Boolean isRecent = true;

    public void bindTask(final TaskOverviewAdapter.TaskOverViewHeaderViewHolder headerViewHolder, final Task task, final TaskOverviewHeaderManager taskOverviewTabManager) {
        String createdByText = "Created by ";

        // When the task has no user, the creator text view is not touched, so a recycled holder
        // keeps whatever text it had.
        if (task.getUser() != null) {
            // Username and full name are HTML-encoded before going into the markup; a null value
            // becomes the text "null" through String.valueOf.
            createdByText += "<a href='com.brivovio.user://username/?" + htmlEncode(task.getUser().getUsername()) + "'>" + htmlEncode(task.getUser().getFullName()) + "</a>";

            Spannable spannableCreatedByText =
                    Spannable.Factory.getInstance().newSpannable(Html.fromHtml(createdByText));
            Spannable spanUnderlineRemovedCreatedByText = URLSpanNoUnderline.removeUnderlines(spannableCreatedByText);
            headerViewHolder.mCreatedByTextView.setText(spanUnderlineRemovedCreatedByText);
            headerViewHolder.mCreatedByTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // getCategory() is read without a null check, so the task must carry a category.
        String categoryTitle = "in " + task.getCategory().getName();
        String photoCountText = "DONE <b><font color='#000000'>" + task.getPhotosCount() + "</font></b> TIMES";

        headerViewHolder.mCategoryTextView.setText(categoryTitle);
        headerViewHolder.mDoneCountTextView.setText(Html.fromHtml(photoCountText));
        headerViewHolder.mTaskDescription.setText(task.getDescription());

        // The action containers are only ever made visible here, never hidden, so they keep their
        // layout state until a category name exists.
        if (task.getCategory().getName() != null) {
            headerViewHolder.mDoThisContainer.setVisibility(View.VISIBLE);
            headerViewHolder.mShareContainer.setVisibility(View.VISIBLE);
        }

        // The same listener goes on both the button and its container, so tapping either one
        // triggers Do This.
        View.OnClickListener doThisOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                taskOverviewTabManager.didSelectDoThis();
            }
        };

        headerViewHolder.mDoThisButton.setOnClickListener(doThisOnClick);
        headerViewHolder.mDoThisContainer.setOnClickListener(doThisOnClick);

        // Tabs and their listener are attached only while the layout does not already hold two
        // tabs, so rebinding the header does not add duplicates.
        if (headerViewHolder.mTabLayout.getTabCount() != 2) {
            headerViewHolder.mTabLayout.addTab(headerViewHolder.mTabLayout.newTab().setText("Recent"));
            headerViewHolder.mTabLayout.addTab(headerViewHolder.mTabLayout.newTab().setText("Popular"));
            headerViewHolder.mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Tabs are told apart by their text, so these labels must match the ones given
                    // when the tabs were added.
                    if (tab.getText().toString().equals("Recent")) {
                        isRecent = true;
                        taskOverviewTabManager.didSelectRecent();
                    } else {
                        isRecent = false;
                        taskOverviewTabManager.didSelectPopular();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        }

        View.OnClickListener shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                taskOverviewTabManager.didSelectShare(task);
            }
        };


        headerViewHolder.mShareButton.setOnClickListener(shareClickListener);
        headerViewHolder.mShareContainer.setOnClickListener(shareClickListener);

    }

    private static String htmlEncode(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

}
