package com.brivovio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.AppPageViewer.TabViewPageControllerActivity;
import com.brivovio.Database.AppDAO;
import com.brivovio.Login.LoginActivity;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.services.StatusesService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the backend stand-in on 127.0.0.1 with the app pointed at it, a fresh
 * database handle, local broadcasts and signed-out networks for each test, and the steps a person
 * takes between screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected static BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        if (backend == null)
            backend = BackendServer.start();
        AppConstants.API_BASE_URL = backend.baseUrl();
        Field instance = AppDAO.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mInstance");
        receivers.setAccessible(true);
        receivers.set(null, null);
        LoginManager.setDeviceAccount(null);
        AccessToken.setCurrentAccessToken(null);
        Twitter.setDeviceAccount(null);
        Twitter.logOut();
        GraphRequest.postedFeed.clear();
        StatusesService.posted.clear();
    }

    /** Lets the calls still on their way land, so that none reaches the next test. */
    @After
    public void letCallsLand() throws Exception {
        quiet();
    }

    /** Waits until the app makes no more calls to the backend. */
    protected static void quiet() throws Exception {
        for (int seen = -1; seen != backend.requests().size(); idle()) {
            seen = backend.requests().size();
            Thread.sleep(300);
        }
    }

    /** Runs what is posted to the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the backend as another person's app would, and returns the answer's body (which must be a success). */
    protected static String call(String method, String path, String token, String type, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null)
            connection.setRequestProperty("Authorization", "OAuth " + token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) { out.write(body); }
        }
        assertTrue(method + " " + path + ": " + connection.getResponseCode(), connection.getResponseCode() < 300);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /** The token the backend gives for the username and password (the password grant). */
    protected static String token(String username, String password) throws Exception {
        return new JSONObject(call("POST", "oauth/access_token", null, "application/x-www-form-urlencoded",
                ("grant_type=password&username=" + username + "&password=" + password).getBytes(UTF_8))).getString("access_token");
    }

    /** Lets the network threads and the main thread run until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (Boolean.TRUE.equals(condition.call()))
                return;
            Thread.sleep(20);
        }
        fail("condition not reached in 10 s");
    }

    /** Waits for the activity to start another one and returns its Intent. */
    protected static Intent nextStarted(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Follows the activity to the screen it starts, which must be of the given class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Logs in on the login screen as a person does and opens the main tabs it goes to. */
    protected static TabViewPageControllerActivity logIn(String username, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.usernameTextView, username);
        type(login, R.id.passwordTextView, password);
        click(login, R.id.loginButton);
        return follow(login, TabViewPageControllerActivity.class);
    }

    /** Measures and lays out the screen at a phone size, so lists make their rows. */
    protected static void layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** Taps the link with the given address in the text, as LinkMovementMethod does. */
    protected static void clickLink(TextView textView, String url) {
        Spanned text = (Spanned) textView.getText();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            if (span.getURL().equals(url)) {
                span.onClick(textView);
                idle();
                return;
            }
        }
        fail("no link " + url);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }
}
