/*
 * Carries a user's profile, counters, social-account ids and notification settings between the API
 * through Gson, the local users table, Android Parcels and the Twitter and Facebook sign-in flows.
 * Each source has its own constructor; setFacebookData adds Graph profile data to a user and
 * starts downloads of its cover and profile pictures into fixed files. writeToParcel and the
 * Parcel constructor must keep the same field order, with the nullable Booleans packed as bytes
 * through toByte. shareUrl builds a link from the username, so it depends on username being set.
 */
package com.brivovio.Models;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.gson.annotations.SerializedName;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.ImageDownloadManager;
import com.twitter.sdk.android.core.TwitterSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User model, filled by Gson from JSON, from a users_table row, from a Parcel or from a social
 * sign-in. Counts and followingThem are objects so that null means unknown. mainUser is transient:
 * it is local only and stays out of the JSON that Gson writes.
 */
public class User implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("username")
    private String username;

    @SerializedName("full_name")
    private String fullName;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    @SerializedName("locale")
    private String locale;

    @SerializedName("bio")
    private String bio;

    @SerializedName("profile_image_url")
    private String profileImageUrl;

    @SerializedName("banner_image_url")
    private String bannerImageUrl;

    @SerializedName("twitter_id")
    private String twitterId;

    @SerializedName("facebook_id")
    private String facebookId;

    @SerializedName("facebook_token")
    private String facebookToken;

    @SerializedName("instagram_id")
    private String instagramId;

    @SerializedName("instagram_token")
    private String instagramToken;

    @SerializedName("done_count")
    private Integer doneCount;

    @SerializedName("tasks_count")
    private Integer tasksCount;

    @SerializedName("photos_count")
    private Integer photosCount;

    @SerializedName("favorites_count")
    private Integer favoritesCount;

    @SerializedName("followers_count")
    private Integer followersCount;

    @SerializedName("following_count")
    private Integer followingCount;

    /**
     * Nullable so that unknown can be told apart from not following; the table stores it as an
     * integer and a Parcel as a byte.
     */
    @SerializedName("following_them")
    private Boolean followingThem;

    /**
     * Named photos: JSONSerializer.UserExcludePhoto leaves a field of that name out of user bodies.
     */
    @SerializedName("photos")
    private Photo[] photos;

    /**
     * The cursor and Parcel paths carry only the push notification string of Settings, so nothing
     * else in it survives those trips.
     */
    @SerializedName("settings")
    private Settings settings;

    private transient Boolean mainUser;

    public User() {
    }

    /**
     * Reads the users_table columns by name. NULL counts and following_them stay null; main_user
     * counts as true when positive.
     */
    public User(Cursor cursor) {
        // Every column is looked up by name, and the id comes from user_id rather than id, so the
        // query must use these exact names.
        this.id = cursor.getInt(cursor.getColumnIndex("user_id"));
        this.username = cursor.getString(cursor.getColumnIndex("username"));
        this.fullName = cursor.getString(cursor.getColumnIndex("full_name"));
        this.firstName = cursor.getString(cursor.getColumnIndex("first_name"));
        this.lastName = cursor.getString(cursor.getColumnIndex("last_name"));
        this.email = cursor.getString(cursor.getColumnIndex("email"));
        this.locale = cursor.getString(cursor.getColumnIndex("locale"));
        this.bio = cursor.getString(cursor.getColumnIndex("bio"));
        this.profileImageUrl = cursor.getString(cursor.getColumnIndex("profile_image_url"));
        this.bannerImageUrl = cursor.getString(cursor.getColumnIndex("banner_image_url"));
        this.twitterId = cursor.getString(cursor.getColumnIndex("twitter_id"));
        this.facebookId = cursor.getString(cursor.getColumnIndex("facebook_id"));
        this.facebookToken = cursor.getString(cursor.getColumnIndex("facebook_token"));
        this.instagramId = cursor.getString(cursor.getColumnIndex("instagram_id"));
        this.instagramToken = cursor.getString(cursor.getColumnIndex("instagram_token"));
        // getIntegerOrNull checks isNull first, so a NULL count becomes null instead of a number.
        this.doneCount = getIntegerOrNull(cursor, "done_count");
        this.tasksCount = getIntegerOrNull(cursor, "tasks_count");
        this.photosCount = getIntegerOrNull(cursor, "photos_count");
        this.favoritesCount = getIntegerOrNull(cursor, "favorites_count");
        this.followersCount = getIntegerOrNull(cursor, "followers_count");
        this.followingCount = getIntegerOrNull(cursor, "following_count");

        Integer followingThemInt = getIntegerOrNull(cursor, "following_them");
        // Example: 1 gives true, 0 gives false, NULL gives null.
        this.followingThem = (followingThemInt == null) ? null : followingThemInt > 0;

        // Built from a primitive comparison, so a user read from a row always has mainUser true or
        // false, never null.
        this.mainUser = cursor.getInt(cursor.getColumnIndex("main_user")) > 0;

        String notificationSettings = cursor.getString(cursor.getColumnIndex("notification_settings"));
        // Without a notification_settings value settings stays null; with one, the whole
        // comma-joined string becomes the Settings.
        if (notificationSettings != null) {
            this.settings = new Settings(notificationSettings);
        }
    }

    public User(TwitterSession session) {
        // Takes only the numeric Twitter id, as a string, and the screen name; all other fields
        // stay unset.
        this.twitterId = String.valueOf(session.getUserId());
        this.username = session.getUserName();
    }

    public User(LoginResult loginResult) {
        // Takes only the Facebook id and token from the login; profile fields come from
        // setFacebookData.
        this.facebookId = loginResult.getAccessToken().getUserId();
        this.facebookToken = loginResult.getAccessToken().getToken();
    }

    private static Integer getIntegerOrNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // Boxes the value so that NULL stays distinguishable from 0.
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    /**
     * Takes the fields FacebookManager requests ("first_name,last_name,location,cover,email,
     * picture"). The cover and picture images are also saved to the banner and profile image
     * files, as the Twitter sign-up does, so the sign-up request carries them.
     */
    public void setFacebookData(GraphResponse response, Context context) {
        JSONObject object = response.getJSONObject();
        try {
            // isNull is true both for a missing key and for JSON null, so absent fields leave the
            // existing values in place.
            if (!object.isNull("first_name")) {
                this.firstName = object.getString("first_name");
            }
            if (!object.isNull("last_name")) {
                this.lastName = object.getString("last_name");
            }
            if (!object.isNull("email")) {
                this.email = object.getString("email");
            }
            if (!object.isNull("location")) {
                JSONObject location = object.getJSONObject("location");
                if (!location.isNull("name")) {
                    this.locale = location.getString("name");
                }
            }
            if (!object.isNull("cover")) {
                JSONObject cover = object.getJSONObject("cover");
                if (!cover.isNull("source")) {
                    this.bannerImageUrl = cover.getString("source");
                    // The URL is stored and the image saved to the banner file in the same step,
                    // so bannerImageUrl and the file come from the same cover.
                    ImageDownloadManager.downloadPhotoToFile(this.bannerImageUrl,
                            AppConstants.BANNER_IMAGE_FILE_PATH, null, context);
                }
            }
            if (!object.isNull("picture")) {
                // Unlike the other fields, picture.data.url is read without isNull checks, so a
                // picture lacking data or url throws JSONException here; fields set before this
                // point are kept.
                JSONObject pictureData = object.getJSONObject("picture").getJSONObject("data");
                this.profileImageUrl = pictureData.getString("url");
                ImageDownloadManager.downloadPhotoToFile(this.profileImageUrl,
                        AppConstants.PROFILE_IMAGE_FILE_PATH, null, context);
            }
        } catch (JSONException ex) {
            // Any JSON error stops reading at that field; fields already set stay set and the
            // method returns normally.
            ex.printStackTrace();
        }
    }

    public String shareUrl() {
        // Example: with username "ann" the result is SHARE_URL followed by "ann"; a null username
        // appends the text "null".
        return AppConstants.SHARE_URL + username;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getBio() {
        return bio;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public void setBannerImageUrl(String bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public void setTwitterId(String twitterId) {
        this.twitterId = twitterId;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public String getInstagramId() {
        return instagramId;
    }

    public String getInstagramToken() {
        return instagramToken;
    }

    public Integer getDoneCount() {
        return doneCount;
    }

    public Integer getTasksCount() {
        return tasksCount;
    }

    public Integer getPhotosCount() {
        return photosCount;
    }

    public Integer getFavoritesCount() {
        return favoritesCount;
    }

    public Integer getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(Integer followersCount) {
        this.followersCount = followersCount;
    }

    public Integer getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(Integer followingCount) {
        this.followingCount = followingCount;
    }

    public Boolean getFollowingThem() {
        return followingThem;
    }

    public void setFollowingThem(Boolean followingThem) {
        this.followingThem = followingThem;
    }

    /**
     * Null for users built from a cursor, a Parcel or a sign-in; only Gson fills it.
     */
    public Photo[] getPhotos() {
        return photos;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    /**
     * Null for users from Gson or a sign-in, since the field is transient and only the cursor,
     * Parcel and setter set it.
     */
    public Boolean getMainUser() {
        return mainUser;
    }

    public void setMainUser(Boolean mainUser) {
        this.mainUser = mainUser;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. photos are not written:
     * AppDAO.setUser links each photo back to its user, and Photo writes its user, so writing them
     * would recurse. They read back as null.
     */
    protected User(Parcel in) {
        id = in.readInt();
        username = in.readString();
        fullName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        locale = in.readString();
        bio = in.readString();
        profileImageUrl = in.readString();
        bannerImageUrl = in.readString();
        twitterId = in.readString();
        facebookId = in.readString();
        facebookToken = in.readString();
        instagramId = in.readString();
        instagramToken = in.readString();
        // readValue pairs with writeValue, which writes a type tag, so a null count comes back as
        // null rather than 0.
        doneCount = (Integer) in.readValue(Integer.class.getClassLoader());
        tasksCount = (Integer) in.readValue(Integer.class.getClassLoader());
        photosCount = (Integer) in.readValue(Integer.class.getClassLoader());
        favoritesCount = (Integer) in.readValue(Integer.class.getClassLoader());
        followersCount = (Integer) in.readValue(Integer.class.getClassLoader());
        followingCount = (Integer) in.readValue(Integer.class.getClassLoader());
        // 0 is false, 1 is true, 2 is null.
        byte followingThemVal = in.readByte();
        // Example: byte 1 gives true, 0 gives false, 2 gives null; any other byte reads as true.
        followingThem = (followingThemVal == 2) ? null : followingThemVal != 0;
        byte mainUserVal = in.readByte();
        mainUser = (mainUserVal == 2) ? null : mainUserVal != 0;
        String pushNotifications = in.readString();
        // Only the push notification string crosses the Parcel, so Settings is rebuilt from it and
        // a null string leaves settings null.
        settings = (pushNotifications == null) ? null : new Settings(pushNotifications);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(username);
        dest.writeString(fullName);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(locale);
        dest.writeString(bio);
        dest.writeString(profileImageUrl);
        dest.writeString(bannerImageUrl);
        dest.writeString(twitterId);
        dest.writeString(facebookId);
        dest.writeString(facebookToken);
        dest.writeString(instagramId);
        dest.writeString(instagramToken);
        dest.writeValue(doneCount);
        dest.writeValue(tasksCount);
        dest.writeValue(photosCount);
        dest.writeValue(favoritesCount);
        dest.writeValue(followersCount);
        dest.writeValue(followingCount);
        // The Booleans can be null, so they go through toByte instead of a plain 0 or 1 byte.
        dest.writeByte(toByte(followingThem));
        dest.writeByte(toByte(mainUser));
        // Settings is not Parcelable, so only its string is written, or null when there are no
        // settings.
        dest.writeString(settings == null ? null : settings.getPushNotifications());
    }

    /**
     * Maps null to 2, true to 1 and false to 0; the Parcel constructor decodes exactly these three
     * values.
     */
    private static byte toByte(Boolean value) {
        if (value == null) {
            return (byte) 2;
        }
        return (byte) (value ? 1 : 0);
    }

    /**
     * Android reads this field by name to rebuild a User from a Parcel, for instance when a User
     * is passed between screens in an Intent.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            // The array is created empty, its slots null until the Parcel fills them.
            return new User[size];
        }
    };
}
