package cz.dorvezo.libsoftphone.permission;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows nothing of its own: asks the user for the permissions of one Permission request and
 * hands the answers back to it.
 */
public class PermissionActivity extends Activity {
    static final String EXTRA_REQUEST = "request";
    static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS),
                    getIntent().getIntExtra(EXTRA_REQUEST, 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Permission.onRequestResult(requestCode, permissions, grantResults);
        finish();
    }
}
