/*
 * Launches the device camera to take one photo into a timestamped JPEG in the pictures directory,
 * then asks the media scanner to index it so it shows in the gallery. The target path is kept in a
 * field and saved in the instance state, so it survives the activity being recreated while the
 * camera app is in front. The activity finishes after the camera returns, or at once if no camera
 * app can handle the intent.
 */
package com.zenvolio.service.capture.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.zenvolio.service.FWController;
import com.zenvolio.service.util.android.AndroidVersion;
import com.zenvolio.service.util.intent.IntentUtil;
import com.zenvolio.service.util.io.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CapturePictureToGallery extends Activity {

    private static final String FILE_PATH_KEY = "filePath";
    /**
     * The pattern gives names such as IMG_yyyyMMdd_HHmmss.jpg, so two shots in the same second
     * would get the same file name.
     */
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private String filePath;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
        // When the activity is recreated, the camera is already running, so only the path is
        // restored for onActivityResult and no new intent is sent.
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString(FILE_PATH_KEY);
            super.onCreate(savedInstanceState);
            return;
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles ACTION_IMAGE_CAPTURE.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            String format = timestampFormat.format(new Date());
            File directory = new File(FileUtil.getPicturesDirectory("Efficio"), "IMG_" + format + ".jpg");
            filePath = directory.getAbsolutePath();
            if (AndroidVersion.isAtLeast(Build.VERSION_CODES.N)) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, IntentUtil.getFileUri(directory, getApplicationContext(), cameraIntent));
            } else {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(directory));
            }
            // Ask the camera app for the back-facing camera when configured.
            if (FWController.getInstance().isUseBackCamera()) {
                cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 0);
            }
            startActivityForResult(cameraIntent, 0);
        } else {
            finish();
        }

		super.onCreate(savedInstanceState);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Gallery", "resultCode = " + resultCode);
        // The scan only runs when the camera reports success, and the activity finishes whatever
        // the result code is.
        if (resultCode == RESULT_OK) {
            File f = new File(filePath);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        }

        finish();

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // This saves the path before the system may destroy this activity while the camera app is
        // in front.
        outState.putString(FILE_PATH_KEY, filePath);

        super.onSaveInstanceState(outState);
    }
}
