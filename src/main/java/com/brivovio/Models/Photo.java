/*
 * Photo model that Gson fills from API JSON, that the cursor constructor reads from a local
 * database row, and that passes between Android components as a Parcelable. It also splits its
 * aspect string into an AspectRatio. updateLikeString adjusts the like count and rebuilds the
 * liked-by text in plain and HTML-linked forms when the main user likes or unlikes. The cursor
 * path and the parcel path each carry a different subset of fields, so which fields survive
 * depends on the route a photo took.
 */
package com.brivovio.Models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.brivovio.Utilities.AspectRatio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Photo implements Parcelable {
  @SerializedName ("aspect")
  private String              aspectRatio;

  @SerializedName ("caption")
  private Caption             caption;

  @SerializedName ("comments_count")
  private int                 commentsCount;

  @SerializedName ("downloadable")
  private Boolean             downloadable;

  @SerializedName ("id")
  private int                 id;

  @SerializedName ("image_url")
  private String              imageUrl;

  /**
   * Kept as an int rather than a boolean; the cursor constructor copies the stored number
   * unchanged.
   */
  @SerializedName ("liked")
  private int                 liked;

  @SerializedName ("liked_by_string")
  private String              likedByString;

  @SerializedName ("likes_count")
  private int                 likesCount;

  @SerializedName ("published")
  private Boolean             published;

  @SerializedName ("published_at")
  private String              publishedAtString;

  /**
   * Has no serialized name and is never derived from publishedAtString in this class. Only the
   * cursor, the parcel and the setter fill it.
   */
  private long                publishedAtUnix;

  @SerializedName ("shortcode")
  private String              shortcode;

  @SerializedName ("task")
  private Task                task;

  @SerializedName ("user")
  private User                user;

  /**
   * Plain caption text, separate from the Caption object. It is loaded from the cursor's caption
   * column and carried through a parcel.
   */
  private String              captionText;

  /**
   * Holds the HTML-linked liked-by text. The cursor constructor loads it from
   * attributed_liked_by_string and updateLikeString rewrites it, but the parcel does not carry it,
   * so it is null after unparceling.
   */
  private String        attributedCaptionText;

  public Photo() {
  }

  /**
   * Reads all thirteen columns by name from the cursor's current row, so the query must select
   * every one of them. The caption object, publishedAtString, task and user are not set here and
   * stay null.
   */
  public Photo(Cursor data) {
    Integer photoId = data.getInt(data.getColumnIndex("photo_id"));
    String photoShortcode = data.getString(data.getColumnIndex("photo_shortcode"));
    String photoAspect = data.getString(data.getColumnIndex("aspect"));
    String likedByString = data.getString(data.getColumnIndex("liked_by_string"));
    String attrLikeByString = data.getString(data.getColumnIndex("attributed_liked_by_string"));
    String photoImageUrl = data.getString(data.getColumnIndex("image_url"));
    String caption = data.getString(data.getColumnIndex("caption"));
    Integer downloadable = data.getInt(data.getColumnIndex("downloadable"));
    Integer published = data.getInt(data.getColumnIndex("published"));
    Integer liked = data.getInt(data.getColumnIndex("liked"));
    Integer likesCount = data.getInt(data.getColumnIndex("likes_count"));
    Integer commentsCount = data.getInt(data.getColumnIndex("comments_count"));
    Integer publishedAtUnix = data.getInt(data.getColumnIndex("photo_published_at_unix"));

    this.id = photoId;
    this.shortcode = photoShortcode;
    this.aspectRatio = photoAspect;
    this.likedByString =likedByString;
    this.attributedCaptionText = attrLikeByString;
    this.imageUrl = photoImageUrl;
    this.captionText = caption;
    // The flags are stored as integers: any positive value becomes true, and 0 or a negative value
    // becomes false.
    this.downloadable = downloadable > 0;
    this.published = published > 0;
    this.liked = liked;
    this.likesCount = likesCount;
    this.commentsCount = commentsCount;
    this.publishedAtUnix = publishedAtUnix;
  }

  /**
   * Splits an aspect string such as "4:3" at the colon, passing "4" as the width string and "3" as
   * the height string to AspectRatio. A null aspect gives null. A string with no colon yields a
   * one-element array, so reading arr[1] throws ArrayIndexOutOfBoundsException.
   */
  public AspectRatio getImageSize () {

    AspectRatio imageSize;

    if (this.aspectRatio == null) {

      imageSize = null;

    } else {

      String[] arr = this.aspectRatio.split (":");

      imageSize = new AspectRatio (arr[0], arr[1]);

    }

    return imageSize;
  }

  public int getId () {
    return this.id;
  }

  public void setId (final int id) {
    this.id = id;
  }

  public String getShortcode () {
    return this.shortcode;
  }

  public void setShortcode (final String shortcode) {
    this.shortcode = shortcode;
  }

  public String getAspectRatio () {
    return this.aspectRatio;
  }

  public void setAspectRatio (final String aspectRatio) {
    this.aspectRatio = aspectRatio;
  }

  public String getLikedByString () {
    return this.likedByString;
  }

  public void setLikedByString (final String likedByString) {
    this.likedByString = likedByString;
  }

  public String getImageUrl () {
    return this.imageUrl;
  }

  public void setImageUrl (final String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public Boolean getDownloadable () {
    return this.downloadable;
  }

  public void setDownloadable (final Boolean downloadable) {
    this.downloadable = downloadable;
  }

  public int getLiked () {
    return this.liked;
  }

  public void setLiked (final int liked) {
    this.liked = liked;
  }

  public int getLikesCount () {
    return this.likesCount;
  }

  public void setLikesCount (final int likesCount) {
    this.likesCount = likesCount;
  }

  public int getCommentsCount () {
    return this.commentsCount;
  }

  public void setCommentsCount (final int commentsCount) {
    this.commentsCount = commentsCount;
  }

  public String getPublishedAtString () {
    return this.publishedAtString;
  }

  public void setPublishedAtString (final String publishedAtString) {
    this.publishedAtString = publishedAtString;
  }

  public Task getTask () {
    return this.task;
  }

  public void setTask (final Task task) {
    this.task = task;
  }

  public User getUser () {
    return this.user;
  }

  public void setUser (final User user) {
    this.user = user;
  }

  public long getPublishedAtUnix () {
    return this.publishedAtUnix;
  }

  public void setPublishedAtUnix (final long publishedAtUnix) {
    this.publishedAtUnix = publishedAtUnix;
  }

  public Caption getCaption () {
    return this.caption;
  }

  public void setCaption (final Caption caption) {
    this.caption = caption;
  }

  public String getCaptionText () {
    return this.captionText;
  }

  public void setCaptionText (final String captionText) {
    this.captionText = captionText;
  }

  public Boolean getPublished () {
    return this.published;
  }

  public void setPublished (final Boolean published) {
    this.published = published;
  }

    public String getAttributedCaptionText () {
        return this.attributedCaptionText;
    }

    public void setAttributedCaptionText (final String attributedCaptionText) {
        this.attributedCaptionText = attributedCaptionText;
    }
 
    /**
     * Rebuilds the liked-by text after the main user likes (likedByMainUser true) or unlikes
     * (false); a null likedByMainUser leaves the count as it is. Returns a plain form and an
     * HTML-linked form.
     */
    public PhotoCaptionStrings updateLikeString(Boolean likedByMainUser, String mainUserName) {
        final PhotoCaptionStrings response = new PhotoCaptionStrings();

        // A null liked-by string is treated as empty; its split yields one empty name, which the
        // cleanup loop removes.
        String toEdit = this.getLikedByString();
        if (toEdit == null) {
            toEdit = "";
        }

        // Arrays.asList returns a fixed-size list, so removals go to the tempLikes copy while the
        // loops read the original. Only the whole string is trimmed, so names keep their inner
        // spaces: "ann, bob" gives "ann" and " bob".
        List<String> likes = Arrays.asList(toEdit.trim().split(","));
        ArrayList<String> tempLikes = new ArrayList<String>(likes);

        // Clean up any empty names left by stray commas
        for (int i = 0; i < likes.size(); i++) {
            String str = likes.get(i);
            if (str.isEmpty()) {
                // remove(Object) drops the first equal entry; each empty entry found removes one
                // empty entry from the copy. For example, "ann,,bob" ends as ann and bob.
                tempLikes.remove(str);
            }
        }

        // The count changes before the threshold test, so the new like or unlike decides which
        // form is produced. For example, 5 likes plus a new like gives 6 and the count-only text.
        if (likedByMainUser != null) {
            if (likedByMainUser) {
                this.setLikesCount(this.getLikesCount() + 1);
            } else {
                this.setLikesCount(this.getLikesCount() - 1);
            }
        }
    
        // With more than five likes only the count is shown, for example "6 people OK'd this",
        // with an HTML link to the user listing for this photo's id. This branch returns before
        // the setters below run, so the stored liked-by strings keep their previous values.
        if (this.getLikesCount() > 5) {
            response.standardString = this.getLikesCount() + " people OK'd this";
            response.attributedString = "<a style=\"text-decoration:none\" href='com.brivovio.userListing://photoId/?" + this.getId() + "'>" + this.getLikesCount() + " people</a> OK'd this";
            return response;
        } else {


            // Add or remove the main user in the existing likes list
            if (mainUserName != null) {
                // When mainUserName is non-null, likedByMainUser must also be non-null here, or
                // unboxing throws NullPointerException.
                if (likedByMainUser) {
                    // The name is appended without checking for it, so a name that is already
                    // listed appears twice.
                    tempLikes.add(mainUserName);
                } else {
                    for (int i = 0; i < likes.size(); i++) {
                        String like = likes.get(i);
                        // Names are compared trimmed, so " bob" left by the split still matches
                        // "bob". remove(like) then drops the first entry equal to the untrimmed
                        // string.
                        if (like.trim().equals((mainUserName.trim()))) {
                            Log.d("DELETING", mainUserName);
                            tempLikes.remove(like);
                        }
                    }
                }
            }
            likes = tempLikes;

            // The plain form is rejoined with bare commas, keeping any spaces inside the names but
            // adding none.
            String newLikeString = TextUtils.join(",", likes);
            String newAttributedString = "";
    
            // Each name becomes a user link. The last name is preceded by " & " when there are at
            // least two names, and every other name after the first by ", ". For example, ann, bob
            // and cy give "ann, bob & cy"; a single name gets no separator.
            Integer i = 0;
            for (String text : likes) {
                if (i == likes.size() - 1 && likes.size() > 1) {
                    newAttributedString += " & ";
                } else if (i > 0) {
                    newAttributedString += ", ";
                }
                newAttributedString += "<a href='com.brivovio.user://username/?" + text + "'>" + text + "</a>";
                i++;
            }
    
            // The suffix depends on the count, not on how many names are listed. The two are
            // tracked separately and need not agree.
            if (this.getLikesCount() > 0) {
                newAttributedString += " OK'd this";
            }

            response.standardString = newLikeString;
            response.attributedString = newAttributedString;
    
            // The strings are stored only in this branch, so the next call starts from these
            // rebuilt names.
            this.setLikedByString(newLikeString);
            this.setAttributedCaptionText(newAttributedString);
        }

        return response;
    }

    /**
   * Reconstructs a Photo from its Parcel representation.
   * 
   * @param in The Parcel representation of the Photo
   */
  protected Photo(final Parcel in) {
    // Fields are read in exactly the order writeToParcel writes them; changing one side without
    // the other misaligns every field after the change.
    this.id = in.readInt ();
    this.shortcode = in.readString ();
    this.aspectRatio = in.readString ();
    this.likedByString = in.readString ();
    this.imageUrl = in.readString ();
    byte downloadableVal = in.readByte ();
    // Byte 2 encodes a null Boolean, 1 true and 0 false, matching writeToParcel.
    this.downloadable = (downloadableVal == 2) ? null : downloadableVal != 0;
    byte publishedVal = in.readByte ();
    this.published = (publishedVal == 2) ? null : publishedVal != 0;
    this.liked = in.readInt ();
    this.likesCount = in.readInt ();
    this.commentsCount = in.readInt ();
    this.publishedAtString = in.readString ();
    // readValue returns what writeValue wrote, including null. Task, User and Caption must
    // therefore be types that Parcel.writeValue accepts.
    this.task = (Task) in.readValue (Task.class.getClassLoader ());
    this.user = (User) in.readValue (User.class.getClassLoader ());
    this.caption = (Caption) in.readValue (Caption.class.getClassLoader ());
    this.publishedAtUnix = in.readLong ();
    this.captionText = in.readString();
  }

  @Override
  public int describeContents () {
    return 0;
  }

  @Override
  public void writeToParcel (final Parcel dest, final int flags) {
    dest.writeInt (this.id);
    dest.writeString (this.shortcode);
    dest.writeString (this.aspectRatio);
    dest.writeString (this.likedByString);
    dest.writeString (this.imageUrl);
    // A three-state byte keeps a null Boolean distinct from false: 2 for null, 1 for true, 0 for
    // false.
    if (this.downloadable == null) {
      dest.writeByte ((byte) (2));
    } else {
      dest.writeByte ((byte) (this.downloadable ? 1 : 0));
    }
    if (this.published == null) {
      dest.writeByte ((byte) (2));
    } else {
      dest.writeByte ((byte) (this.published ? 1 : 0));
    }
    dest.writeInt (this.liked);
    dest.writeInt (this.likesCount);
    dest.writeInt (this.commentsCount);
    dest.writeString (this.publishedAtString);
    dest.writeValue (this.task);
    dest.writeValue (this.user);
    dest.writeValue (this.caption);
    dest.writeLong (this.publishedAtUnix);
    dest.writeString (this.captionText);
  }

  /**
   * Android finds this static field by name to rebuild single photos and photo arrays from a
   * parcel.
   */
  public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo> () {
    @Override
    public Photo createFromParcel (final Parcel source) {
      return new Photo (source);
    }

    @Override
    public Photo[] newArray (final int size) {
      return new Photo[size];
    }
  };
}
