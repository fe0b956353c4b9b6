/*
 * Checks the update menu item from the song list and the player against a local HTTP server that
 * answers at /version with one version string. serve must run before the check, and stopServer
 * frees the port after every test, so the next test can bind it again. Answer "1" counts as up to
 * date, "2" as newer, and a missing server or a non-number answer both give the failure toast.
 * await polls while idling the main looper, so results the check posts back reach the dialog or
 * toast.
 */
package com.zenvotec;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Stays null in a test that never calls serve, hence the null check in stopServer.
     */
    private HttpServer server;

    /** Serves answer at update_url, as the update server does. */
    private void serve(String answer) throws Exception {
        // The port is fixed, so a second serve in one test or a leftover server makes binding
        // fail.
        server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/version", exchange -> {
            // The length is counted in chars, which matches the bytes written only because every
            // answer here is ASCII.
            exchange.sendResponseHeaders(200, answer.length());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(answer.getBytes());
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Tries up to 100 times 50 ms, about 5 seconds, then fails the test through the assertion if
     * the condition still doesn't hold.
     */
    static void await(BooleanSupplier shown) throws Exception {
        for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(shown.getAsBoolean());
    }

    private static String checkFromTheList() throws Exception {
        SongListActivity list = Robolectric.buildActivity(SongListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.item_update);
        // Any toast ends the wait, so a test making two checks must reset toasts between them.
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aNewerVersionIsToldAndItsButtonOpensTheStore() throws Exception {
        serve("2");
        SongListActivity list = Robolectric.buildActivity(SongListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.item_update);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's start of the store activity run before it is read.
        shadowOf(getMainLooper()).idle();
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals("market://details?id=com.zenvotec", store.getDataString());
    }

    @Test
    public void theSameVersionIsUpToDate() throws Exception {
        serve("1");
        assertEquals("You have the latest version.", checkFromTheList());
    }

    @Test
    public void noServerOrNoNumberFails() throws Exception {
        // No server is running yet, so the connection itself fails.
        assertEquals("Could not check for updates.", checkFromTheList());
        // Without this the second check would return at once with the first toast.
        ShadowToast.reset();
        serve("soon");
        assertEquals("Could not check for updates.", checkFromTheList());
    }

    @Test
    public void thePlayerMenuChecksToo() throws Exception {
        serve("1");
        PlayerTest.choosePopupItem(PlayerTest.open(0), R.id.item_update);
        // Waits for this exact text rather than any toast.
        await(() -> "You have the latest version.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
