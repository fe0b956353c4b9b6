/*
 * Walks the app's screens one after another, starting from the package's launch intent. Each
 * activity is built with the intent that asked for it, and the main looper is idled before and
 * during the wait. The walk stops when no activity of this package is started within about 4
 * seconds (40 tries of 100 ms), so it ends on the last screen.
 */
package com.zenvotec;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its Android host here: the manifest's LAUNCHER activity first,
 * then each activity that the app asks to start, printing the texts that each screen shows.
 * Not a test; run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // Null when the manifest has no launcher activity, in which case the loop never runs.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Runs work the activity posted during setup, so texts set afterwards are printed too.
            shadowOf(getMainLooper()).idle();
            System.out.println("== " + screen.getSimpleName());
            printTexts(activity.getWindow().getDecorView());
            // Cleared so the walk ends unless the wait below finds a next screen.
            intent = null;
            // Waits for the screen's own timers (the splash's is 2.5 s) to ask for the next one.
            for (int i = 0; i < 40 && intent == null; i++) {
                Thread.sleep(100);
                shadowOf(getMainLooper()).idle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                // getNextStartedActivity takes one intent off the queue, so starts outside this
                // package, such as a store link, are dropped and the wait goes on.
                if (next != null && next.getComponent() != null && packageName.equals(next.getComponent().getPackageName())) {
                    intent = next;
                }
            }
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view hides its whole subtree, so texts inside it are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, leaving only labels a user would see.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
