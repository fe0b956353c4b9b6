/*
 * Exercises the launch path. The splash screen leads to the song list, and the list shows three
 * rows whose taps open the player with the row's position and name. The adapter must also reset
 * row backgrounds when a holder is reused.
 */
package com.zenvotec;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashHidesItsBarThenOpensTheListAndCloses() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(splash.getSupportActionBar().isShowing());

        Intent next = null;
        // Real sleeps, not looper idling, wait up to 50 × 100 ms = 5 s for the next started
        // activity; the loop stops as soon as one appears.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(SongListActivity.class.getName(), next.getComponent().getClassName());
        // A short extra wait before expecting the splash to be finishing.
        Thread.sleep(100);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void listShowsTheSongsAndATapOpensThePlayer() {
        SongListActivity list = Robolectric.buildActivity(SongListActivity.class).setup().get();
        // Lets queued layout run so the RecyclerView has its rows as children.
        shadowOf(getMainLooper()).idle();
        RecyclerView rows = list.findViewById(R.id.card_recycler_view);
        String[] names = list.getResources().getStringArray(R.array.song_names);
        // Expected row backgrounds, in row order.
        int[] backgrounds = {R.drawable.a, R.drawable.b, R.drawable.c};
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_android)).getText().toString());
            assertEquals(backgrounds[i], shadowOf(row.getBackground()).getCreatedFromResId());
        }

        View second = rows.getChildAt(1);
        // A tap at the vertical middle of row 1 must start the player for position 1.
        tap(rows, second.getTop() + second.getHeight() / 2f);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(SongPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("position", -1));
        assertEquals(names[1], started.getStringExtra("name"));
    }

    @Test
    public void aTapBelowTheLastRowStartsNothing() {
        SongListActivity list = Robolectric.buildActivity(SongListActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView rows = list.findViewById(R.id.card_recycler_view);
        // 20 px under the last row lies outside every row, so no activity may start.
        tap(rows, rows.getChildAt(2).getBottom() + 20);
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aRecycledRowPastTheThirdDropsTheBackgroundOfTheFirstRows() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<SongItem> songs = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            songs.add(new SongItem());
            songs.get(i).setTitle("Song " + i);
        }
        SongAdapter adapter = new SongAdapter(context, songs);
        // One holder, bound first to position 0 and then to 3, acts as a recycled row.
        SongAdapter.SongViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 3);
        assertEquals("Song 3", row.titleView.getText().toString());
        // Position 3 lies past the three backgrounds, so binding it must clear the one left from
        // position 0.
        assertNull(row.itemView.getBackground());
    }

    /**
     * Sends a down and then an up 50 ms later, both at x = 20 and the given y, straight to the
     * view.
     */
    private static void tap(View view, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, y, 0));
    }
}
