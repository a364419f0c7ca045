/*
 * Tests four view helpers on their own under Robolectric: the vertical scroll listener's bottom
 * callback, the toggle radio button's listener, the rewrite of URL spans into underline-free ones,
 * and the cursor adapter's change notifications. Each test builds its own activity or adapter,
 * drives it directly and records the callbacks in a counter or list, so no test depends on
 * another's state. The rows helper makes single-column cursors for the adapter test.
 */
package com.brivovio.RecyclerViewUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;

import com.brivovio.Signup.ToggleRadioButton.ToggleRadioButton;
import com.brivovio.Signup.ToggleRadioButton.ToggleRadioListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

// A plain Application: these view tests don't need ODTApp's Parse and analytics set-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewUtilitiesTest {

    @Test
    public void scrollListenerFiresAtTheBottomOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gives 100 rows of 100 px each, so the content is 10,000 px tall and the
        // bottom is far below the first screen.
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() {
                return 100;
            }
        });
        activity.setContentView(recyclerView);
        // Idling the main looper runs the pending layout, so the rows exist before the scroll
        // starts.
        shadowOf(Looper.getMainLooper()).idle();

        // A one-element array holds the counter because the anonymous listener can only capture
        // effectively final locals.
        final int[] bottomCalls = {0};
        recyclerView.addOnScrollListener(new OnVerticalScrollListener() {
            @Override
            public void onScrolledToBottom() {
                bottomCalls[0]++;
            }
        });

        // 1000 px is a tenth of the 10,000 px content, which is still far from the end, so no
        // bottom call is expected yet.
        recyclerView.scrollBy(0, 1000);
        assertEquals(0, bottomCalls[0]);

        // Asking for the full content height, 100 × 100 = 10,000 px, is more than remains, so the
        // list stops at its end. The two checks show it can't scroll further down and the callback
        // fired once across both scrolls.
        recyclerView.scrollBy(0, 100 * 100);
        assertFalse(recyclerView.canScrollVertically(1));
        assertEquals(1, bottomCalls[0]);
    }

    @Test
    public void toggleRadioButtonTogglesOnTapOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToggleRadioButton button = new ToggleRadioButton(activity);
        final List<String> calls = new ArrayList<>();
        button.setToggleRadioListener(new ToggleRadioListener() {
            @Override
            public void toggleOn(ToggleRadioButton toggleRadio) {
                calls.add("on");
            }

            @Override
            public void toggleOff(ToggleRadioButton toggleRadio) {
                calls.add("off");
            }
        });

        // Two clicks turn the button on and then off. The following setChecked calls change the
        // state from code, and the expected two-entry list shows that they do not reach the
        // listener.
        button.performClick();
        assertTrue(button.isChecked());
        button.performClick();
        assertFalse(button.isChecked());
        button.setChecked(true);
        button.setChecked(false);

        assertEquals("[on, off]", calls.toString());
    }

    @Test
    public void removeUnderlinesKeepsEachUrl() {
        // "@ann" covers 0 to 4 and "@bob" covers 9 to 13, four characters each, which is why each
        // span's end is checked as its start + 4.
        Spannable text = new SpannableString("@ann and @bob");
        text.setSpan(new URLSpan("com.brivovio.user://1"), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new URLSpan("com.brivovio.user://2"), 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable result = URLSpanNoUnderline.removeUnderlines(text);

        // The spans are looked up as URLSpan, so finding two also shows that the replacements are
        // URLSpan subclasses that keep their ranges.
        URLSpan[] spans = result.getSpans(0, result.length(), URLSpan.class);
        assertEquals(2, spans.length);
        for (URLSpan span : spans) {
            assertTrue(span instanceof URLSpanNoUnderline);
            int start = result.getSpanStart(span);
            // Each URL is matched by its start offset, so the check does not depend on the order
            // getSpans returns.
            assertEquals(start == 0 ? "com.brivovio.user://1" : "com.brivovio.user://2", span.getURL());
            assertEquals(start + 4, result.getSpanEnd(span));
        }
    }

    @Test
    public void cursorAdapterTellsTheListWhatChanged() {
        // The adapter starts with no cursor; only the two abstract methods are filled in, because
        // this test renders nothing.
        CursorRecyclerViewAdapter<RecyclerView.ViewHolder> adapter = new CursorRecyclerViewAdapter<RecyclerView.ViewHolder>(
                RuntimeEnvironment.getApplication(), null, "_id") {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) { }
        };
        final List<String> calls = new ArrayList<>();
        // Each notification is recorded as text so the whole sequence can be compared at once.
        // Callbacks not overridden here, such as removals, keep their no-op defaults and never
        // appear.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                calls.add("all");
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                calls.add("changed " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                calls.add("inserted " + positionStart + "+" + itemCount);
            }
        });

        // Expected trace: none to 2 rows gives "all"; 2 to 4 rows gives "inserted 2+2", the two
        // rows added after the old two; the requery gives "all"; changeCursor to an empty cursor
        // gives "all"; swapping to null gives the last "all".
        adapter.swapCursor(rows(2));
        Cursor page = rows(4);
        adapter.swapCursor(page);
        // The cursor is requeried while the adapter holds it, and the test expects a full change
        // notification for it, the third entry.
        page.requery();
        adapter.changeCursor(rows(0));
        // changeCursor, unlike swapCursor, must close the cursor it replaces.
        assertTrue(page.isClosed());
        // An empty cursor still gives an item count of 1, and the count stays 1 after the cursor
        // is removed.
        assertEquals(1, adapter.getItemCount());
        adapter.swapCursor(null);

        assertEquals("[all, inserted 2+2, all, all, all]", calls.toString());
        assertEquals(1, adapter.getItemCount());
    }

    /**
     * Builds a cursor with one "_id" column whose rows hold 1 to count; a count of 0 gives an
     * empty cursor.
     */
    private static Cursor rows(int count) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
        for (int i = 0; i < count; i++)
            cursor.addRow(new Object[] {i + 1});
        return cursor;
    }
}
