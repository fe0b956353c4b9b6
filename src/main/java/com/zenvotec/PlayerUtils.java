/*
 * Helpers for a player screen: converting between playback positions, percentages and display
 * text, and starting outside actions for feedback email, store rating and interstitial ads. Every
 * method works through the Context given to the constructor. Intents are started from it with
 * FLAG_ACTIVITY_NEW_TASK, so an application context works. The interstitial field is replaced on
 * each showInterstitialAd call, so only the latest ad is held.
 */
package com.zenvotec;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PlayerUtils {

    private final Context context;
    private InterstitialAd interstitialAd;

    public PlayerUtils(Context context) {

        this.context = context;
    }

    /**
     * Builds the version text put in the feedback subject: the app's versionName followed by the
     * platform release in parentheses. If the package lookup fails, the unfilled template is
     * returned as is.
     */
    private String getAppVersion() {
        String releaseNotes = "%s (%s)";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            releaseNotes = String.format(releaseNotes, pInfo.versionName, "Android "
                    + Build.VERSION.RELEASE);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return releaseNotes;
    }

    //Returns the percent that indicates the current progress inside the song
    public int getPercent(long currentDuration, long totalDuration) {
        Double percent;

        // Both values are cut to whole seconds before dividing, so 90500 of 181000 ms gives 90/181
        // = 49.7, returned as 49. With both values under 1000 ms the division is 0/0, giving NaN,
        // which intValue turns into 0.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        percent = (((double) currentSeconds) / totalSeconds) * 100;

        return percent.intValue();
    }

    //Returns formatted time passed as String value for handling seekbar updates over time.
    public String formatTime(long milliseconds) {
        String finalTime;

        // For example, 3725000 ms gives "1:02:05" and 62000 ms gives "1:02". Seconds are
        // zero-padded; minutes only after an hour.
        int hours = (int) (milliseconds / 3600000);
        // The remainder is below one hour, so the int casts below cannot overflow.
        milliseconds = milliseconds % 3600000;

        int minutes = (int) milliseconds / 60000;
        milliseconds = milliseconds % 60000;

        int seconds = (int) milliseconds / 1000;
        if (hours > 0) {
            finalTime = hours + ":";
        } else {
            finalTime = "";
        }

        if (minutes < 10) {
            finalTime += (hours > 0 ? "0" : "") + minutes + ":";
        } else {
            finalTime += minutes + ":";
        }

        if (seconds < 10) {
            finalTime += "0" + seconds;
        } else {
            finalTime += "" + seconds;
        }

        return finalTime;
    }

    //Allows device to send feedback on the application
    public void sendFeedback() {

        String emailBodyText = getAppVersion();

        // ACTION_SENDTO with a mailto: URI limits the choice to email apps; the address comes from
        // the email_id string resource.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.email_id)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name) + " Feedback: " + emailBodyText);
        // Needed because the stored context need not be an activity, and starting an activity from
        // a non-activity context requires a new task.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(emailIntent);

        } catch (android.content.ActivityNotFoundException ex) {
            // Without an email app the user sees a short toast and the exception goes no further.
            Toast.makeText(context, "There are no email applications installed.", Toast.LENGTH_SHORT).show();
        }
    }

    //Change position of track inside player.
    public int percentToMillis(int currentProgress, int totalMillis) {
        // Works in whole seconds. For example, 50% of 185000 ms gives 185 s, then 92 s, then
        // 92000 ms.
        int totalSeconds = totalMillis / 1000;

        // A progress of 0 gives 0 and 100 gives the whole-second length, so for 0 to 100 the
        // result never passes totalMillis.
        int currentProgressinSeconds = (int) ((((double) currentProgress) / 100) * totalSeconds);
        int currentProgressMillis = currentProgressinSeconds * 1000;

        return currentProgressMillis;
    }

    //Allows user to rate the application.
    public void rateApp() {
        Uri uri;
        String appPackageName = context.getPackageName();
        try {
            // Tries the store app's market scheme first; if nothing handles it, the same listing
            // opens as a web page.
            uri = Uri.parse("market://details?id=" + appPackageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        }
    }

    public void showInterstitialAd(String type) {

        // Each call makes and loads a new ad. The type "video", in any letter case, picks the
        // video unit id, and any other value picks the text/image one.
        interstitialAd = new InterstitialAd(context);
        if (type.equalsIgnoreCase("video")) {
            interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id_video));
        } else {
            interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id_text_image));
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // The ad is shown from onAdLoaded, so it appears as soon as loading finishes; if loading
        // fails nothing is shown.
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }
}
