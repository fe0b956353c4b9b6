/*
 * Plays one of three MP3 files bundled in the app's assets, showing a matching background, title
 * and lyrics. It also lets the user seek, step to the previous or next song, repeat, switch the
 * lyrics language, and copy the current asset to external storage to register it as a ringtone,
 * alarm or contact ringtone. onCreate reads the starting index and scans the assets into songList.
 * loadSongAt then sets the file name, background and lyrics, and playSongAt resets the player and
 * plays the asset named by songList's "songTitle". currentIndex, currentFileName and mediaPlayer
 * are shared by the buttons, the completion callback and the ringtone code. A Timer and a
 * main-thread Handler separately spawn falling leaf animations every five seconds.
 */
package com.zenvotec;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import locale.LocaleHelper;
import update.UpdateChecker;

/**
 * The player calls onCompletion, the seek bar calls the tracking methods set in onCreate, and the
 * audio manager calls onAudioFocusChange after onCreate requests focus with this activity as
 * listener.
 */
public class SongPlayActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Index into songList and into loadSongAt's cases 0 to 2. It starts from the intent's
     * "position" extra (default 0), and the previous, next and completion handlers move it by one.
     */
    private int currentIndex;
    private TextView lyricsView;
    private TextView totalDurationLabel;
    private TextView currentDurationLabel;
    private ImageButton playButton;
    private ImageButton repeatButton;
    private SeekBar progressBar;
    /**
     * Replaced in onCreate by the loader's scan of the asset names; each entry is read for its
     * "songTitle" value, which plus ".mp3" is the asset that playSongAt opens.
     */
    private ArrayList<HashMap<String, String>> songList = new ArrayList<HashMap<String, String>>();
    private MediaPlayer mediaPlayer;
    /**
     * Both helpers wrap the application context. In this class appHelper is used only for
     * interstitial ads, while timeHelper formats times, converts between percent and milliseconds,
     * and opens feedback and rating.
     */
    private PlayerUtils appHelper;
    private PlayerUtils timeHelper;
    /**
     * Set only by loadSongAt. The ringtone methods copy this asset, and the previous, next and
     * completion handlers compare it with "song1.mp3" and "song3.mp3" to detect the first and last
     * song.
     */
    private String currentFileName;
    /**
     * Created during construction on the main thread, so progressUpdater runs there and may touch
     * views.
     */
    private final Handler progressHandler = new Handler();
    private PowerManager powerManager;
    /**
     * Toggled by the repeat button and read only by onCompletion.
     */
    private boolean repeatEnabled = false;
    /**
     * Set in onBackPressed so that a later onPause does not mark playback for resuming.
     */
    private boolean exiting = false;
    /**
     * Set by onPause when the activity leaves the screen while playing; onResume restarts playback
     * only if this is set and userPaused is false.
     */
    private boolean wasPlayingOnPause = false;
    /**
     * True after the play button paused playback, which keeps onResume from restarting a song the
     * user stopped.
     */
    private boolean userPaused = false;
    private int previousClickCount;
    private int nextClickCount;
    private RelativeLayout mainLayout;
    /**
     * Display density from onCreate; leaf size and offsets multiply dp values by it to get pixels.
     */
    private float density;
    private TextView titleView;
    String currentSongTitle;
    /**
     * Resources from a context set to the chosen language. Lyrics are read from here rather than
     * from the activity's own resources, so they follow in-app language changes without recreating
     * the activity.
     */
    private Resources localizedResources;
    /**
     * Display size filled in onCreate. Its right edge bounds each leaf's random sideways drift,
     * and its bottom sets how far a leaf falls.
     */
    private final Rect screenRect = new Rect();
    /**
     * Leaf views currently in mainLayout: added when spawned, removed when their animation ends.
     */
    private final ArrayList<View> leafViews = new ArrayList<View>();
    /**
     * Index of the checked dialog item. It starts at 0 to match the item preselected in
     * showRingtoneOptions.
     */
    private int selectedOption = 0;
    /**
     * Runs LeafSpawnTask on its own background thread every 5000 ms; onDestroy cancels it.
     */
    private Timer timer;
    /**
     * Acquired in onPause only when the screen is off, and released in onResume.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Wraps the base context through LocaleHelper before the activity uses it, so resources
     * resolved from the activity follow the stored language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Open application setting screen in android phone
	 */

    private void openAppSettings(View view) {
        Intent myAppSettings = new Intent();
        myAppSettings.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:" URI selects this app's details page rather than the general settings
        // list.
        myAppSettings.setData(Uri.parse("package:" + getPackageName()));
        // Opened from a Snackbar action. NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings
        // page out of the back stack and the recents list after the user leaves it.
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(myAppSettings);
    }

    /**
     * Only records the choice; nothing runs until Proceed is pressed.
     */
    private void setSelectedOption(DialogInterface dialog, int which) {
        selectedOption = which;
    }

    /**
     * Cancel handler; the choice is discarded and selectedOption keeps its value.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * selectedOption matches the item order in showRingtoneOptions: 0 ringtone, 1 alarm, 2
     * contact. setSystemRingtone checks for RingtoneManager.TYPE_RINGTONE when choosing its toast.
     */
    private void onProceed(DialogInterface dialog, int which) {
        //It handles only Alert Dialog Box
        if (selectedOption == 2) {
            // Request code 0 is the only one onActivityResult handles; the picked contact's URI
            // comes back in the result data.
            startActivityForResult(new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI), 0);
        } else if (selectedOption == 0) {
            setSystemRingtone(RingtoneManager.TYPE_RINGTONE);
        } else if (selectedOption == 1) {
            setSystemRingtone(RingtoneManager.TYPE_ALARM);
        }
    }

    /**
     * Grant callbacks trigger no action. Each ringtone method calls requestAppPermissions itself
     * and proceeds only when it returns true, so the action is not retried here after a grant.
     */
    @Override
    protected void onPermissionGranted(int requestCode) {
    }

    /**
     * Handles the contact picker started by onProceed: finds the contact's id, then gives every
     * phone number of that contact to setContactRingtone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    // Below API 23 permissions are granted at install, so the version check lets
                    // older devices proceed whatever the call returns.
                    boolean permissionGranted = requestAppPermissions(new String[]{Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, R.string.runtime_permissions_txt,
                            20);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissionGranted) {
                        Uri contact = data.getData();
                        // Cursor over the picked contact; only its first row's _ID is used.
                        Cursor Idcursor = managedQuery(contact, null, null, null, null);
                        if (Idcursor.moveToFirst()) {
                            String contactId = Idcursor
                                    .getString(Idcursor
                                            .getColumnIndex(ContactsContract.Contacts._ID));
                            // Selects every phone row of that contact. Each number triggers its
                            // own copy, MediaStore insert and contact update in
                            // setContactRingtone.
                            Cursor phoneNumberCursor = getContentResolver().query(
                                    CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    CommonDataKinds.Phone.CONTACT_ID + " = "
                                            + contactId, null, null);
                            while (phoneNumberCursor.moveToNext()) {
                                String number = phoneNumberCursor
                                        .getString(phoneNumberCursor
                                                .getColumnIndex(Phone.NUMBER));
                                setContactRingtone(number);
                            }
                            phoneNumberCursor.close();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Set a song as a contact ringtone
     *
     * Parameter : Contact number
     */

    private void setContactRingtone(String phoneNumber) {
        // Same permission set and request code as setSystemRingtone and onActivityResult.
        boolean permissionGranted = requestAppPermissions(new String[]{Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, R.string.runtime_permissions_txt,
                20);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissionGranted) {

            ContentValues values = new ContentValues();
            ContentResolver contentResolver = getContentResolver();
            // Destination is <external storage>/media/ringtone/<currentFileName>. mkdirs' result
            // is ignored, so an existing directory is fine.
            File absoluteToPath = Environment.getExternalStorageDirectory();
            String ABSOLUTE_ROOTDIR = absoluteToPath.getAbsolutePath() + "/media/ringtone";

            File dir = new File(ABSOLUTE_ROOTDIR);
            dir.mkdirs();
            String outPath = ABSOLUTE_ROOTDIR + "/" + currentFileName;

            File outFile = new File(outPath);
            AssetFileDescriptor asset = null;
            try {
                // openFd throws for assets stored compressed. The exception is swallowed, asset
                // stays null and no copy is made.
                asset = getAssets().openFd(currentFileName);
            } catch (Exception e) {
            }
            if (asset != null) {
                // Copies in 1024-byte chunks; try-with-resources closes both streams even when a
                // read or write fails.
                try (InputStream fIn = asset.createInputStream();
                     OutputStream myOutput = new FileOutputStream(outPath)) {
                    byte[] buffer = new byte[1024];
                    int size = 0;
                    while ((size = fIn.read(buffer)) != -1) {
                        myOutput.write(buffer, 0, size);
                    }
                } catch (IOException e) {
                }
            }

            // Removes any MediaStore row for this exact path, so the insert below does not add a
            // second row for the same file. The selection is DATA="<absolute path>".
            contentResolver.delete(MediaStore.Audio.Media.getContentUriForPath(outFile.getAbsolutePath()), MediaStore.MediaColumns.DATA + "=\"" + outFile.getAbsolutePath() + "\"", null);

            // PhoneLookup's filter URI matches contacts by the given number. Only the first match
            // is changed.
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    phoneNumber);

            String[] projection = {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.LOOKUP_KEY};

            Cursor cur = getContentResolver().query(uri, projection, null, null, null);


            if (cur != null && cur.moveToFirst()) {
                //Get the first contact
                cur.moveToFirst();
                // Builds a lookup URI from the row's _ID (column 0) and LOOKUP_KEY (column 1), the
                // order of the projection above.
                Uri lookupUri = Contacts.getLookupUri(cur.getLong(0), cur.getString(1));

                values.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, currentFileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                // Registers the copied file as a ringtone-capable audio item. A null result skips
                // the contact update and the toast.
                Uri newUri = contentResolver.insert(MediaStore.Audio.Media.getContentUriForPath(outFile.getAbsolutePath()), values);
                if (newUri != null) {
                    // The new media item's URI string becomes the contact's custom ringtone.
                    values.put(Contacts.CUSTOM_RINGTONE, newUri.toString());
                    getContentResolver().update(lookupUri, values, null, null);
                    Toast.makeText(SongPlayActivity.this, "Contact ringtone set successfully.",
                            Toast.LENGTH_SHORT).show();
                }

            }
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Maps index 0, 1 or 2 to an asset name, a background and the lyrics string; any other index
     * leaves everything unchanged. For example, index 1 gives "song2.mp3", background b13 and
     * R.string.song1. Lyrics come from localizedResources, so applyLocale must have run first.
     */
    private void loadSongAt(boolean userSelection, int positionIndex) {
        switch (positionIndex) {
            case 0:
                currentFileName = "song1.mp3";
                mainLayout.setBackgroundResource(R.drawable.b1);
                lyricsView.setText(localizedResources.getString(R.string.song0));
                break;
            case 1:
                currentFileName = "song2.mp3";
                mainLayout.setBackgroundResource(R.drawable.b13);
                lyricsView.setText(localizedResources.getString(R.string.song1));
                break;
            case 2:
                mainLayout.setBackgroundResource(R.drawable.b4);
                currentFileName = "song3.mp3";
                lyricsView.setText(localizedResources.getString(R.string.song2));
                break;
        }
    }

    /**
     * Plays songList entry idx from its start and restarts the progress loop. The asset is read
     * through a file descriptor with its offset and length because it lives inside the APK.
     */
    private void playSongAt(int idx) {
        if (mediaPlayer != null) {
            try {
                // reset returns the player to idle, which setDataSource requires, even if a song
                // is playing.
                mediaPlayer.reset();
                currentSongTitle=songList.get(idx).get("songTitle");

                // The title text is the same in every language; only the three known titles change
                // it.
                switch(currentSongTitle){
				case "song1":
					titleView.setText("स्मृति दान \n Morning (upon wake up)");
					break;
					case "song2":
					titleView.setText("शक्ति दान \n Before eating");
					break;
					case "song3":
					titleView.setText("शान्ति दान\n Night (before going to bed)");
					break;
				}


                AssetFileDescriptor descriptor;
                try {
                    descriptor = getAssets().openFd(currentSongTitle+".mp3");

                    mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    // The descriptor can be closed once setDataSource has taken it.
                    descriptor.close();
                } catch (Exception e) {
                }
                // Synchronous prepare blocks the main thread until the data source is ready.
                mediaPlayer.prepare();
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.pause);
                progressBar.setProgress(0);
                // The bar works in percent (0 to 100); timeHelper converts between that and
                // milliseconds.
                progressBar.setMax(100);
                startProgressUpdates();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Single-choice dialog whose item order must match the index checks in onProceed. Item 0 is
     * shown checked, and the choice acts only on Proceed.
     */
    private void showRingtoneOptions() {
        String[] choiceList = {"Set as a Ringtone", "Set as an Alarm", "Assign to a Contact"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select option");
        builder.setSingleChoiceItems(choiceList, 0,
                (dialog, selectedIndex) -> setSelectedOption(dialog, selectedIndex));
        builder.setPositiveButton("Proceed",
                (dialog, positiveLabelIndex) -> onProceed(dialog, positiveLabelIndex));
        builder.setNegativeButton("Cancel",
                (dialog, negativeLabelIndex) -> dismissDialog(dialog, negativeLabelIndex));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showOverflowMenu(View rootView) {
        // Anchored at the view that was tapped, the menu button in onCreate.
        PopupMenu popupMenu = new PopupMenu(this, rootView);
        popupMenu.getMenuInflater().inflate(R.menu.menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning true marks the item as handled; unknown ids return false.
                switch (item.getItemId()) {
                    case R.id.item_update:
                        // Creates a checker with a main-thread Handler in manual mode and shows an
                        // interstitial alongside it.
                        UpdateChecker updateHelper = new UpdateChecker(SongPlayActivity.this, new Handler());
                        updateHelper.setManualCheck(true).check();
                        appHelper.showInterstitialAd("text");
                        return true;
                    case R.id.item_feedback:
                        timeHelper.sendFeedback();
                        return true;
                    case R.id.item_rate:
                        timeHelper.rateApp();
                        return true;
                    case R.id.item_more:
                        Intent openLink =
                                new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("https://play.google.com/store/apps/developer?id="
                                                + "Example+Developer"));
                        startActivity(openLink);
                        return true;
                    case R.id.item_share:
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        String text =
                                "Trikaal Sandhya- Android app on Google Play \n"
                                        + Uri.parse("https://play.google.com/store/apps/details?id="
                                        + getPackageName());
                        String subject = "Subject here";
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        startActivity(Intent.createChooser(shareIntent, "Sharing Option"));
                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * Stores the language through LocaleHelper and keeps the resulting resources. Views are not
     * recreated, so only text later set from localizedResources changes.
     */
    private void applyLocale(String languageCode) {
        Context localizedContext = LocaleHelper.setLocale(this, languageCode);
        localizedResources = localizedContext.getResources();
    }

    /**
     * Copies the current asset into the ringtone directory, registers it in MediaStore, and makes
     * it the system default for ringtoneType (TYPE_RINGTONE or TYPE_ALARM from onProceed).
     */
    private void setSystemRingtone(int ringtoneType) {
        boolean permissionGranted = requestAppPermissions(new String[]{Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, R.string.runtime_permissions_txt,
                20);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissionGranted) {
            AssetFileDescriptor fileData;
            File absoluteToPath = Environment.getExternalStorageDirectory();
            String ABSOLUTE_ROOTDIR = absoluteToPath.getAbsolutePath() + "/media/ringtone";

            File dir = new File(ABSOLUTE_ROOTDIR);
            dir.mkdirs();

            // The destination path matches setContactRingtone's, so both write the same file for
            // the same song.
            File outfile = new File(ABSOLUTE_ROOTDIR, currentFileName);
            ContentResolver cr = getApplicationContext().getContentResolver();
            fileData = null;
            try {
                fileData = getAssets().openFd(currentFileName);
            } catch (Exception e) {
            }
            // If openFd failed above, fileData is null here and createInputStream throws.
            try (InputStream fIn = fileData.createInputStream();
                 OutputStream myOutput = new FileOutputStream(outfile)) {
                byte[] buffer = new byte[1024];
                int size = 0;
                while ((size = fIn.read(buffer)) != -1) {
                    myOutput.write(buffer, 0, size);
                }
            } catch (IOException e) {
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, outfile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, "Manache Shlok Ringtone");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            // Read after the copy, so it is the copied byte count; File.length gives 0 if the file
            // does not exist.
            values.put(MediaStore.MediaColumns.SIZE, outfile.length());
            values.put(MediaStore.MediaColumns.ARTIST, getString(R.string.app_name));
            // Flags the item as ringtone, notification and alarm and not music, whichever type is
            // being set, so it appears in all three system pickers.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            try {
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(outfile
                        .getAbsolutePath());
                // Deletes any earlier row for this path before inserting, as setContactRingtone
                // does.
                this.getApplication().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + outfile.getAbsolutePath() + "\"", null);
                Uri newUri = cr.insert(uri, values);
                RingtoneManager mRingtoneManager = new RingtoneManager(getApplicationContext());
                if (mRingtoneManager.getValidRingtoneUri(getApplicationContext()) != null) {
                    mRingtoneManager.setStopPreviousRingtone(true);
                }
				
                // Writes the system default for the requested type. A failure here, such as a
                // refused settings write, falls to the catch, which offers the app settings page.
                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), ringtoneType, newUri);
                Toast feedback = null;
                // Any type other than TYPE_RINGTONE reports the alarm message; onProceed passes
                // only TYPE_RINGTONE or TYPE_ALARM.
                if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    feedback = Toast.makeText(getApplicationContext(),
                            "Ringtone set successfully", Toast.LENGTH_SHORT);
                } else {
                    feedback = Toast.makeText(getApplicationContext(),
                            "Alarm Ringtone set successfully", Toast.LENGTH_SHORT);
                }
                feedback.show();
            } catch (Exception e) {
                e.printStackTrace();
                // Indefinite Snackbar whose ENABLE action opens this app's details screen through
                // openAppSettings.
                Snackbar.make(findViewById(android.R.id.content),
                                R.string.runtime_permissions_txt, Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE",
                                view -> openAppSettings(view)).show();
            }
        } else {
            // Reached only on API 23 and above when requestAppPermissions returned false.
            Toast toast = Toast.makeText(getApplicationContext(), "Not able to set ringtone. Please enable permission", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Switches the lyrics language in place. The title text is fixed per song, and the lyrics are
     * reloaded from the new resources. The mapping is off by one: "song1" uses R.string.song0,
     * "song2" R.string.song1 and "song3" R.string.song2, matching loadSongAt.
     */
    private void switchLanguage(String languageCode) {
        applyLocale(languageCode);
        //Updating UI elements based on the selected songs
        this.currentSongTitle=songList.get(currentIndex).get("songTitle");

        switch(this.currentSongTitle){
            case "song1":
                titleView.setText("स्मृति दान \n Morning (upon wake up)");
                break;
                case "song2":
                titleView.setText("शक्ति दान \n Before eating");
                break;
                case "song3":
                titleView.setText("शान्ति दान\n Night (before going to bed)");
                break;
        }

        if (this.currentSongTitle.equals("song1")) {
            lyricsView.setText(localizedResources.getString(R.string.song0));
        } else if (this.currentSongTitle.equals("song2")) {
            lyricsView.setText(localizedResources.getString(R.string.song1));

        } else if (this.currentSongTitle.equals("song3")) {
            lyricsView.setText(localizedResources.getString(R.string.song2));
        }

        // Hiding and then showing the lyrics view requests a new layout of it with the replaced
        // text.
        lyricsView.setVisibility(View.GONE);
        lyricsView.setVisibility(View.VISIBLE);
    }

    /**
     * Public with a View parameter, the form a layout's onClick attribute calls. It does nothing
     * if LocaleHelper already reports "en", ignoring case.
     */
    public void onClickEnglish(View view) {
        if (LocaleHelper.getLanguage(this).equalsIgnoreCase("en")) {
            return;
        }
        switchLanguage("en");
    }

    /**
     * Same as onClickEnglish, for "mr", which is also the language onCreate applies first.
     */
    public void onClickMarathi(View view) {
        if (LocaleHelper.getLanguage(this).equalsIgnoreCase("mr")) {
            return;
        }
        switchLanguage("mr");
    }

    /**
     * Runs on the Timer's thread, so it only posts message 1 and leaves all view work to
     * leafHandler on the main thread; the message code is not read.
     */
    private class LeafSpawnTask extends TimerTask {
        @Override
        public void run() {
            leafHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Initial Timer delay in milliseconds, so the first leaf is requested at once.
     */
    private final int defaultOffset = 0;
    private final boolean autoStart = false;
    /**
     * One of these four images is picked uniformly for each leaf.
     */
    private final int[] leafDrawables = {R.drawable.leaf1,R.drawable.leaf2,R.drawable.leaf3,R.drawable.leaf4};
    /**
     * Bound to the main thread because it is created during construction. It inflates a leaf, adds
     * it to mainLayout, places it and starts its fall.
     */
    private final Handler leafHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int randomIndex = new Random().nextInt(leafDrawables.length);
            Drawable leafDrawable = getResources().getDrawable(leafDrawables[randomIndex]);
            // Inflated with no parent, so the view has no layout params until addView gives it
            // RelativeLayout defaults; that is why the cast below must come after addView.
            ImageView leafImageView = (ImageView) LayoutInflater.from(SongPlayActivity.this).inflate(R.layout.ani_image_view, null);
            leafImageView.setImageDrawable(leafDrawable);
            mainLayout.addView(leafImageView);
            leafViews.add(leafImageView);

            RelativeLayout.LayoutParams leafLayoutParams = (RelativeLayout.LayoutParams) leafImageView.getLayoutParams();
            // A top margin of -150 dp starts the leaf above the screen, and the size is 60 dp
            // square. With density 2 that is a -300 px margin and a 120×120 px leaf.
            leafLayoutParams.setMargins(100, (int) (-150 * density), 200, 200);
            leafLayoutParams.width = (int) (60 * density);
            leafLayoutParams.height = (int) (60 * density);

            animateLeaf(leafImageView);

        }
    };

    /**
     * Rotates the leaf about its centre and moves it right and down over 10 s after a random delay
     * of 0 to 5999 ms. The accelerate interpolator makes it fall faster as it goes.
     */
    private void animateLeaf(ImageView leaf) {
        leaf.setPivotX(leaf.getWidth() / 2);
        leaf.setPivotY(leaf.getHeight() / 2);

        final long startDelay = new Random().nextInt(6000);
        ValueAnimator leafAnimator = ValueAnimator.ofFloat(0, 1f);
        leafAnimator.setDuration(10000);
        leafAnimator.setInterpolator(new AccelerateInterpolator());
        leafAnimator.setStartDelay(startDelay);
        leafAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Final rotation between 50 and 150 degrees: Math.random()*101 is in [0, 101), plus
            // 50, truncated.
            final int randomAngle = (int) ((Math.random() * 101) + 50);
            // Random in [0, screenRect.right). Random.nextInt rejects a bound of zero, so
            // screenRect must already hold the display size.
            final int randomOffset = new Random().nextInt(screenRect.right);

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                leaf.setRotation(randomAngle * progress);
                // At full progress the leaf has moved randomOffset − 40 px sideways and screen
                // height plus 200 dp down. For example, a bottom of 1920 at density 3 gives 2520
                // px, past the bottom edge.
                leaf.setTranslationX((randomOffset - 40) * progress);
                leaf.setTranslationY((screenRect.bottom + 200 * density) * progress);
            }
        });
        // Once off screen, the leaf is taken out of the layout and the list.
        leafAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mainLayout.removeView(leaf);
                leafViews.remove(leaf);
            }
        });
        leafAnimator.start();
    }

    /**
     * Shows elapsed time, total time and percent for the playing song. While the player is paused
     * or absent, both values stay 0, so the labels and bar show what PlayerUtils gives for zero.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long totalDuration = 0;
            long currentDuration = 0;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                totalDuration = mediaPlayer.getDuration();
                currentDuration = mediaPlayer.getCurrentPosition();
            }

            totalDurationLabel.setText(timeHelper.formatTime(totalDuration));
            currentDurationLabel.setText(timeHelper.formatTime(currentDuration));
            int progress = timeHelper.getPercent(currentDuration, totalDuration);
            progressBar.setProgress(progress);
            // Reschedules itself every 100 ms until removed. It is started when a song starts
            // playing and again after a seek.
            progressHandler.postDelayed(this, 100);
        }
    };

    /**
     * Builds the player screen and starts the first song. requestWindowFeature must come before
     * setContentView, and applyLocale("mr") must come before loadSongAt because the lyrics are
     * read from localizedResources.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        applyLocale("mr");
        requestAppPermissions(new String[]{Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, R.string.runtime_permissions_txt,
                20);
        // On API 23 and above, system settings need a separate grant. Without it, the app opens
        // the manage-write-settings page for this package and asks the user to come back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), "Please Enable and press back", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + this.getApplication().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }


        appHelper = new PlayerUtils(getApplicationContext());

        Display display = getWindowManager().getDefaultDisplay();
        display.getRectSize(screenRect);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        density = metrics.density;
        timer = new Timer();
        // The first leaf message is handled on the main thread only after onCreate returns, so
        // mainLayout is set by the time leafHandler uses it.
        timer.schedule(new LeafSpawnTask(), defaultOffset, 5000L);

        setContentView(R.layout.activity_song_play);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        Intent intent = getIntent();
        // The caller passes the starting song as "position"; 0 selects the first song.
        currentIndex = intent.getIntExtra("position", 0);
        mainLayout = findViewById(R.id.main_layout);
        playButton = findViewById(R.id.btnPlay);
        ImageButton menuButton = findViewById(R.id.btnMenu);
        ImageButton previousButton = findViewById(R.id.btnPrev);
        ImageButton nextButton = findViewById(R.id.btnNext);
        repeatButton = findViewById(R.id.btnRepeat);
        ImageButton ringtoneButton = findViewById(R.id.btnSetRingtone);
        progressBar = findViewById(R.id.songProgressBar);
        currentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
        totalDurationLabel = findViewById(R.id.songTotalDurationLabel);
        lyricsView = findViewById(R.id.text_lyrics);
        titleView = findViewById(R.id.songTitle);


        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("E78AF4C3B7CD3C01FE73C7B3EBE0EDFF").build();
        mAdView.loadAd(adRequest);

      

        // Needs only the index, so it can run before songList is scanned.
        loadSongAt(false, currentIndex);

        mediaPlayer = new MediaPlayer();
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Gains focus for music so that onAudioFocusChange is told when another app takes it; the
        // returned result is not checked.
        manager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        SongLoader loader = new SongLoader();
        timeHelper = new PlayerUtils(getApplicationContext());

        progressBar.setOnSeekBarChangeListener(this);

        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(this);
        }

        String[] assetFiles = null;
        try {
            // Lists file names at the asset root; scanSongs builds songList from them.
            assetFiles = this.getResources().getAssets().list("");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Throws NullPointerException when listing failed, stopping onCreate before songList is
        // read.
        Objects.requireNonNull(assetFiles);
        songList = loader.scanSongs(assetFiles);


        this.currentSongTitle=songList.get(currentIndex).get("songTitle");

        switch(this.currentSongTitle){
            case "song1":
                titleView.setText("स्मृति दान \n Morning (upon wake up)");
                break;
            case "song2":
                titleView.setText("शक्ति दान \n Before eating");
                break;
            case "song3":
                titleView.setText("शान्ति दान\n Night (before going to bed)");
                break;
        }
        playSongAt(currentIndex);

        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Toggles playback. userPaused records a user pause so onResume will not override
                // it.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    userPaused = true;
                    playButton.setImageResource(R.drawable.play);
                } else if (mediaPlayer != null) {

                    mediaPlayer.start();
                    userPaused = false;
                    playButton.setImageResource(R.drawable.pause);
                }
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverflowMenu(v);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                playButton.setImageResource(R.drawable.play);
                // The first song is detected by file name, not by index. The song is loaded and
                // played at currentIndex - 1 before the index is updated, and playSongAt switches
                // the icon back to pause on success.
                boolean atFirstSong = currentFileName.equalsIgnoreCase("song1.mp3");
                previousClickCount++;
                if (!atFirstSong) {
                    loadSongAt(false, currentIndex - 1);
                    playSongAt(currentIndex - 1);
                    currentIndex = currentIndex - 1;
                    currentSongTitle=songList.get(currentIndex).get("songTitle");

                    switch(currentSongTitle){
                        case "song1":
                            titleView.setText("स्मृति दान \n Morning (upon wake up)");
                            break;
                        case "song2":
                            titleView.setText("शक्ति दान \n Before eating");
                            break;
                        case "song3":
                            titleView.setText("शान्ति दान\n Night (before going to bed)");
                            break;
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "No previous", Toast.LENGTH_SHORT).show();
                    appHelper.showInterstitialAd("text");
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                playButton.setImageResource(R.drawable.play);
                // Mirrors the previous button with currentIndex + 1; "song3.mp3" marks the last
                // song, and reaching it shows a toast and an interstitial instead.
                boolean atLastSong = currentFileName.equalsIgnoreCase("song3.mp3");
                nextClickCount++;
                if (!atLastSong) {
                    loadSongAt(false, currentIndex + 1);
                    playSongAt(currentIndex + 1);
                    currentIndex = currentIndex + 1;
                    currentSongTitle=songList.get(currentIndex).get("songTitle");
                    switch(currentSongTitle){
						case "song1":
						titleView.setText("स्मृति दान \n Morning (upon wake up)");
						break;
						case "song2":
						titleView.setText("शक्ति दान \n Before eating");
						break;
						case "song3":
						titleView.setText("शान्ति दान\n Night (before going to bed)");
						break;
					}
                } else {
                    Toast.makeText(getApplicationContext(), "No next", Toast.LENGTH_SHORT).show();
                    appHelper.showInterstitialAd("text");
                }
            }
        });

        ringtoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRingtoneOptions();
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the flag and icon; the current song is not affected until it
                // completes.
                if (repeatEnabled) {
                    repeatEnabled = false;
                    Toast.makeText(getApplicationContext(), "Repeat is OFF", Toast.LENGTH_SHORT).show();
                    repeatButton.setImageResource(R.drawable.btn_repeat);
                } else {
                    repeatEnabled = true;
                    Toast.makeText(getApplicationContext(), "Repeat is ON", Toast.LENGTH_SHORT).show();
                    repeatButton.setImageResource(R.drawable.btn_repeat_focused);
                }
            }
        });
    }

    /**
     * Releases the player and sets it to null so later callbacks see no player, stops the progress
     * loop and the leaf timer, and gives up audio focus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        progressHandler.removeCallbacks(progressUpdater);
        timer.cancel();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
    }

    private void startProgressUpdates() {
        // Removes a running chain first, so each song start or seek leaves only one.
        progressHandler.removeCallbacks(progressUpdater);
        // The first tick comes 100 ms after the start.
        progressHandler.postDelayed(progressUpdater, 100);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playButton.setImageResource(R.drawable.play);
        // With repeat off the next song is loaded and played, as the next button does, so index,
        // file and player stay in step. With repeat on, the same song plays again.
        boolean atLastSong = currentFileName.equalsIgnoreCase("song3.mp3");
        if (!repeatEnabled) {
            if (!atLastSong) {
                loadSongAt(false, currentIndex + 1);
                playSongAt(currentIndex + 1);
                currentIndex = currentIndex + 1;
            } else {
                // After the last song with repeat off, playback stays stopped and an interstitial
                // is shown.
                appHelper.showInterstitialAd("text");
            }
        } else {
            // playSongAt resets the player and starts the same song again from 0.
            playSongAt(currentIndex);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the progress loop so it does not move the thumb while the user drags.
        progressHandler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressHandler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            int totalDuration = mediaPlayer.getDuration();
            // Converts the bar's 0–100 value to a position in milliseconds within the song's
            // length, seeks there, and then restarts the loop.
            int seekPosition = timeHelper.percentToMillis(seekBar.getProgress(), totalDuration);
            mediaPlayer.seekTo(seekPosition);
        }
        startProgressUpdates();
    }

    /**
     * Seeking happens only when the drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Releases the wake lock that onPause took when the screen went off.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Restarts playback only if a song was playing when the activity last left the screen and
        // the user had not paused it.
        if (wasPlayingOnPause) {
            if (mediaPlayer != null && !userPaused) {
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.pause);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Separates leaving the activity with the screen on from a pause caused by the screen
        // turning off.
        boolean isScreenOn = powerManager.isScreenOn();
        if (!exiting && isScreenOn) {
            // Records that a song was playing and shows the play icon; the player itself is not
            // paused here.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                wasPlayingOnPause = true;
                playButton.setImageResource(R.drawable.play);
            }
        }
        // When the pause comes from the screen turning off, this wakes the screen again and shows
        // the player over the keyguard, which stays locked. onResume releases the wake lock.
        if (!isScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            // Held with no timeout until onResume releases it.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
            wakeLock.acquire();
        }
    }

    /**
     * Set only when focus loss paused the song, so regaining focus resumes only those pauses, not
     * a user pause.
     */
    boolean pausedByFocus = false;

    @Override
    public void onAudioFocusChange(int focusChange) {
        ImageButton playPauseButton = findViewById(R.id.btnPlay);
        // AudioManager's focus-loss codes are negative (loss, transient loss, can-duck) and gains
        // are positive, so every kind of loss pauses playback.
        if (focusChange <= 0) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                pausedByFocus = true;
                mediaPlayer.pause();
                playPauseButton.setImageResource(R.drawable.play);
            }
        } else {
            if (mediaPlayer != null && pausedByFocus) {
                mediaPlayer.start();
                pausedByFocus = false;
                playPauseButton.setImageResource(R.drawable.pause);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and exiting is set before the onPause that
        // follows. Releasing and nulling the player here makes onDestroy skip a second release.
        super.onBackPressed();
        exiting = true;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
