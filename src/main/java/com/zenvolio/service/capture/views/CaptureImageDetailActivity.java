/*
 * Shows one image full screen, loaded from the path in the "imagePath" extra and closed through a
 * click listener. The decoded bitmap is handed across configuration changes, so a rotation does
 * not decode the file again.
 */
package com.zenvolio.service.capture.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.zenvolio.service.R;

public class CaptureImageDetailActivity extends Activity {
    public static final String EXTRA_IMAGE_PATH = "imagePath";

    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.capture_image_detail);

        // This holds the bitmap returned by onRetainNonConfigurationInstance before a
        // configuration change, or null on a first launch.
        bitmap = (Bitmap) getLastNonConfigurationInstance();

        // If no retained bitmap, load it from the path in the intent extras.
        if(bitmap == null) {
            final String imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);

            if(imagePath == null) {
                finish();
                return;
            }

            bitmap = BitmapFactory.decodeFile(imagePath);
        }

        // decodeFile returns null when the file is missing or cannot be decoded, and then the
        // activity just closes.
        if(bitmap == null) {
            finish();
            return;
        }

        ImageView image = (ImageView) findViewById(R.id.image);

        image.setBackgroundColor(Color.WHITE);
        image.setImageBitmap(bitmap);
        image.setOnClickListener(new CaptureDetailCloseListener(this));

    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // This passes the decoded bitmap to the next instance, where
        // getLastNonConfigurationInstance returns it.
        return bitmap;
    }

}
