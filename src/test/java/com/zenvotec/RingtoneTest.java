/*
 * Runs the player's set-ringtone dialog against a content provider that serves both the media
 * store and contacts. It checks the copied file, the inserted media row, the system setting or
 * contact updates that point at it, and the toast. The last test covers the permission requests
 * made at start and after a rationale snackbar.
 */
package com.zenvotec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

    /**
     * The full set, in this order, is what the GRANT action must request.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    /** Stands in for the device's media store and contacts: contact 7 has two numbers. */
    public static class Device extends ContentProvider {
        /**
         * Each insert's uri and values, and each update's values, are kept in call order for the
         * assertions.
         */
        final List<Uri> inserted = new ArrayList<>();
        final List<ContentValues> insertedValues = new ArrayList<>();
        final List<ContentValues> contactUpdates = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor;
            // Queries outside contacts, such as a media store lookup, get an empty cursor with
            // only _ID.
            if (!uri.getAuthority().equals(ContactsContract.AUTHORITY)) {
                cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            } else if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // Phone queries return two numbers only when the selection ends in contact id 7.
                if (selection.endsWith(" 7")) {
                    cursor.addRow(new Object[]{"555-0101"});
                    cursor.addRow(new Object[]{"555-0102"});
                }
            } else {
                // Any other contacts query returns contact 7 with lookup key key7.
                cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY});
                cursor.addRow(new Object[]{7, "key7"});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(uri);
            insertedValues.add(values);
            // Ids count inserts: the first returns uri/1 and the second uri/2, which the contact
            // test relies on.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Every update is recorded and reports one changed row.
            contactUpdates.add(values);
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override public boolean onCreate() { return true; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    }

    private Device device;
    private SongPlayActivity player;

    @Before
    public void setUp() {
        // One provider instance answers both authorities, so media and contact calls land in the
        // same lists.
        device = Robolectric.setupContentProvider(Device.class, MediaStore.AUTHORITY);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, device);
    }

    private void openGranted() {
        // All five permissions are granted before opening, so the player starts with them in
        // place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        player = PlayerTest.open(0);
    }

    /**
     * Opens the set-ringtone dialog, selects item choice, confirms, then idles so posted work
     * finishes.
     */
    private void proceedWith(int choice) {
        player.findViewById(R.id.btnSetRingtone).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(choice);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Checks the copy and its MediaStore row, and returns the row's uri. */
    private String assertCopiedAndInserted() throws Exception {
        // Position 0 plays song1.mp3, so the copy must sit under media/ringtone with the same
        // bytes.
        File copy = new File(Environment.getExternalStorageDirectory(), "media/ringtone/song1.mp3");
        assertArrayEquals(player.getAssets().open("song1.mp3").readAllBytes(), Files.readAllBytes(copy.toPath()));
        assertTrue(device.inserted.get(0).getPath().endsWith("/audio/media"));
        assertEquals(copy.getAbsolutePath(), device.insertedValues.get(0).getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(device.insertedValues.get(0).getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        // The first insert returns id 1, so the row's uri is the insert uri plus /1.
        return device.inserted.get(0) + "/1";
    }

    private String setting(String name) {
        return Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), name);
    }

    @Test
    public void ringtoneCopiesTheSongAndMakesItTheDefault() throws Exception {
        openGranted();
        // Item 0 sets the default ringtone.
        proceedWith(0);
        assertEquals(assertCopiedAndInserted(), setting(Settings.System.RINGTONE));
        assertEquals("Ringtone set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmMakesTheSongTheDefaultAlarm() throws Exception {
        openGranted();
        // Item 1 sets the default alarm sound.
        proceedWith(1);
        assertEquals(assertCopiedAndInserted(), setting(Settings.System.ALARM_ALERT));
        assertEquals("Alarm Ringtone set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactGetsTheSongForEachOfItsNumbers() throws Exception {
        openGranted();
        // Item 2 asks for a contact with ACTION_PICK instead of changing a system setting.
        proceedWith(2);
        ShadowActivity.IntentForResult pick = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // Returning contact 7 must lead to one insert and one contact update for each phone
        // number.
        shadowOf(player).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals(2, device.contactUpdates.size());
        for (int i = 0; i < 2; i++) {
            // Update i names insert i, with id i + 1, as its CUSTOM_RINGTONE.
            assertEquals(device.inserted.get(i) + "/" + (i + 1), device.contactUpdates.get(i).getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        }
        assertEquals("Contact ringtone set successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionsAreAskedAtOnceOrAfterARationale() {
        // Opened without grants, the player asks at start for WRITE_SETTINGS and
        // WRITE_EXTERNAL_STORAGE only.
        player = PlayerTest.open(0);
        ShadowActivity.PermissionsRequest atStart = shadowOf(player).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, atStart.requestedPermissions);

        // With a rationale due for READ_CONTACTS, proceeding shows a snackbar with the rationale
        // text instead of asking at once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        proceedWith(0);
        TextView message = player.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(player.getString(R.string.runtime_permissions_txt), message.getText().toString());
        TextView grant = player.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("GRANT", grant.getText().toString());
        // GRANT must ask for all five permissions with request code 20.
        grant.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(player).getLastRequestedPermission();
        assertEquals(20, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
    }
}
