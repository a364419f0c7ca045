/*
 * Shows the comments of the photo passed in the intent and lets the user post comments, delete
 * them and mention users. onCreate sets up the views and presenter only when intent extras exist,
 * then asks the presenter for the comments. Results come back through the CommentsDisplayManager
 * callbacks, which update the adapter's list directly, so that list is shared state between the
 * activity and the adapter. While the user types, a text watcher and the flags mShouldSearch and
 * mIsBackspace decide when the presenter scans for a mention and when the suggestion list is
 * shown. Picking a suggested user replaces the word range recorded in the presenter's mention
 * scan.
 */
package com.brivovio.Comments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.Models.Comment;
import com.brivovio.Models.Photo;
import com.brivovio.Models.User;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.LinearVerticalSpaceItemDecoration;
import com.brivovio.UserMentionListing.UserMentionListingFragment;
import com.brivovio.UserMentionListing.UserMentionSelectionHandler;

import java.util.ArrayList;

public class CommentsActivity extends NavBackActivity implements CommentsDisplayManager, UserMentionSelectionHandler, CommentsClickListener {

    public static final String INTENT_PHOTO = "photo";
    public static final String INTENT_SHOW_KEYBOARD = "shouldShowKeyboard";

    private EditText mEditTextView;
    private CommentsPresenter mPresenter;
    private RecyclerView mRecyclerView;
    private CommentsAdapter mAdapter;
    private UserMentionListingFragment mUserListingFragment;
    /**
     * Set after any text change and cleared by stoppedSearchingForMention; both the mention scan
     * and showing suggestions require it.
     */
    private Boolean mShouldSearch = false;
    /**
     * True when the latest edit removed text without inserting any; it suppresses scanning and
     * suggestions.
     */
    private Boolean mIsBackspace = false;
    private FrameLayout mUserListingContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setBackArrow("Comments", toolbar);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUserListingContainer = (FrameLayout) findViewById(R.id.userListingContainer);
            mUserListingFragment = (UserMentionListingFragment) getSupportFragmentManager().findFragmentById(R.id.userListingFragment);
            // If the extra is absent, the keyboard stays hidden.
            setUpEditTextView(bundle.getBoolean(INTENT_SHOW_KEYBOARD, false));
            setUpRecyclerView();
            setUpSendAction();

