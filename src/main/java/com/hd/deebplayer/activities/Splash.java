/*
 * Shows a splash layout, then forwards the launch action to MainActivity, adding the data URI's
 * path for a VIEW intent. The next intent is built in onCreate and kept in a field for the delayed
 * runnable. Once storage read and write permissions are found granted, or the user has answered
 * the request, the runnable waits three seconds and then starts MainActivity.
 */
package com.hd.deebplayer.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.hd.deebplayer.R;

import java.util.Objects;

public class Splash extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult checks for.
     */
    private static final int PERMISSION_REQUEST_CODE = 101;
    String action;
    Intent intent;
    private SharedPreferences permissionStatus;
    private final Handler handler = new Handler();

    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        action = getIntent().getAction();

        if (Intent.ACTION_VIEW.equals(action)) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("action", action);
            // requireNonNull throws if a VIEW intent carries no data, so such a launch fails here.
            intent.putExtra("path", Objects.requireNonNull(getIntent().getData()).getPath());
            Log.d("Path--->", Objects.requireNonNull(getIntent().getData()).getPath());
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("action", action);
        }
        checkPermissions();
    }

    private void checkPermissions() {
        String[] PERMISSIONS = {
                Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!hasPermissions(this, PERMISSIONS)) {
            // The answer arrives in onRequestPermissionsResult. The app continues whatever the
            // answer, as some platforms no longer grant these permissions.
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        } else {
            proceedAfterPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the code sent by checkPermissions goes on, and the grant results are not read.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            proceedAfterPermission();
        }
    }

    /**
     * Returns true when every result is granted. It also returns true for an empty array, which is
     * what an interrupted request yields.
     */
    public static boolean isAllPermissionGranted(@NonNull int[] grantResults) {
        if (grantResults.length == 0) {
            return true;
        }

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;

    }

    private void proceedAfterPermission() {
        // Posts to the current thread's looper after 3000 ms; onDestroy cancels it. Starting first
        // and then finishing removes the splash from the back stack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // A null token matches every callback, so any pending start is removed before the activity
        // goes away.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Returns true below API level M, where no runtime check is made, and also when context or
     * permissions is null. Otherwise it returns false at the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
