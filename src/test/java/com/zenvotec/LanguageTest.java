/*
 * Checks on the player that the language buttons swap the lyrics shown, that choosing the current
 * language again changes nothing, and that the choice outlives the activity.
 */
package com.zenvotec;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import locale.LocaleHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void languageButtonsSwitchTheLyricsAndTheChoiceIsKept() {
        SongPlayActivity player = PlayerTest.open(2);
        TextView lyrics = player.findViewById(R.id.text_lyrics);
        ViewGroup languages = player.findViewById(R.id.languages);
        assertEquals(PlayerTest.lyrics("mr", 2), lyrics.getText().toString());

        // Child 0 is expected to be English and child 1 the starting language, mr.
        languages.getChildAt(0).performClick();
        assertEquals(PlayerTest.lyrics("en", 2), lyrics.getText().toString());
        assertEquals("en", LocaleHelper.getLanguage(player));

        // A placeholder that must survive a click on the language already active.
        lyrics.setText("unchanged");
        languages.getChildAt(0).performClick();
        assertEquals("unchanged", lyrics.getText().toString());

        languages.getChildAt(1).performClick();
        assertEquals(PlayerTest.lyrics("mr", 2), lyrics.getText().toString());

        languages.getChildAt(0).performClick();
        // A new activity built from the same intent must come up in the stored language through
        // its base context.
        SongPlayActivity next = Robolectric.buildActivity(SongPlayActivity.class, player.getIntent()).create().get();
        assertEquals("en", next.getBaseContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
