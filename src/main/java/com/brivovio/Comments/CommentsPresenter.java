/*
 * Drives a photo's comment screen. It loads the photo's comments through CommentsApiManager,
 * tidies and sorts them, and hands them to the CommentsDisplayManager taken from the context. New
 * and deleted comments are shown at once in a local-only state, then moved to standard or deleted
 * when the server replies. Each success adjusts the photo's stored comment count and broadcasts a
 * content update. Typed text is scanned backward for an @-mention, whose word is sent to a user
 * search so matches can be shown. getCommentsForPhoto sets mPhoto, which deleting and posting
 * read, so it must run first.
 */
package com.brivovio.Comments;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.APIManager.JSONTransformer;
import com.brivovio.Database.AppDAO;
import com.brivovio.MainFeed.MainPhotoFeedFragment;
import com.brivovio.Models.Comment;
import com.brivovio.Models.Photo;
import com.brivovio.Models.User;
import com.brivovio.ODTPresenter;
import com.brivovio.Search.SearchApiManager;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.Utilities.JSONSerializer;
import com.brivovio.Utilities.TimeUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class CommentsPresenter extends ODTPresenter {

  private CommentsApiManager mApiManager = new CommentsApiManager();
  private SearchApiManager mSearchApiManager = new SearchApiManager();
  private CommentsDisplayManager mCommentsDisplayManager;


  /**
   * Result of the most recent mention scan, kept public so its word bounds can be read after
   * scanCommentForMention runs.
   */
  public CommentMentionScan mCommentMentionScan;
  /**
   * Photo whose comments are shown. It is set by getCommentsForPhoto and its id is read when
   * deleting, posting and updating the count.
   */
  public Photo mPhoto;


  public CommentsPresenter(Context context) {
    super(context);
    // The context must implement CommentsDisplayManager; any other context makes this cast throw
    // ClassCastException.
    mCommentsDisplayManager = (CommentsDisplayManager) context;
  }

  public void getCommentsForPhoto(Photo photo, final Context context) {
    mPhoto = photo;
    mApiManager.getCommentsForPhoto(mPhoto.getId(), getmAccessToken(),
        context, new JSONReturner() {

      @Override
      public void onSuccess(String jsonString) {
        CommentListResponse listResponse = mJSONTransformer.commentsWithPaginationFromJSONString(jsonString);
        handleCommentListResponse(listResponse);


      }

      @Override
      public void onFailure(String responseString) {

      }
    });
  }


  public void deleteComment(final Comment comment, final int position, final Context context) {
    // The comment is shown as pending delete straight away. Only a successful response moves it to
    // deleted and lowers the stored count by one.
    comment.setCommentState(CommentState.localOnlyDeleted);
    mCommentsDisplayManager.updateComment(comment, position);
    mApiManager.deleteComment(getmAccessToken(), mPhoto.getId(),
        comment.getId(), context, new JSONReturner() {
      @Override
      public void onSuccess(String jsonString) {

        comment.setCommentState(CommentState.deleted);
        mCommentsDisplayManager.updateComment(comment, position);
        updateLocalStore(-1, context);
      }

      @Override
      public void onFailure(String responseString) {

        Log.d("FAILED", responseString);

      }
    });

  }



  public void submitComment(String commentString, int position, Context context) {
    int mainUserId = SharedPreferencesManager.getMainUserId(context);

    final Comment comment = new Comment();
    comment.setText(commentString);
    comment.setCaption(false);
    comment.setUser(AppDAO.getInstance().getMainUser(mainUserId, context));
    comment.setPhoto(mPhoto);
    comment.setPublishedAtUnix(System.currentTimeMillis() / 1000L);
    // The comment starts as local-only so its row appears before the server confirms;
    // serializeAndPostComment later switches it to standard or deleted.
    comment.setCommentState(CommentState.localOnlyNew);
    mCommentsDisplayManager.displayNewComment(comment);

    // position is passed through to updateComment in the response callbacks.
    serializeAndPostComment(comment, position, context);


  }


  //Check whether the word leading up to the end of the text is an @-mention and search for matching users
  public void scanCommentForMention(CharSequence characters, int start, int count, Context context) {

    // The scan starts at the last character, so only the word at the end of the text can count as
    // a mention.
    mCommentMentionScan = checkIfWordIsPartOfMention(characters, (characters.length() - 1));
    if (mCommentMentionScan.containsMention) {
      String word = characters.subSequence(mCommentMentionScan.wordStart, mCommentMentionScan.wordEnd).toString();
      // Every @ is removed, so "@bo" becomes "bo" before the search.
      word = word.replace("@", "");
      searchForUser(word, context);
    }
  }

  private void searchForUser(String word, final Context context) {
    JSONObject userSearchObj = JSONSerializer.serializeUsername(word);
    // currentPage and getmAccessToken are inherited from ODTPresenter.
    mSearchApiManager.searchForUserByUsername(getmAccessToken(), userSearchObj, currentPage, context, new JSONReturner() {
      @Override
      public void onSuccess(String jsonString) {
        User[] users = JSONTransformer.usersArrayFromJSONString(jsonString);
        // A null array displays nothing.
        if (users != null) {
          //Show matching users
          mCommentsDisplayManager.displayUsersForMention(users);

        }
      }

      @Override
      public void onFailure(String responseString) {

      }
    });
  }


  private CommentMentionScan checkIfWordIsPartOfMention(CharSequence charSequence, int start) {
    if (start >= 0 && charSequence.length() > 1) {
      int originalStart = start;
      Boolean containsMention = false;
      int mentionPosition = 0;

      Character currentChar;
      while (true) {
        currentChar = charSequence.charAt(start);
        if (currentChar == '@') {
          containsMention = true;
          mentionPosition = start;
        }
        start--;
        // start is decremented before this check, so the space itself is read and ends the walk,
        // and start below zero ends it at the first character.
        if (currentChar == ' ' || start < 0) {
          break;
        }
      }
      if (containsMention) {
        return new CommentMentionScan(true, mentionPosition, (originalStart + 1));
      }
    }
    return new CommentMentionScan(false, 0, 0);
  }


  private void serializeAndPostComment(final Comment comment, final int position, final Context context) {

    JSONObject commentObj = JSONSerializer.serializeComment(comment);
    // Posting happens only when serialization produced an object. Otherwise the comment stays in
    // its local-only state.
    if (commentObj != null) {
      String accessToken = SharedPreferencesManager.getAccessToken(context);

      try {
        mApiManager.postCommentForPhoto(accessToken, mPhoto.getId(), commentObj, new JSONReturner() {
          @Override
          public void onSuccess(String jsonString) {
            Comment returnedComment = mJSONTransformer.commentFromJSON(jsonString);
            if (returnedComment != null) {
              // The server's id is copied onto the shown comment so a later delete can address it.
              comment.setId(returnedComment.getId());
              comment.setCommentState(CommentState.standard);
              mCommentsDisplayManager.updateComment(comment, position);
              updateLocalStore(1, context);
            }

          }

          @Override
          public void onFailure(String responseString) {
            // The comment was not posted, so its local row is taken out of the list.
            comment.setCommentState(CommentState.deleted);
            mCommentsDisplayManager.updateComment(comment, position);
          }
        });

      } catch (IOException ex) {
        // An IOException is only logged, and the comment keeps its local-only state.
        Log.e("NETWORK EXCEPTION", ex.getLocalizedMessage());
      }

    }
  }

  private void handleCommentListResponse(CommentListResponse commentListResponse) {

    if (commentListResponse.comments != null) {
      // This is the same list as the response's, so the removals below change the list that is
      // sorted and displayed.
      ArrayList<Comment> comments = commentListResponse.comments;
      // Iterate over a copy so empty comments can be removed from the list
      for (Comment comment : new ArrayList<>(commentListResponse.comments)) {
        comment.setCommentState(CommentState.standard);
        comment.setPhoto(mPhoto);

        //Time Calc
        long unixTime = TimeUtility.dateStringToUnixTime(comment.getCreatedAtString());
        // Each loaded comment gets a Unix published time, like locally created ones.
        comment.setPublishedAtUnix(unixTime);
        // Comments whose text is null, empty or a single space are dropped.
        if (comment.getText() == null || comment.getText().equals(" ") || comment.getText().isEmpty()) {
          comments.remove(comment);
        }
      }
      // The order comes from Comment's own natural ordering.
      Collections.sort(comments);
      mCommentsDisplayManager.displayComments(comments);


    }


  }


  /**
   * addOrSubtractCommentCount is 1 after a post succeeds and -1 after a delete succeeds.
   */
  private void updateLocalStore(int addOrSubtractCommentCount, Context context) {
    //Update count
    AppDAO.getInstance().updateCommentCount(mPhoto, addOrSubtractCommentCount, context);

    //Notify Feed
    sendContentUpdateBroadcast(context);
  }

  private void sendContentUpdateBroadcast(Context context) {
    // The action is MainPhotoFeedFragment's constant, and the local broadcast reaches receivers
    // for it within this app only.
    Intent contentUpdateIntent = new Intent(MainPhotoFeedFragment.BROADCAST_INTENT_CONTENT_WAS_UPDATED);
    LocalBroadcastManager.getInstance(context).sendBroadcast(contentUpdateIntent);
  }
}
