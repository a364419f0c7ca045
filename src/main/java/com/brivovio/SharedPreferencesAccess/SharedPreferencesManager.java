/*
 * Keeps the app's small persistent settings and session values in one private Android preferences
 * file. Each named getter or setter forwards a fixed key to one of the generic typed helpers at
 * the end. Those helpers open the file and either read with a default of false, 0 or an empty
 * string, or write through an editor saved with apply. Because reads fall back to defaults, the
 * check methods use contains to tell a stored value from an absent one. All methods are static and
 * take the Context to use, so this class itself holds no state.
 */
package com.brivovio.SharedPreferencesAccess;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {

    /**
     * Every method opens this one file name, so renaming it leaves all previously stored values
     * unreachable through this class.
     */
    private static final String BRIVOVIO_PREFERENCES = "BRIVOVIOPreferencesFile";

    public static void clearAll( Context context ) {

        SharedPreferences settings = context.getSharedPreferences( BRIVOVIO_PREFERENCES, Context.MODE_PRIVATE );
        // Removes every key in the file, including the access token, main user id, username and
        // password, so each check method returns false afterwards.
        settings.edit().clear().apply();

    }

    /**
     * Reads false until a value is saved, so a fresh install reports downloads as not allowed.
     */
    public static Boolean allowPhotoDownload(Context context) {
        return getBoolForKey("allowPhotoDownload", context);
    }

    public static void setAllowPhotoDownload(Boolean allow, Context context) {
        setBoolForKey("allowPhotoDownload", allow, context);
    }

    public static void setShownReviewDialog(Boolean asked, Context context) {
        setBoolForKey("shownReviewDialog", asked, context);
    }

    public static Boolean getShownReviewDialog(Context context) {
        return getBoolForKey("shownReviewDialog", context);
    }

    public static void setHasCameraPermission(Boolean hasPermission, Context context) {
        setBoolForKey("hasCameraPermission", hasPermission, context);
    }

    public static Boolean getHasCameraPermission(Context context) {
        return getBoolForKey("hasCameraPermission", context);
    }


    public static void setHasWritePermission(Boolean asked, Context context) {
        setBoolForKey("hasWritePermission", asked, context);
    }

    public static Boolean getHasWritePermission(Context context) {
        return getBoolForKey("hasWritePermission", context);
    }

    public static void setAskedForCameraPermissions(Boolean asked, Context context) {
        setBoolForKey("askedForCameraPermissions", asked, context);
    }

    public static Boolean getAskedForCameraPermissions(Context context) {
        return getBoolForKey("askedForCameraPermissions", context);
    }

    public static void setHasRunCategorySeed(Boolean on, Context context) {
        // The stored key is hasRunCategorySeed4, not the method name. Changing that string makes
        // the getter read false again on devices that already stored the old key.
        setBoolForKey("hasRunCategorySeed4", on, context);
    }

    public static Boolean getHasRunCategorySeed(Context context) {
        return getBoolForKey("hasRunCategorySeed4", context);
    }

    public static Boolean getHasRequestedFilePermissions(Context context) { return getBoolForKey("hasRequestedFilePermissions", context); }

    /**
     * Can only store true; nothing here resets it except clearAll or a direct setBoolForKey call.
     */
    public static void setHasRequestedFilePermissions(Context context) {
        setBoolForKey("hasRequestedFilePermissions",true, context);
    }

    public static Boolean getHasAllowedFilePermissions(Context context) { return getBoolForKey("allowedFilePermissions", context); }

    public static void setHasAllowedFilePermissions(Boolean didAllowFilePermission, Context context) {
        setBoolForKey("allowedFilePermissions",didAllowFilePermission, context);
    }

    public static void setFacebookShareDefaultOn(Boolean on, Context context) {
        setBoolForKey("facebookShareOn",on, context);
    }

    public static Boolean getFacebookShareDefaultOn(Context context) { return getBoolForKey("facebookShareOn", context); }


    public static void setTwitterShareDefaultOn(Boolean on, Context context) {
        setBoolForKey("twitterShareOn",on, context);
    }

    public static Boolean getTwitterShareDefaultOn(Context context) { return getBoolForKey("twitterShareOn", context); }

    public static void setPassword(String password, Context context) {
        setStringValueForKey("password", password, context);
    }

    public static String getPassword(Context context) {
        return getStringValueForKey("password", context);
    }

    public static void setUsername(String username, Context context) {
        setStringValueForKey("username", username, context);
    }

    public static String getUsername(Context context) {
        return getStringValueForKey("username", context);
    }

    public static void setSocialProfilePhotoUrl(String socialPhotoUrl, Context context) {
        setStringValueForKey("profileUrl", socialPhotoUrl, context);
    }

    public static String getSocialProfilePhotoUrl(Context context) {
        return getStringValueForKey("profileUrl", context);
    }

    /**
     * getSocialProfilePhotoUrl returns an empty string both when nothing was saved and when an
     * empty string was, so contains is the only way to tell the two apart.
     */
    public static Boolean checkForProfilePhotoUrl(Context context) {

        SharedPreferences settings = context.getSharedPreferences( BRIVOVIO_PREFERENCES, Context.MODE_PRIVATE );
        return settings.contains("profileUrl");

    }


    public static void setSocialBannerPhotoUrl(String socialPhotoUrl, Context context) {
        setStringValueForKey("bannerUrl", socialPhotoUrl, context);
    }

    public static Boolean checkForBannerPhotoUrl(Context context) {

        SharedPreferences settings = context.getSharedPreferences( BRIVOVIO_PREFERENCES, Context.MODE_PRIVATE );
        return settings.contains("bannerUrl");

    }

    public static String getSocialBannerPhotoUrl(Context context) {
        return getStringValueForKey("bannerUrl", context);
    }

    /**
     * Returns an empty string when no token is stored; a search built from it would send only the
     * OAuth prefix.
     */
    public static String getAccessToken(Context context) {

        return getStringValueForKey("access_token", context);

    }

    public static Boolean checkIfAccessTokenExists(Context context) {

        SharedPreferences settings = context.getSharedPreferences( BRIVOVIO_PREFERENCES, Context.MODE_PRIVATE );
        return settings.contains("access_token");

    }

    public static Boolean checkIfMainUserIdExists(Context context) {

        SharedPreferences settings = context.getSharedPreferences( BRIVOVIO_PREFERENCES, Context.MODE_PRIVATE );
        return settings.contains("main_user_id");

    }

    public static void setAccessToken(String accessToken, Context context) {

        setStringValueForKey("access_token", accessToken, context);

    }

    public static void setMainUserId(int mainUserId, Context context) {

        setIntValueForKey("main_user_id", mainUserId, context);

    }

    /**
     * Returns 0 when nothing is stored; checkIfMainUserIdExists tells that apart from a saved id
     * of 0.
     */
    public static int getMainUserId(Context context) {
        return getIntValueForKey("main_user_id", context);
    }


    /**
     * apply updates the in-memory values at once, so a following get in the same process sees the
     * new value, while the disk write happens in the background and its failure is not reported.
     */
    public static void setStringValueForKey(String key, String value, Context context) {
        SharedPreferences settings = context.getSharedPreferences( BRIVOVIO_PREFERENCES, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void setIntValueForKey(String key, int value, Context context) {
        SharedPreferences settings = context.getSharedPreferences( BRIVOVIO_PREFERENCES, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * putBoolean takes a primitive, so passing a null Boolean unboxes and throws
     * NullPointerException.
     */
    public static void setBoolForKey(String key, Boolean value, Context context) {
        SharedPreferences settings = context.getSharedPreferences( BRIVOVIO_PREFERENCES, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Missing keys read as false. A key stored under this name with another type makes getBoolean
     * throw ClassCastException; the same holds for the int and string readers below.
     */
    public static Boolean getBoolForKey(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(BRIVOVIO_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    public static int getIntValueForKey(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(BRIVOVIO_PREFERENCES, Context.MODE_PRIVATE);
        // Missing keys read as 0, the same value as a stored 0.
        return prefs.getInt(key, 0);
    }

    public static String getStringValueForKey(String key, Context context) {
        // Missing keys read as an empty string, so callers get "" rather than null for an unset
        // value.
        return context.getSharedPreferences( BRIVOVIO_PREFERENCES, Context.MODE_PRIVATE ).getString(key, "");
    }

}
