/*
 * Drives the list's options menu and the player's popup and checks the intent each item starts.
 * Failing branches are reached by turning on Robolectric's activity checks, so an intent that
 * nothing resolves fails as it would on a device.
 */
package com.zenvotec;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh list activity on each call; the started intent is read from the application's
     * queue.
     */
    private Intent choose(int itemId) {
        SongListActivity list = Robolectric.buildActivity(SongListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(itemId);
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertFeedbackMail(Intent mail) {
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The address comes from R.string.email_id, and the subject carries version name 1.0 and
        // the Android release.
        assertArrayEquals(new String[]{app.getString(R.string.email_id)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(R.string.app_name) + " Feedback: 1.0 (Android " + Build.VERSION.RELEASE + ")",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void feedbackWritesAMailWithTheVersionOrSaysThereIsNoMailApp() {
        assertFeedbackMail(choose(R.id.item_feedback));

        // No mail app is registered, so with checks on, the feedback item must fall back to the
        // toast.
        shadowOf(app).checkActivities(true);
        choose(R.id.item_feedback);
        assertEquals("There are no email applications installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensTheStoreOrElseItsWebPage() {
        // With checks off, the market intent is recorded as it is.
        assertEquals("market://details?id=com.zenvotec", choose(R.id.item_rate).getDataString());

        String webPage = "https://play.google.com/store/apps/details?id=com.zenvotec";
        // A browser entry that resolves only the store's web page. Once checks are on, the market
        // intent fails and the web page is opened instead.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)), browser);
        shadowOf(app).checkActivities(true);
        assertEquals(webPage, choose(R.id.item_rate).getDataString());
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() {
        Intent page = choose(R.id.item_more);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Only the prefix is checked; the developer id after it is not.
        assertTrue(page.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
    }

    @Test
    public void shareOffersTheTextWithTheStoreLink() {
        Intent chooser = choose(R.id.item_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Sharing Option", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The shared text travels inside the chooser as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.zenvotec"));
    }

    @Test
    public void thePlayerPopupSendsFeedbackToo() {
        SongPlayActivity player = PlayerTest.open(0);
        // Drops what opening the player started, so the next intent read is the mail.
        shadowOf(app).clearNextStartedActivities();
        PlayerTest.choosePopupItem(player, R.id.item_feedback);
        assertFeedbackMail(shadowOf(app).getNextStartedActivity());
    }
}
