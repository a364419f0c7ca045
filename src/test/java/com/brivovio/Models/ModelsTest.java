/*
 * Checks, on models built from JSON with Gson, that a User survives a Parcel round trip and a
 * round trip through AppDAO's database, that Photo.updateLikeString adds and removes one name in
 * its comma-separated list, and that AppDAO stores a category photo that carries neither a user
 * nor a task. Two users are judged equal when Gson turns them into the same JSON, so every
 * serialised field counts in the comparison.
 */
package com.brivovio.Models;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import com.brivovio.Database.AppDAO;
import com.brivovio.JobTest;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of the models that the jobs rest on (issue 3). */
public class ModelsTest extends JobTest {

    /**
     * A user JSON with nearly every field filled in, so a field that the parcel or the database
     * row drops shows up as a difference in the compared JSON.
     */
    private static final String USER = "{\"id\":77,\"username\":\"mo\",\"full_name\":\"Mo Lee\",\"first_name\":\"Mo\",\"last_name\":\"Lee\","
            + "\"email\":\"mo@example.com\",\"locale\":\"Oslo\",\"bio\":\"Hi\",\"profile_image_url\":\"http://127.0.0.1/a.png\","
            + "\"banner_image_url\":\"http://127.0.0.1/b.png\",\"twitter_id\":\"11\",\"facebook_id\":\"12\",\"facebook_token\":\"ft\","
            + "\"instagram_id\":\"13\",\"instagram_token\":\"it\",\"done_count\":1,\"tasks_count\":2,\"photos_count\":0,"
            + "\"followers_count\":4,\"following_them\":true,\"settings\":{\"push_notifications\":\"likes, dotd\"}}";

    @Test
    public void userComesBackWholeFromAParcel() {
        User user = new Gson().fromJson(USER, User.class);
        // The main-user flag is set after parsing, so both round trips must carry it on their own.
        user.setMainUser(true);
        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the first byte written.
        parcel.setDataPosition(0);

        User back = User.CREATOR.createFromParcel(parcel);
        assertEquals(new Gson().toJson(user), new Gson().toJson(back));
        assertTrue(back.getMainUser());
        // following_count is absent from the JSON, and the copy must leave it null as well.
        assertNull(back.getFollowingCount());
    }

    @Test
    public void userReadFromItsRowIsTheUserStored() {
        Context context = RuntimeEnvironment.getApplication();
        User user = new Gson().fromJson(USER, User.class);
        user.setMainUser(true);
        AppDAO.getInstance().setUser(user, context);

        // Read back by the id 77 given in the JSON.
        User back = AppDAO.getInstance().getMainUser(77, context);
        assertEquals(new Gson().toJson(user), new Gson().toJson(back));
        assertTrue(back.getMainUser());
        assertNull(back.getFavoritesCount());
        assertNull(back.getFollowingCount());
    }

    @Test
    public void likeAndUnlikeKeepTheOtherNames() {
        Photo photo = new Gson().fromJson("{\"id\":5,\"likes_count\":2,\"liked_by_string\":\"anna,ben\"}", Photo.class);
        // standardString holds the rebuilt comma list; an added name goes at the end.
        assertEquals("anna,ben,mo", photo.updateLikeString(true, "mo").standardString);
        assertEquals("anna,ben", photo.updateLikeString(false, "mo").standardString);

        // A stray comma before the name: only the main user's name goes.
        photo = new Gson().fromJson("{\"id\":6,\"likes_count\":2,\"liked_by_string\":\",mo,anna\"}", Photo.class);
        assertEquals("anna", photo.updateLikeString(false, "mo").standardString);
    }

    @Test
    public void categoryPhotoWithoutUserOrTaskIsStored() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Gson().fromJson("{\"id\":91,\"likes_count\":0,\"image_url\":\"http://127.0.0.1/p.png\"}", Photo.class));
        // Category 4 is the one read back below; its cursor must then hold exactly this row.
        AppDAO.getInstance().setPhotosWithCategory(photos, 4, 1, context);

        Cursor cursor = AppDAO.getInstance().getPhotoCursorForCategory(4, context);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
