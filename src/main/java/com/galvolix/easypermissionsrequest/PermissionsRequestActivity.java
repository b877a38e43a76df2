package com.galvolix.easypermissionsrequest;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Asks for the permission to read the device's media, showing the caller's rationale first when
 * the system advises it. The result goes back to the caller's request code: RESULT_OK when the
 * permission is held, RESULT_CANCELED otherwise.
 */
public class PermissionsRequestActivity extends AppCompatActivity {

    private static final String EXTRA_RATIONALE = "EXTRA_RATIONALE";
    private static final int REQUEST_PERMISSIONS = 1;

    // Android 13 split the storage permission into one per media kind.
    private static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static boolean hasStoragePermission(Context context) {
        for (String permission : storagePermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Starts the request for the fragment, whose onActivityResult gets requestCode.
     * @param rationale title and message shown before asking, when the system advises it.
     */
    public static void requestStoragePermission(Fragment fragment, String[] rationale, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), PermissionsRequestActivity.class);
        intent.putExtra(EXTRA_RATIONALE, rationale);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity already asked: the answer comes to onRequestPermissionsResult.
        if (savedInstanceState != null)
            return;
        if (hasStoragePermission(this)) {
            finishWith(RESULT_OK);
            return;
        }
        String[] rationale = getIntent().getStringArrayExtra(EXTRA_RATIONALE);
        if (rationale != null && shouldShowRationale()) {
            new AlertDialog.Builder(this)
                    .setTitle(rationale[0])
                    .setMessage(rationale[1])
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(PermissionsRequestActivity.this, storagePermissions(), REQUEST_PERMISSIONS);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finishWith(RESULT_CANCELED);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, storagePermissions(), REQUEST_PERMISSIONS);
        }
    }

    private boolean shouldShowRationale() {
        for (String permission : storagePermissions()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            finishWith(hasStoragePermission(this) ? RESULT_OK : RESULT_CANCELED);
        }
    }

    private void finishWith(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
