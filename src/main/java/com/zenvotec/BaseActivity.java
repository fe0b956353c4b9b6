/*
 * Gives subclasses one runtime-permission flow. requestAppPermissions checks a group of
 * permissions and either reports success at once through onPermissionGranted, asks the system
 * directly, or first shows a Snackbar whose GRANT action asks the system. The system's answer
 * arrives in onRequestPermissionsResult. That method calls onPermissionGranted with the same
 * request code only when every permission in the group was granted, so subclasses tell requests
 * apart by code.
 */
package com.zenvotec;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * This is created in onCreate, so requestAppPermissions must run after super.onCreate. It
     * maps requestCode to the message string id.
     */
    private SparseIntArray pendingRequestCodes;

    /**
     * Returns false only when the explanatory Snackbar is shown. It returns true when all
     * permissions are already held or the system dialog was requested directly.
     */
    boolean requestAppPermissions(final String[] permissions, int dialogMsgStringId, final int requestCode) {
        pendingRequestCodes.put(requestCode, dialogMsgStringId);

        int permissionPassReduceResult = 0;
        boolean onePermissionDenied = false;

        for (String permission : permissions) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only if
            // every permission is held; two denied permissions give -2.
            permissionPassReduceResult += ContextCompat.checkSelfPermission(this, permission);

            // Once any permission wants a rationale, the flag stays true for the rest of the loop.
            if (onePermissionDenied || ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                onePermissionDenied = true;
        }
        if (permissionPassReduceResult != PackageManager.PERMISSION_GRANTED) {
            if (onePermissionDenied) {

                // The bar stays until GRANT is tapped or it is dismissed.
                Snackbar.make(findViewById(android.R.id.content), dialogMsgStringId, Snackbar.LENGTH_INDEFINITE).setAction("GRANT", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode);
                    }
                }).show();
                return false;
            } else {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        } else
            onPermissionGranted(requestCode);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pendingRequestCodes = new SparseIntArray();
    }


    protected abstract void onPermissionGranted(int requestCode);

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int sum = 0;
        for (int a : grantResults)
            sum += a;

        // An empty result array, which the system sends when the request is interrupted, would
        // also sum to 0, so the length check keeps it from counting as granted.
        if (grantResults.length > 0 && sum == PackageManager.PERMISSION_GRANTED)
            onPermissionGranted(requestCode);
    }
}
