/*
 * Plays the app's bundled songs through SongPlayActivity under Robolectric. It checks playback,
 * navigation, seeking, repeat, audio focus, falling leaves, lock-screen handling and teardown,
 * plus the PlayerUtils and SongLoader helpers. setUp records every MediaPlayer the activity
 * creates and maps asset descriptors to strings. start opens the player as the list would, and
 * assertPlaying ties the playing file, title, lyrics and background to one song index. Other test
 * classes reuse open, start, choosePopupItem and lyrics.
 */
package com.zenvotec;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * 185000 ms, shown as 3:05.
     */
    static final int DURATION = 185000;
    /**
     * Filled in creation order. The tests read index 0 even after changing songs, so they expect
     * one MediaPlayer to be reused.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Records each MediaPlayer the activity creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // An asset's file descriptor becomes "asset@" plus its start offset, which lets
        // assertPlaying tell the three asset files apart.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    }

    static SongPlayActivity open(int position) {
        return start(position).get();
    }

    /** Opens the player as the list does, for the row at position; every song lasts DURATION. */
    static ActivityController<SongPlayActivity> start(int position) {
        // Every source reports DURATION and a zero preparation delay, so playback starts without
        // advancing the clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        Context context = RuntimeEnvironment.getApplication();
        // The same two extras the list puts in its intent.
        Intent intent = new Intent(context, SongPlayActivity.class).putExtra("position", position)
                .putExtra("name", context.getResources().getStringArray(R.array.song_names)[position]);
        return Robolectric.buildActivity(SongPlayActivity.class, intent).setup();
    }

    /** Opens the player's popup menu (btnMenu) and chooses the item with itemId. */
    static void choosePopupItem(SongPlayActivity player, int itemId) {
        player.findViewById(R.id.btnMenu).performClick();
        // Lets the click's posted work run so the popup window exists.
        shadowOf(getMainLooper()).idle();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                // Clicks every entry whose id matches, using the position as both row and id.
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
    }

    static String lyrics(String language, int index) {
        // Resolves from a copy of the application configuration, so the result does not depend on
        // the language stored for the player.
        Configuration configuration = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return RuntimeEnvironment.getApplication().createConfigurationContext(configuration).getResources()
                .getString(new int[]{R.string.song0, R.string.song1, R.string.song2}[index]);
    }

    /**
     * The resource id the drawable was created from, as Robolectric records it.
     */
    private static int resId(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private void assertPlaying(SongPlayActivity player, int index) throws Exception {
        MediaPlayer mediaPlayer = players.get(0);
        // Index 0 plays song1.mp3, so the file number is index + 1; its start offset identifies
        // the expected source.
        long offset = player.getAssets().openFd("song" + (index + 1) + ".mp3").getStartOffset();
        assertEquals(DataSource.toDataSource("asset@" + offset), shadowOf(mediaPlayer).getDataSource());
        assertTrue(mediaPlayer.isPlaying());
        String[] titles = {"Morning (upon wake up)", "Before eating", "Night (before going to bed)"};
        // Only the end is compared, so the label may carry a prefix before the title.
        assertTrue(((TextView) player.findViewById(R.id.songTitle)).getText().toString().endsWith(titles[index]));
        assertEquals(lyrics("mr", index), ((TextView) player.findViewById(R.id.text_lyrics)).getText().toString());
        int[] backgrounds = {R.drawable.b1, R.drawable.b13, R.drawable.b4};
        assertEquals(backgrounds[index], resId(player.findViewById(R.id.main_layout).getBackground()));
    }

    private static int playIcon(SongPlayActivity player) {
        return resId(((ImageButton) player.findViewById(R.id.btnPlay)).getDrawable());
    }

    @Test
    public void playsTheChosenSongAndThePlayButtonPausesAndResumes() throws Exception {
        SongPlayActivity player = open(1);
        assertPlaying(player, 1);
        assertEquals(R.drawable.pause, playIcon(player));

        player.findViewById(R.id.btnPlay).performClick();
        assertFalse(players.get(0).isPlaying());
        assertEquals(R.drawable.play, playIcon(player));

        player.findViewById(R.id.btnPlay).performClick();
        assertTrue(players.get(0).isPlaying());
        assertEquals(R.drawable.pause, playIcon(player));
    }

    @Test
    public void previousAndNextMoveAmongTheSongsAndStopAtTheEnds() throws Exception {
        SongPlayActivity player = open(0);
        player.findViewById(R.id.btnPrev).performClick();
        assertEquals("No previous", ShadowToast.getTextOfLatestToast());
        assertPlaying(player, 0);

        player.findViewById(R.id.btnNext).performClick();
        assertPlaying(player, 1);
        player.findViewById(R.id.btnNext).performClick();
        player.findViewById(R.id.btnNext).performClick();
        assertEquals("No next", ShadowToast.getTextOfLatestToast());
        assertPlaying(player, 2);
    }

    @Test
    public void timeLabelsAndBarFollowThePlayingSongAndDraggingSeeks() {
        SongPlayActivity player = open(0);
        // A short idle lets the progress updates fill the labels; 185000 ms shows as 3:05.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        TextView current = player.findViewById(R.id.songCurrentDurationLabel);
        assertEquals("3:05", ((TextView) player.findViewById(R.id.songTotalDurationLabel)).getText().toString());

        SeekBar bar = player.findViewById(R.id.songProgressBar);
        // Setting progress 50 and ending a drag seeks to 50 % of 185 s. The expected 92000 rather
        // than 92500 matches percentToMillis below.
        bar.setProgress(50);
        player.onStartTrackingTouch(bar);
        player.onStopTrackingTouch(bar);
        shadowOf(getMainLooper()).idle();
        assertEquals(92000, players.get(0).getCurrentPosition());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        // 1500 ms more from 92000 gives 93500, shown in whole seconds as 1:33, and 93.5 s of 185 s
        // still reads as 50 %.
        assertEquals("1:33", current.getText().toString());
        assertEquals(50, bar.getProgress());
    }

    @Test
    public void repeatPlaysTheSongAgainAndOtherwiseTheNextOneFollows() throws Exception {
        SongPlayActivity player = open(0);
        ImageButton repeat = player.findViewById(R.id.btnRepeat);
        repeat.performClick();
        assertEquals("Repeat is ON", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_repeat_focused, resId(repeat.getDrawable()));
        // DURATION + 100 ms lets the song finish; with repeat on, song 0 plays again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(DURATION + 100));
        assertPlaying(player, 0);

        repeat.performClick();
        assertEquals("Repeat is OFF", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_repeat, resId(repeat.getDrawable()));
        // With repeat off, reaching the end moves on to song 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(DURATION + 100));
        assertPlaying(player, 1);
    }

    @Test
    public void focusLossPausesAndGainResumesOnlyWhatTheLossPaused() {
        SongPlayActivity player = open(0);
        AudioManager audioManager = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // The listener the activity passed with its latest focus request.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        // A transient loss pauses and shows the play icon; the gain then resumes.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(players.get(0).isPlaying());
        assertEquals(R.drawable.play, playIcon(player));
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(players.get(0).isPlaying());
        assertEquals(R.drawable.pause, playIcon(player));

        // A pause by the user followed by a loss and a gain must stay paused, because only a pause
        // caused by losing focus is undone.
        player.findViewById(R.id.btnPlay).performClick();
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(players.get(0).isPlaying());
    }

    @Test
    public void aLeafFallsAcrossThePlayerAndIsThenRemoved() {
        // Frames run only as the test advances the clock, so the leaf is seen before it falls.
        ShadowChoreographer.setPaused(true);
        SongPlayActivity player = open(0);
        // 7000 ms is enough for a leaf to be added as the last child of main_layout.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(7000));
        RelativeLayout layout = player.findViewById(R.id.main_layout);
        ImageView leaf = (ImageView) layout.getChildAt(layout.getChildCount() - 1);
        assertTrue(Arrays.asList(R.drawable.leaf1, R.drawable.leaf2, R.drawable.leaf3, R.drawable.leaf4).contains(resId(leaf.getDrawable())));
        // 25000 ms more moves the leaf down and takes it off the layout.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25000));
        assertTrue(leaf.getTranslationY() > 0);
        assertNull(leaf.getParent());
    }

    @Test
    public void screenOffWakesThePlayerOverTheLockAndResumeLetsTheScreenSleep() {
        ActivityController<SongPlayActivity> screen = start(0);
        PowerManager power = (PowerManager) screen.get().getSystemService(Context.POWER_SERVICE);
        // The screen counts as off when the activity pauses.
        shadowOf(power).setIsInteractive(false);
        screen.pause();
        KeyguardManager keyguard = (KeyguardManager) screen.get().getSystemService(Context.KEYGUARD_SERVICE);
        // Pausing with the screen off must leave a keyguard lock enabled, set
        // FLAG_SHOW_WHEN_LOCKED and hold a wake lock.
        assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
        assertTrue((screen.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(power).setIsInteractive(true);
        // Resuming with the screen on must release that wake lock.
        screen.resume();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void destroyStopsTheLeafTimerAndTheProgressUpdates() throws Exception {
        // Threads alive before start, so the activity's java.util.Timer thread, named Timer-N, can
        // be singled out afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<SongPlayActivity> screen = start(0);
        Thread leafTimer = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> !before.contains(thread) && thread.getName().startsWith("Timer-")).findFirst().get();
        TextView current = screen.get().findViewById(R.id.songCurrentDurationLabel);
        screen.pause().stop().destroy();
        // Cleared after destroy; any progress update still scheduled would write a time into it
        // within 500 ms.
        current.setText("");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("", current.getText().toString());
        // Waits at most 2 s for the timer thread to end.
        leafTimer.join(2000);
        assertFalse(leafTimer.isAlive());
    }

    @Test
    public void timeAndPercentRules() {
        PlayerUtils utils = new PlayerUtils(RuntimeEnvironment.getApplication());
        // 62000 ms is 1:02; 3725000 ms is 1 h 2 min 5 s and gains an hour field; zero is 0:00.
        assertEquals("1:02", utils.formatTime(62000));
        assertEquals("1:02:05", utils.formatTime(3725000));
        assertEquals("0:00", utils.formatTime(0));
        // 25 rather than 37 means both times count in whole seconds: 1 s of 4 s. A 500 ms total is
        // 0 s, and 0 is expected.
        assertEquals(25, utils.getPercent(1500, 4000));
        assertEquals(0, utils.getPercent(0, 500));
        // 50 % of 185 s is 92.5 s, expected as 92000 ms.
        assertEquals(92000, utils.percentToMillis(50, 185000));
    }

    @Test
    public void songLoaderKeepsOnlyMp3FilesWithoutTheirSuffix() {
        // Only names ending in lower-case .mp3 are kept, in input order and without the suffix;
        // b.MP3, the folder and the text file drop out.
        ArrayList<HashMap<String, String>> songs = new SongLoader().scanSongs(new String[]{"song1.mp3", "images", "notes.txt", "b.MP3", "intro.mp3"});
        assertEquals(2, songs.size());
        assertEquals("song1", songs.get(0).get("songTitle"));
        assertEquals("intro", songs.get(1).get("songTitle"));
    }
}
