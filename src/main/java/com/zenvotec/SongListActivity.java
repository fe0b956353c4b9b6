/*
 * The main screen turns the song_names string array into SongItem rows in a RecyclerView under a
 * banner ad. A single tap on a row opens SongPlayActivity with the row's position and song name as
 * extras. The options menu runs an update check with an interstitial ad, feedback email, store
 * rating, a developer page link and a share chooser. Two PlayerUtils instances on the application
 * context serve the menu. actionHelper is made in setupRecyclerView and adHelper after it in
 * onCreate, so both exist before the menu can be used.
 */
package com.zenvotec;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import update.UpdateChecker;

public class SongListActivity extends AppCompatActivity {

    private int selectedPosition;
    private View selectedView;
    private PlayerUtils adHelper;
    private PlayerUtils actionHelper;

    private String[] getSongNames() {
        return getResources().getStringArray(R.array.song_names);
    }

    private void setupRecyclerView() {

        actionHelper = new PlayerUtils(getApplicationContext());

         RecyclerView songList = findViewById(R.id.card_recycler_view);
         songList.setHasFixedSize(true);
         songList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));


        // The banner request registers one device as a test device before loading into adView.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("E7F5C4A1996C0E184BC21A06EA773198")
                .build();
        mAdView.loadAd(adRequest);

        final ArrayList<SongItem> songItems = buildSongList();

        SongAdapter songAdapter = new SongAdapter(getApplicationContext(), songItems);
        songList.setAdapter(songAdapter);

        // Taps are caught by intercepting touches rather than through click listeners on rows.
        // Returning false leaves every event to the list, so scrolling still works.
        songList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

                        final GestureDetector gestureDetector = new GestureDetector(SongListActivity.this, new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onSingleTapUp(MotionEvent e) {
                                return true;
                            }
                        });

                        @Override
                        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                            // The row under the finger is looked up on every event; the launch
                            // happens only when a row is there and the event completes a tap.
                            selectedView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

                            if (selectedView != null && gestureDetector.onTouchEvent(motionEvent)) {
                                selectedPosition = recyclerView.getChildAdapterPosition(selectedView);

                                Intent intent = new Intent(SongListActivity.this, SongPlayActivity.class);
                                intent.putExtra("position", selectedPosition);
                                // The adapter position indexes song_names directly, which holds
                                // because buildSongList adds one item per name in array order.
                                intent.putExtra("name", getSongNames()[selectedPosition]);
                                startActivity(intent);
                            }

                            return false;
                        }

                        @Override
                        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                        }

                        @Override
                        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                        }
                    }
        );

    }

    private ArrayList<SongItem> buildSongList() {
        ArrayList<SongItem> songItems = new ArrayList<>();

        // getSongNames reads the resource array again on each call, here once per loop test plus
        // once for the title.
        for (int i = 0; i < getSongNames().length; i++) {
            SongItem songItem = new SongItem();
            songItem.setTitle(getSongNames()[i]);

            songItems.add(songItem);
        }

        return songItems;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);

        // Mobile Ads is initialized before setupRecyclerView loads the banner.
        MobileAds.initialize(getApplicationContext(),getString(R.string.app_ad_unit_id));

        setupRecyclerView();

        adHelper = new PlayerUtils(getApplicationContext());


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every branch, including unknown ids, ends by returning true, so each item counts as
        // handled here.
        switch (item.getItemId()) {
            case R.id.item_update:
                // A manual update check is started with a Handler bound to the main thread, and an
                // interstitial text/image ad is loaded alongside it.
                UpdateChecker appUpdater = new UpdateChecker(SongListActivity.this, new Handler());
                appUpdater.setManualCheck(true).check();
                adHelper.showInterstitialAd("text");
                break;

            case R.id.item_feedback:
                actionHelper.sendFeedback();
                break;

            case R.id.item_rate:
                actionHelper.rateApp();
                break;

            case R.id.item_more:
                startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                break;

            case R.id.item_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is a fixed line followed by this app's web store link, offered
                // through a chooser.
                Uri storeUri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());

                String shareText = "Trikaal Sandhya- Android app on Google Play \n";
                shareText = shareText + storeUri.toString();
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject here");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, "Sharing Option"));
                break;

            default:
        }

        return true;
    }
}