            // Created after the views are set up, because its callbacks write to the adapter and
            // the suggestion container.
            mPresenter = new CommentsPresenter(this);
            Photo photo = bundle.getParcelable(INTENT_PHOTO);
            mPresenter.getCommentsForPhoto(photo, this);
        }
    }

    private void setUpEditTextView(Boolean shouldShowKeyboard) {
        mEditTextView = (EditText) findViewById(R.id.editCommentTextView);
        if (shouldShowKeyboard) {
            mEditTextView.requestFocus();
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        // TextWatcher calls beforeTextChanged, then onTextChanged, then afterTextChanged.
        // mShouldSearch is only set in the last one, so after a stop the first keystroke does not
        // scan and the next one does: typing "@" stops again, and then typing "a" scans.
        mEditTextView.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
                if(!mShouldSearch) {
                    mShouldSearch = true;
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
                // after == 0 means the changed range is being replaced by nothing. For example,
                // deleting one character gives count 1 and after 0.
                mIsBackspace = after == 0;
            }
            public void onTextChanged(CharSequence s, int start, int before, int count){
                if (s.length() != 0 && mShouldSearch && !mIsBackspace) {
                    // Only the last character of the whole text is checked, not the character at
                    // the cursor.
                    Character character = s.charAt(s.length() - 1);
                    // Whitespace ends the current mention word, so the search stops.
                    if (character.toString().trim().isEmpty()) {
                        stoppedSearchingForMention();
                    } else {
                        mPresenter.scanCommentForMention(s, start, count, CommentsActivity.this);
                    }
                } else {
                    stoppedSearchingForMention();
                }
            }
        });
    }

    private void setUpSendAction() {
        final Button sendButton = (Button)findViewById(R.id.commentSendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled while this click is handled and re-enabled at the end of the same call.
                sendButton.setEnabled(false);
                if (!mEditTextView.getText().toString().isEmpty()) {
                    // Sends the trimmed text together with the number of rows the adapter
                    // currently holds.
                    mPresenter.submitComment(mEditTextView.getText().toString().trim(), mAdapter.mComments.size(), CommentsActivity.this);
                    // The input is cleared and the keyboard hidden only when something was
                    // submitted.
                    mEditTextView.setText("");
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);
                }
                sendButton.setEnabled(true);
            }
        });
    }

    private void setUpRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.commentsRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new LinearVerticalSpaceItemDecoration(10));
        // The adapter receives this activity as its context and casts it to CommentsClickListener
        // for row taps and deletes.
        mAdapter = new CommentsAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void displayComments(final ArrayList<Comment> comments) {
        // Runs on the UI thread, so callers may deliver the list from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.commentsProgressBar).setVisibility(View.GONE);
                // The adapter keeps the given list object itself, so later changes made through
                // either reference are shared.
                mAdapter.mComments = comments;
                // The whole list is replaced, also when the adapter already held rows (a comment
                // posted before the list arrived), so every row is reloaded.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void displayNewComment(Comment comment) {
        // Changes the adapter on the calling thread, so this must be called on the UI thread.
        mAdapter.mComments.add(comment);
        // The new row is at the last index; with 3 rows already present it is inserted at 3.
        mAdapter.notifyItemInserted(mAdapter.mComments.size() - 1);
    }

    @Override
    public void displayUsersForMention(final User[] users) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flags are read when this runs, so a search that stopped in the meantime
                // hides the list instead of showing late results. An empty result also hides it.
                if (users.length > 0 && mShouldSearch && !mIsBackspace) {
                    mUserListingContainer.setVisibility(View.VISIBLE);
                    mUserListingFragment.setmUsers(users);
                } else {
                    mUserListingContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void stoppedSearchingForMention() {
        // Only hides the container; the users already set on the fragment are kept.
        mShouldSearch = false;
        mUserListingContainer.setVisibility(View.GONE);
    }

    @Override
    public void updateComment(final Comment comment, final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // standard and localOnlyNew redraw a single row, localOnlyDeleted reloads every
                // row, and deleted removes the list entry at position, which must still point to
                // that comment.
                switch (comment.getCommentState()) {
                    case standard: { mAdapter.notifyItemChanged(position); break; }
                    case localOnlyNew: { mAdapter.notifyItemChanged(position); break; }
                    case localOnlyDeleted: { mAdapter.notifyDataSetChanged(); break; }
                    case deleted: { mAdapter.mComments.remove(position); mAdapter.notifyItemRemoved(position); }
                }
            }
        });
    }

    @Override
    public void didSelectUser(User user) {
        String userHandle = "@" + user.getUsername();
        // The word range comes from the presenter's latest mention scan. For "hi @jo" with range 3
        // to 6, deleting it leaves "hi ", and inserting "@john" at 3 gives "hi @john".
        int wordStart = mPresenter.mCommentMentionScan.getWordStart();
        mEditTextView.getText().delete(wordStart, mPresenter.mCommentMentionScan.getWordEnd());
        mEditTextView.getText().insert(wordStart, userHandle);
        // Stores a new scan that covers the inserted handle, 3 to 8 in the example.
        mPresenter.mCommentMentionScan = new CommentMentionScan(true, wordStart, wordStart + userHandle.length());
        // The cursor goes to the end of the whole text, not to just after the handle.
        mEditTextView.setSelection(mEditTextView.getText().length());
        mUserListingFragment.setmUsers(null);
        stoppedSearchingForMention();

    }

    @Override
    public void onCommentClick(Comment comment) {
        // Appends " @name " to the current text. "hi" becomes "hi @ann ", while empty text gives "
        // @ann ", which trim turns into "@ann".
        if (comment != null) {
            if (comment.getUser() != null && comment.getUser().getUsername() != null) {
                String username = comment.getUser().getUsername();
                String currentString = mEditTextView.getText().toString();
                String newString = currentString + " @" + username + " ";
                if (mEditTextView.getText().length() == 0) {
                    newString = newString.trim();
                }
                mEditTextView.setText(newString);
            }
        }
        // Runs even for a null comment: the cursor moves to the end and the mention search stops.
        mEditTextView.setSelection(mEditTextView.getText().length());
        stoppedSearchingForMention();
    }

    @Override
    public void onCommentDelete(Comment comment, int position) {
        // The presenter receives the row position along with the comment.
        mPresenter.deleteComment(comment, position, this);
    }
}
