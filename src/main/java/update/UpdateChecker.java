/*
 * Fetches a version number from a configured address on a new thread, compares it with the
 * installed versionCode and hands the outcome back through the Handler. A newer number shows a
 * dialog on every check. Being current or failing shows a toast only when setManualCheck(true) was
 * called before check().
 */
package update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.zenvotec.PlayerUtils;
import com.zenvotec.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the newest versionCode, as plain text, from R.string.update_url on a background thread and
 * compares it with the installed one. The answer is shown through the given Handler: a dialog
 * whose button opens the store as the rate item does (PlayerUtils.rateApp) when a newer version
 * exists; on a manual check also a toast when the app is up to date or the check failed.
 */
public class UpdateChecker {

    private final Context context;
    private final Handler handler;
    private boolean manualCheck = false;

    public UpdateChecker(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Returns this so the flag can be set in the same expression that calls check().
     */
    public UpdateChecker setManualCheck(boolean manualCheck) {
        this.manualCheck = manualCheck;
        return this;
    }

    public void check() {
        // Read on the calling thread; only the network work runs on the new one.
        final String address = context.getString(R.string.update_url);
        new Thread() {
            @Override
            public void run() {
                int newest;
                int installed;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    // Connecting and reading may each wait up to 5000 ms.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        // Only the first line counts, trimmed. A missing line or non-numeric text
                        // throws and ends in the failure toast.
                        newest = Integer.parseInt(reader.readLine().trim());
                    } finally {
                        // Runs even when reading or parsing fails.
                        connection.disconnect();
                    }
                    installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    // Any failure, whether in the network or in the package lookup, reports
                    // through the handler and skips the comparison.
                    handler.post(() -> showToast("Could not check for updates."));
                    return;
                }
                if (newest > installed) {
                    handler.post(() -> showUpdateDialog());
                } else {
                    // An equal number counts as up to date: 5 against 5 gives this toast.
                    handler.post(() -> showToast("You have the latest version."));
                }
            }
        }.start();
    }

    private void showToast(String message) {
        if (manualCheck) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void showUpdateDialog() {
        new AlertDialog.Builder(context)
                .setTitle("Update available")
                .setMessage("A newer version of " + context.getString(R.string.app_name) + " is available.")
                .setPositiveButton("Update", (dialog, which) -> new PlayerUtils(context).rateApp())
                .setNegativeButton("Later", null)
                .show();
    }
}
