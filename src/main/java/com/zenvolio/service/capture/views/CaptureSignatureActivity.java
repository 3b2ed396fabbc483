/*
 * Lets the user draw a signature and saves it as a PNG in the capture import directory. The clear,
 * save and signed events go to listener objects that receive this activity. saveSignature flattens
 * the drawn bitmap onto a white or transparent background, as the capture service's setting
 * decides, writes it to a temp file, and returns the path as the "capturePath" extra with
 * RESULT_OK.
 */
package com.zenvolio.service.capture.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.capture.CaptureController;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CaptureSignatureActivity extends Activity {

    /**
     * This is a static logger for this class, created through LogManager.
     */
    static final Logger LOG = LogManager.createLogger("capture.views.CaptureSignatureActivity");

	SignaturePad signaturePad;
	Button clearButton;
    Button saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.capture_signature);
        this.clearButton = (Button) findViewById(R.id.clear_button);
        this.clearButton.setOnClickListener(new SignatureClearClickListener(this));
        this.saveButton = (Button) findViewById(R.id.save_button);
        this.saveButton.setOnClickListener(new SignatureSaveClickListener(this));
        this.signaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        this.signaturePad.setOnSignedListener(new SignaturePadEventListener(this));
		super.onCreate(savedInstanceState);
	}

    /* Save the signature to a file as PNG. */
    final void saveSignature() {
    	// This capture service setting decides both which bitmap the pad produces and the
    	// background colour painted under it.
    	boolean transparent = FWController.getInstance().getCaptureService().isSignatureTransparent();
        try {
            Bitmap bitmap;
            if (transparent) {
                bitmap = this.signaturePad.getTransparentSignatureBitmap();
            } else {
                bitmap = this.signaturePad.getSignatureBitmap();
            }
            // createTempFile adds a generated part to the name, so each save writes a new file,
            // and it throws IOException if IMPORT_DIR cannot be written.
            File file = File.createTempFile("tmp", ".png", CaptureController.IMPORT_DIR);
            // The signature is copied onto a new ARGB_8888 bitmap of the same size, so the chosen
            // background can be painted under the strokes first.
            Bitmap finalBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(finalBitmap);
            if (transparent) {
                canvas.drawColor(Color.TRANSPARENT);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            canvas.drawBitmap(bitmap, 0, 0, null);

            OutputStream stream =  new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
            } finally {
                stream.close();
            }
            // The path uses the same "capturePath" extra key as the file chooser result.
            Intent intent = new Intent();
            intent.putExtra("capturePath", file.getAbsolutePath());
            setResult(RESULT_OK, intent);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
