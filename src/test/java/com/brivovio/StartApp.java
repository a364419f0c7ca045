/*
 * Runs the app from StartUpActivity and follows each activity it starts until one starts nothing
 * more, then reports where the app rests. It prints that activity's class and every visible
 * non-empty text, and saves a 480×800 PNG drawn from the window's decor view. Native graphics mode
 * is set so the drawing gives real pixels.
 */
package com.brivovio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as its host does (`mvn -B -Pstart test`). With the backend stand-in up, it
 * launches StartUpActivity, follows each screen it starts to the one where it rests, prints that
 * screen and its texts and saves its picture as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends JobTest {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        while (true) {
            Intent next = null;
            // Each screen gets up to 50 rounds of idling plus a 20 ms sleep, about one second, to
            // start its next activity; if none is started, the loop treats it as the resting
            // screen.
            for (int i = 0; i < 50 && next == null; i++) {
                idle();
                next = shadowOf(screen).getNextStartedActivity();
                Thread.sleep(20);
            }
            if (next == null)
                break;
            // The next activity is built from the class the Intent names and is given that Intent,
            // so it receives the same extras.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                  .asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // Measuring and laying out at exactly 480×800 makes the view tree match the bitmap it is
        // drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
              View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    /**
     * A view that isn't VISIBLE is skipped with its whole subtree, so hidden texts are not
     * printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
