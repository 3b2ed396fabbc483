/*
 * Lets the user attach captures to a store. It offers each capture type that is both passed to
 * this fragment and enabled in the "capture" preferences, shows one add button per type, and
 * starts the matching camera, picker, signature, file or scanner activity under its own request
 * code. Each result comes back to onActivityResult, which scales or converts the output, hands it
 * to the CaptureController through addFileToStore and usually refreshes the grid. tmpFilePath is
 * the state shared across each round trip: the launcher sets it, the result handler reads it, and
 * onSaveInstanceState keeps it across recreation.
 */
package com.zenvolio.service.capture.views;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.capture.Capture;
import com.zenvolio.service.capture.CaptureController;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.util.android.AndroidVersion;
import com.zenvolio.service.util.bitmap.BitmapUtil;
import com.zenvolio.service.util.intent.IntentUtil;
import com.zenvolio.service.util.io.FileUtil;
import com.zenvolio.service.util.pdf.PdfDocuments;
import com.lowagie.text.Document;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to support capture features
 */
public class CaptureFragment extends Fragment {

    /**
     * Package-private so that the click listeners in this package log through this same logger.
     */
    final static Logger LOG = LogManager.createLogger("capture.views.CaptureFragment");

    /** Key for the store id in the saved state */
    public static final String STORE_ID_KEY = "storeId";

    /** Extra key for capture result path */
    public static final String CAPTURE_PATH_KEY = "capturePath";

    /** Camera capture type */
    public static final String CAMERA_TYPE = "camera";

    /** Select picture capture type */
    public static final String SELECT_PICTURE_TYPE = "selectPicture";

    /** Signature capture type */
    public static final String SIGNATURE_TYPE = "signature";

    /** Scan capture type */
    public static final String SCAN_TYPE = "scan";

    /** Document capture type */
    public static final String DOCUMENT_TYPE = "document";

    /** File capture type */
    public static final String FILE_TYPE = "file";

    /**
     * These request codes must stay distinct, because onActivityResult chooses its branch only by
     * comparing requestCode with each of them.
     */
    private static final int REQUEST_CAMERA = 1;

    private static final int REQUEST_SELECT_PICTURE = 2;

    private static final int REQUEST_OPEN_DOCUMENT = 3;

    private static final int REQUEST_SIGNATURE = 4;

    private static final int REQUEST_SCAN = 5;

    private static final int REQUEST_DOCUMENT_CAMERA = 6;

    private static final int REQUEST_CAMSCANNER = 7;

    private static final int REQUEST_FILE = 8;

    /**
     * Bundle key for tmpFilePath. The type list is saved under the literal "captureTypes", which
     * has no constant.
     */
    private static final String TMP_FILE_PATH_KEY = "tmpFilePath";

    /**
     * Obtained from FWController in onActivityCreated. If the controller returns null, no adapter
     * and no buttons are set up.
     */
    CaptureController captureService;

    /**
     * Backs the grid. It is null until onActivityCreated gets past the service check, and
     * refreshList and the item listeners read it.
     */
    CaptureListAdapter adapter;

    private GridView imageGrid;

    /**
     * Both are created once in onActivityCreated. Open shows a capture; delete asks for
     * confirmation first.
     */
    View.OnClickListener openListener, deleteListener;

    private String storeId;

    /**
     * Type names offered by the caller. A type also needs isTypeAvailable to return true before it
     * gets a button.
     */
    private String[] captureTypes;

    /**
     * Absolute path of the file that an external activity is expected to write. It is set just
     * before the launch and read when the result arrives. In the document flow it is repointed
     * from the camera input to the scanner output.
     */
    private String tmpFilePath;

    /**
     * Default constructor
     */
    public CaptureFragment() {
    }

    /**
     * Constructor filling in parameters programatically
     * @param storeId the store the captures belong to
     * @param captureTypes the capture types offered
     */
    public CaptureFragment(String storeId, String[] captureTypes) {
        // These values are lost when the system recreates the fragment through the no-argument
        // constructor. onSaveInstanceState and onActivityCreated carry them over.
        this.storeId = storeId;
        this.captureTypes = captureTypes;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Setup runs here because it needs both the inflated view from onCreateView and the
        // capture service.
        captureService = FWController.getInstance().getCaptureService();
        if (captureService == null) {
            LOG.warn("Capture service not available, should not happen");
            // Without a service the fragment keeps only the bare layout. refreshList does nothing
            // because adapter stays null.
            super.onActivityCreated(savedInstanceState);
            return;
        }

        // A saved storeId replaces the constructor value. The saved type list is used only when
        // none was passed in. tmpFilePath is always restored, so a pending camera or scanner
        // result can still find its file.
        if (savedInstanceState != null) {
            String storeIdObj = savedInstanceState.getString(STORE_ID_KEY);
            if (storeIdObj != null)
                storeId = storeIdObj;
            if (captureTypes == null || captureTypes.length == 0)
                captureTypes = savedInstanceState.getStringArray("captureTypes");
            tmpFilePath = savedInstanceState.getString(TMP_FILE_PATH_KEY);
        }

        // Stays null when storeId is unknown. The auto-launch check below treats null the same as
        // an empty list.
        List<Capture> captures = null;
        if (storeId != null)
            captures = captureService.listCaptures(storeId);

        adapter = new CaptureListAdapter(this);
        // getView() returns the layout that onCreateView inflated, which is in place by this point
        // in the lifecycle.
        imageGrid = (GridView) getView().findViewById(R.id.imageList);
        imageGrid.setAdapter(adapter);

        // Each block makes a button visible only for an enabled type. Buttons for other types keep
        // the visibility the layout gives them.
        if (isTypeEnabled(CAMERA_TYPE)) {
            ImageButton addCamera = (ImageButton) getView().findViewById(R.id.imageAddCamera);
            addCamera.setVisibility(ImageButton.VISIBLE);
            addCamera.setOnClickListener(new TakePictureClickListener(this));
        }
        if (isTypeEnabled(SELECT_PICTURE_TYPE)) {
            ImageButton addSelect = (ImageButton) getView().findViewById(R.id.imageAddSelect);
            addSelect.setVisibility(ImageButton.VISIBLE);
            addSelect.setOnClickListener(new SelectPictureClickListener(this));
        }
        if (isTypeEnabled(DOCUMENT_TYPE)) {
            ImageButton addDoc = (ImageButton) getView().findViewById(R.id.imageAddDocument);
            addDoc.setVisibility(ImageButton.VISIBLE);
            addDoc.setOnClickListener(new DocumentCameraClickListener(this));
        }
        if (isTypeEnabled(SIGNATURE_TYPE)) {
            ImageButton add = (ImageButton) getView().findViewById(R.id.signatureAdd);
            add.setVisibility(ImageButton.VISIBLE);
            add.setOnClickListener(new SignatureClickListener(this));
        }
        if (isTypeEnabled(SCAN_TYPE)) {
            ImageButton add = (ImageButton) getView().findViewById(R.id.scanAdd);
            add.setVisibility(ImageButton.VISIBLE);
            add.setOnClickListener(new ScanClickListener(this));
        }
        if (isTypeEnabled(FILE_TYPE)) {
            ImageButton add = (ImageButton) getView().findViewById(R.id.fileAdd);
            add.setVisibility(ImageButton.VISIBLE);
            add.setOnClickListener(new FileClickListener(this));
        }
        openListener = new OpenItemClickListener(this);
        deleteListener = new DeleteItemClickListener(this);
        // This local list shadows the captureTypes field. It holds only the enabled types, in the
        // order given.
        List<String> captureTypes = getEnabledTypes();
        // Launch the only available capture type directly when nothing was captured yet
        if (savedInstanceState == null && (captures == null || captures.isEmpty())
                && captureTypes.size() == 1) {
            // The savedInstanceState check keeps a recreated fragment from launching again.
            // Duplicates count too: with types ["camera", "camera"] the list has size 2, so
            // nothing launches.
            launchCaptureType(captureTypes.get(0));
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.capture_list, viewGroup, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.debug("onActivityResult : requestCode=" + requestCode + " ; resultCode="
                + resultCode);
        // startCameraIntent set tmpFilePath before the camera started. The scaled copy goes next
        // to it, so /dir/tmp123.jpg becomes /dir/c_tmp123.jpg.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                File tmpFile = new File(tmpFilePath);
                File outFile = new File(tmpFile.getParentFile().getAbsolutePath()+File.separatorChar+"c_"+tmpFile.getName());
                // Scales the photo to the service's maximum width and height at its compression
                // percentage, rotating it when configured, and writes the result to outFile.
                boolean b = BitmapUtil.compressAndScaleFile(tmpFile.getAbsolutePath(), captureService.getMaximumWidth(), captureService.getMaximumHeight(), captureService.getPictureCompressionPercentage(), captureService.isRotatePicture(), outFile);
                // Only a successful conversion deletes the original and stores the copy. On
                // failure both files stay and nothing is stored, but the refresh and the finish
                // notification still run.
                if (b) {
                    tmpFile.delete();
                    captureService.addFileToStore(0, outFile);
                }
                refreshList();
                captureService.notifyCaptureFinished();
            }
        } else if (requestCode == REQUEST_FILE) {
            // This branch neither refreshes nor notifies. The grid picks up the new capture when
            // onResume calls refreshList.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // CaptureFileChooserActivity returns the chosen path in this extra. A cancelled
                // result or a missing path stores nothing.
                String fileToCopy = data.getStringExtra(CAPTURE_PATH_KEY);
                if (fileToCopy != null) {
                    LOG.debug("Capture file original path : " + fileToCopy);
                    File originalFile = new File(fileToCopy);
                    // The copy is stored, not the chosen file. For example, /sdcard/docs/a.pdf is
                    // copied to /sdcard/docs/c_a.pdf, in the chosen file's own directory.
                    File tmpFile = new File(originalFile.getParentFile().getAbsolutePath()+File.separatorChar+"c_"+originalFile.getName());
                    LOG.debug("Capture tmp file original path : " + tmpFile.getAbsolutePath());
                    try {
                        FileUtil.copyFile(originalFile, tmpFile);
                        // The copy is stored only if the original still exists after copying. An
                        // IOException from the copy is logged and nothing is stored.
                        if (originalFile.exists())
                            captureService.addFileToStore(5, tmpFile);
                    } catch (IOException exc) {
                        LOG.error("Unable to copy tmp file : " + exc.getMessage(), exc);
                    }
                } else
                    LOG.warn("Select file extra path is empty");
            }
        } else if (requestCode == REQUEST_SELECT_PICTURE
                || requestCode == REQUEST_OPEN_DOCUMENT) {
            // Both picker flows share this branch. A result without a data URI is ignored.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                Uri uri = data.getData();

                if (requestCode == REQUEST_SELECT_PICTURE) {
                    uri = data.getData();
                } else if (requestCode == REQUEST_OPEN_DOCUMENT) {
                    uri = data.getData();

                    try {
                        // Only the read and write grant bits of the returned flags are kept, since
                        // takePersistableUriPermission accepts only those. Any failure is
                        // swallowed, and the one-time grant is still used below.
                        final int takeFlags = data.getFlags()
                                & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getActivity().getContentResolver().takePersistableUriPermission(
                                uri,
                                takeFlags);
                    } catch (Throwable e) { // NOSONAR
                        // Permission could not be persisted, ignored
                    }
                }

                InputStream iis1 = null;
                InputStream outis = null;
                try {
                    Matrix rotationMatrix = null;
                    // The rotation is computed from a stream of its own, and only when rotation is
                    // enabled and AndroidVersion.isAtLeast(24) holds. Otherwise rotationMatrix
                    // stays null.
                    if (captureService.isRotatePicture()
                            && AndroidVersion.isAtLeast(24)) {
                        rotationMatrix = BitmapUtil.getRotationMatrix(getActivity()
                                .getContentResolver().openInputStream(uri));
                    }
                    // createTempFile gives each pick a uniquely named c_tmp*.jpg in IMPORT_DIR, so
                    // repeated picks never overwrite one another.
                    File tmpFile = File.createTempFile("c_tmp", ".jpg",
                            CaptureController.IMPORT_DIR);
                    try {
                        iis1 = getActivity().getContentResolver().openInputStream(uri);
                        // compressAndScaleStreams takes two streams, so the URI is opened twice
                        // and each stream starts at the beginning of the content.
                        outis = getActivity().getContentResolver().openInputStream(uri);
                        boolean b = BitmapUtil.compressAndScaleStreams(iis1, outis, captureService.getMaximumWidth(), captureService.getMaximumHeight(), captureService.getPictureCompressionPercentage(), rotationMatrix, tmpFile);
                        if (b) {
                            captureService.addFileToStore(0, tmpFile);
                        }
                    } finally {
                        // Each stream is closed in its own try, so a failed close of the first
                        // does not skip the second. Close errors are ignored.
                        if (iis1 != null) {
                            try {
                                iis1.close();
                            } catch (IOException e) {
                                // Ignore, nothing to do
                            }
                        }
                        if (outis != null) {
                            try {
                                outis.close();
                            } catch (IOException e) {
                                // Ignore, nothing to do
                            }
                        }
                    }
                } catch (IOException exc) {
                    // I/O failures, including a failed temp-file creation, are logged. The refresh
                    // and notification below still run.
                    LOG.error(exc.getMessage(), exc);
                }
                refreshList();
                captureService.notifyCaptureFinished();
            }
        } else if (requestCode == REQUEST_SIGNATURE) {
            if (resultCode == Activity.RESULT_OK) {
                // The signature activity returns the image path in CAPTURE_PATH_KEY. The file is
                // stored as returned, without scaling.
                File tmpSignFile = new File(data.getStringExtra(CAPTURE_PATH_KEY));
                captureService.addFileToStore(1, tmpSignFile);
                refreshList();
                captureService.notifyCaptureFinished();
            }
        } else if (requestCode == REQUEST_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanner returns its files as a string array under "output". A null or empty
                // array ends handling here, with no refresh and no notification.
                String[] inputFiles = data.getStringArrayExtra("output");
                if (inputFiles == null || inputFiles.length <= 0)
                    return;
                // isPdf becomes true when any returned path ends in ".pdf" and that file exists.
                // From then on only PDFs are stored.
                boolean isPdf = false;
                for (String filePath : inputFiles) {
                    LOG.debug("Scanned document : " + filePath);
                    if (filePath.endsWith(".pdf")) {
                        File pdfFile = new File(filePath);
                        if (pdfFile.exists()) {
                            isPdf = true;
                        }
                    }
                }
                // Example: inputs [p1.jpg, p2.jpg] give one output.pdf with two pages. Inputs
                // [p1.jpg, scan.pdf], with scan.pdf present, store only scan.pdf and discard
                // p1.jpg.
                if (captureService.isCreatePdfFromScanImages()) {
                    try {
                        Document pdfDoc = null;
                        // The same fixed path in IMPORT_DIR is used on every run, and the file is
                        // deleted once it is stored.
                        String pdfTarget = new File(CaptureController.IMPORT_DIR,
                                "output.pdf").getAbsolutePath();
                        for (String filePath : inputFiles) {
                            File inFile = new File(filePath);
                            if (isPdf) {
                                if (filePath.endsWith(".pdf")) {
                                    captureService.addFileToStore(3, inFile);
                                }
                            } else {
                                if (filePath.endsWith(".jpg")) {
                                    // Input and output are the same file, so the JPEG is scaled
                                    // and compressed in place before it becomes a page. The return
                                    // value is not checked.
                                    BitmapUtil.compressAndScaleFile(filePath, captureService.getMaximumWidth(), captureService.getMaximumHeight(), captureService.getPictureCompressionPercentage(), false, inFile);
                                    // The PDF is created on the first JPEG, so a run with no JPEGs
                                    // produces no output.pdf.
                                    if (pdfDoc == null)
                                        pdfDoc = PdfDocuments.createDocument(pdfTarget);
                                    PdfDocuments.addImagePage(pdfDoc, filePath);
                                }
                                if (filePath.endsWith(".pdf")) {
                                    captureService.addFileToStore(3, inFile);
                                }
                            }
                            // Every input is deleted after its turn, whether it was stored, added
                            // as a page or skipped. If an exception stops the loop, the remaining
                            // inputs stay on disk.
                            inFile.delete();
                        }
                        if (pdfDoc != null) {
                            // The document is closed before its file is handed to addFileToStore,
                            // so the file is finished when it is stored.
                            PdfDocuments.closeDocument(pdfDoc);
                            File outPdfFile = new File(pdfTarget);
                            captureService.addFileToStore(3, outPdfFile);
                            outPdfFile.delete();
                        }
                    } catch (Exception exc) {
                        // Any failure, including one inside addFileToStore, ends the whole batch
                        // here.
                        LOG.error("Error while creating PDF : " + exc.getMessage(), exc);
                    }
                } else {
                    // Without PDF merging and without a PDF present, every result is stored on its
                    // own whatever its extension, and JPEGs are scaled in place first. When isPdf
                    // holds, only the PDFs are stored.
                    for (String filePath : inputFiles) {
                        File inFile = new File(filePath);
                        if (!isPdf && filePath.endsWith(".jpg")) {
                            BitmapUtil.compressAndScaleFile(filePath, captureService.getMaximumWidth(), captureService.getMaximumHeight(), captureService.getPictureCompressionPercentage(), false, inFile);
                        }
                        if (isPdf) {
                            if (filePath.endsWith(".pdf")) {
                                captureService.addFileToStore(3, inFile);
                            }
                        } else {
                            captureService.addFileToStore(3, inFile);
                        }
                        inFile.delete();
                    }
                }
            }
        } else if (requestCode == REQUEST_DOCUMENT_CAMERA) {
            // The result code is not checked here. Whether the camera output file exists decides
            // whether to continue.
            try {
                File tmpFile = new File(tmpFilePath);
                if (tmpFile.exists()) {
                    // The photo is rotated in place before it goes to the scanner app, which
                    // writes its result to a different file.
                    BitmapUtil.rotateImage(tmpFilePath, tmpFile);
                    startCamScanner(tmpFilePath);
                }
            } catch (Exception exc) {
                LOG.error("Error creating document from picture : " + exc.getMessage(), exc);
            }
        } else if (requestCode == REQUEST_CAMSCANNER) {
            // The fixed scanner input that documentFromCamera wrote is removed on every result,
            // whether it succeeded or not.
            File scannerIn = new File(FileUtil.getEfficioDirectory().getPath() + "/scans/camscanner_in.jpg");
            if (scannerIn.exists()) {
                scannerIn.delete();
            }
            if (resultCode == Activity.RESULT_OK) {
                LOG.debug("camscanner : Success");

                // startCamScanner pointed tmpFilePath at the scanner output, so the scaled copy is
                // that file name with a "c_" prefix in the scans directory.
                File tmpFile = new File(tmpFilePath);
                File outFile = new File(tmpFile.getParentFile().getAbsolutePath()+File.separatorChar+"c_"+tmpFile.getName());
                boolean b = BitmapUtil.compressAndScaleFile(tmpFile.getAbsolutePath(), captureService.getMaximumWidth(), captureService.getMaximumHeight(), captureService.getPictureCompressionPercentage(), captureService.isRotatePicture(), outFile);
                if (b) {
                    tmpFile.delete();
                    captureService.addFileToStore(4, outFile);
                }

                refreshList();
                captureService.notifyCaptureFinished();
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                // RESULT_FIRST_USER carries an integer error code under "RESPONSE_CODE". When the
                // code is absent, -1 is logged.
                LOG.debug("camscanner : Error = "
                        + data.getIntExtra("RESPONSE_CODE", -1));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                LOG.debug("camscanner : Cancel");
            }
        }
    }

    @Override
    public void onResume() {
        // Refreshing on every resume picks up captures stored by result branches that do not
        // refresh the list themselves.
        refreshList();
        super.onResume();
    }

    final void refreshList() {
        // Each guard matters because adapter and captureService stay null until onActivityCreated
        // gets past its service check.
        if (storeId != null && captureService != null && adapter != null)
            adapter.setItems(captureService.listCaptures(storeId));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // With no store, the method returns before writing anything, and that skips the superclass
        // call as well.
        if (storeId == null)
            return;
        outState.putString(STORE_ID_KEY, storeId);
        // tmpFilePath must survive here because the fragment can be recreated while the camera or
        // scanner runs, and the result branch reads it afterwards.
        outState.putString(TMP_FILE_PATH_KEY, tmpFilePath);
        outState.putStringArray("captureTypes", captureTypes);
        super.onSaveInstanceState(outState);
    }

    final void takePicture() throws IOException {
        File file = null;
        // The directory depends on AndroidVersion.isAtLeast(28): FileUtil's pictures directory
        // when it holds, IMPORT_DIR otherwise. createTempFile gives each shot a unique tmp*.jpg
        // name.
        if (AndroidVersion.isAtLeast(28)) {
            file = File.createTempFile("tmp", ".jpg", FileUtil.getPicturesDirectory("Efficio"));
        } else {
            file = File.createTempFile("tmp", ".jpg", CaptureController.IMPORT_DIR);
        }
        startCameraIntent(file, REQUEST_CAMERA);
    }

    private void startCameraIntent(File outputFile, int requestCode) {
        LOG.debug("Take picture ..");
        Intent photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app handles the capture intent, nothing launches, no error is reported and
        // tmpFilePath keeps its old value.
        if (photo
                .resolveActivity(getActivity().getPackageManager()) != null) {
            // The path is recorded before the launch so that onActivityResult knows where the
            // photo was written.
            tmpFilePath = outputFile.getAbsolutePath();
            // IntentUtil.getFileUri builds the output URI the camera app writes to. It is also
            // given the intent.
            photo.putExtra(MediaStore.EXTRA_OUTPUT, IntentUtil.getFileUri(outputFile, getActivity(), photo));
            if (FWController.getInstance().isUseBackCamera()) {
                // This extra is added only when the controller asks for the back camera.
                photo.putExtra("android.intent.extras.CAMERA_FACING",
                        Camera.CameraInfo.CAMERA_FACING_BACK);
            }
            startActivityForResult(photo, requestCode);
        }
    }

    final void selectPicture() {
        LOG.debug("Select picture ..");

        // Below AndroidVersion 19 a GET_CONTENT chooser runs under REQUEST_SELECT_PICTURE.
        // Otherwise OPEN_DOCUMENT runs under REQUEST_OPEN_DOCUMENT, and only that result also
        // takes a persistable permission. One branch of onActivityResult handles both.
        if (AndroidVersion.isBelow(19)) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select picture"),
                    REQUEST_SELECT_PICTURE);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_OPEN_DOCUMENT);
        }
    }

    final void selectFile() {
        LOG.debug("Select file ..");

        // The chooser returns the chosen path in CAPTURE_PATH_KEY, and the REQUEST_FILE branch
        // handles it.
        startActivityForResult(new Intent(getActivity(), CaptureFileChooserActivity.class),
                REQUEST_FILE);
    }

    final void documentFromCamera() throws IOException {
        LOG.debug("Document from camera ..");
        // Document capture has two steps. The camera writes to a fixed file under scans/, then the
        // REQUEST_DOCUMENT_CAMERA branch passes that file to the scanner app through
        // startCamScanner.
        File dir = new File(FileUtil.getEfficioDirectory().getPath()+"/scans");
        if (!dir.exists())
            dir.mkdirs();
        startCameraIntent(new File(dir, "camscanner_in.jpg"), REQUEST_DOCUMENT_CAMERA);
    }

    private void startCamScanner(String sourcefile) {
        LOG.debug("documentFromPicture : " + sourcefile + " ; file exists = "
                + new File(sourcefile).exists());
        File dir = new File(FileUtil.getEfficioDirectory().getPath()+"/scans");
        File targetFile = new File(dir, "camscanner_out.jpg");
        // tmpFilePath is repointed before the launch, so the scanner result branch reads the
        // scanner output and not the camera photo.
        tmpFilePath = targetFile.getAbsolutePath();

        LOG.debug("Calling camscanner");
        // The source goes as a file URI in EXTRA_STREAM. The destination goes as a plain path in
        // "scanned_image".
        Uri uri = Uri.fromFile(new File(sourcefile));
        Intent scanIntent = new Intent("com.intsig.camscanner.ACTION_SCAN");
        // The API key comes from the capture service at launch time.
        scanIntent.putExtra("app_key", captureService.getCamscannerApiKey());
        scanIntent.putExtra(Intent.EXTRA_STREAM, uri);
        scanIntent.putExtra("api_version", 1.0f);

        scanIntent.putExtra("scanned_image", targetFile.getAbsolutePath());
        startActivityForResult(scanIntent, REQUEST_CAMSCANNER);
    }

    final void scanDocuments() {
        LOG.debug("Scan documents..");

        // Scan settings come from their own private preferences file. Each has a default used when
        // the key is unset, for example resolution "150" and mode "gray".
        SharedPreferences prefs = FWController.getInstance().getSharedPreferences("scangaroo", Context.MODE_PRIVATE);

        Intent scanIntent = new Intent();
        // The activity is addressed by explicit package and class name. isScanAvailable checks
        // that this package is installed before the button is shown.
        scanIntent.setClassName("nl.scangaroo.scanimage",
                "nl.scangaroo.scanimage.ScanImageActivity");
        scanIntent.setAction(android.content.Intent.ACTION_GET_CONTENT);

        String resolution = prefs.getString("resolution", "150");
        String layout = prefs.getString("layout", "blue");
        String mode = prefs.getString("mode", "gray");
        String size = prefs.getString("size", "auto");
        String side = prefs.getString("side", "blankskip");
        // includePdf is stored as a string and parsed here. Any value other than "true", in any
        // letter case, becomes false.
        boolean includePdf = Boolean
                .valueOf(prefs.getString("includePdf", "true"));

        scanIntent.putExtra("resolution", resolution);
        scanIntent.putExtra("layout", layout);
        scanIntent.putExtra("mode", mode);
        scanIntent.putExtra("size", size);
        scanIntent.putExtra("side", side);
        scanIntent.putExtra("includePdf", includePdf);
        scanIntent.putExtra("email", 0);

        startActivityForResult(scanIntent, REQUEST_SCAN);
    }

    final void captureSignature() {
        LOG.debug("Signature ..");
        startActivityForResult(new Intent(getActivity(), CaptureSignatureActivity.class),
                REQUEST_SIGNATURE);
    }

    /**
     * Decodes only the bounds first to get the source size, then decodes again with a subsample
     * factor. For example, a 4000x3000 image with target 1000x1000 gives min(4, 3) = 3, which the
     * decoder may round down to 2. A target larger than the image gives 0 through integer
     * division, and the decoder treats that as 1. Both targets must be non-zero.
     */
    final Bitmap scaleImage(String path, int targetWidth, int targetHeight) {
        LOG.debug("Scale image : " + path + " ; width = " + targetWidth + " ; height = "
                + targetHeight);

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);

        int width = o.outWidth;
        int height = o.outHeight;
        int scalingMultiplier = Math.min(width / targetWidth, height / targetHeight);

        o.inJustDecodeBounds = false;
        o.inSampleSize = scalingMultiplier;
        o.inPurgeable = true;

        return BitmapFactory.decodeFile(path, o);
    }

    private boolean isTypeEnabled(String captureType) {
        // A type needs two things: it must be available on the device and in the preferences, and
        // it must appear in captureTypes. A null type is never available, so the method returns
        // false for it.
        if (!isTypeAvailable(captureType))
            return false;

        if (captureType != null && captureTypes != null) {
            for (int i = 0; i < captureTypes.length; i++) {
                if (captureType.equals(captureTypes[i]))
                    return true;
            }
        }
        return false;
    }

    private List<String> getEnabledTypes() {
        // Keeps the order of captureTypes. A duplicate entry that is enabled appears twice.
        List<String> types = new ArrayList<String>();
        if (captureTypes != null) {
            for (int i = 0; i < captureTypes.length; i++) {
                if (isTypeEnabled(captureTypes[i]))
                    types.add(captureTypes[i]);
            }
        }
        return types;
    }

    /**
     * Maps a type name to its launcher. Unknown names do nothing, and an IOException from creating
     * the camera file is only logged.
     */
    private void launchCaptureType(String type) {
        LOG.debug("Launching capture type : " + type);
        try {
            if (CAMERA_TYPE.equals(type)) {
                takePicture();
            } else if (SELECT_PICTURE_TYPE.equals(type)) {
                selectPicture();
            } else if (SIGNATURE_TYPE.equals(type)) {
                captureSignature();
            } else if (SCAN_TYPE.equals(type)) {
                scanDocuments();
            } else if (DOCUMENT_TYPE.equals(type)) {
                documentFromCamera();
            } else if (FILE_TYPE.equals(type)) {
                selectFile();
            }
        } catch (IOException ioExc) {
            LOG.error("Unable to launch capture type " + type + " : " + ioExc.getMessage(), ioExc);
        }
    }

    /**
     * Checks whether the specified capture type is available
     * @param captureType the capture type to check
     * @return <code>true</code> if the capture type is available, <code>false</code> otherwise
     */
    public static boolean isTypeAvailable(String captureType) {
        // A null or unknown type falls through every check and is reported as unavailable.
        if (CAMERA_TYPE.equals(captureType))
            return isCameraAvailable();
        if (SELECT_PICTURE_TYPE.equals(captureType))
            return isSelectPictureAvailable();
        if (SIGNATURE_TYPE.equals(captureType))
            return isSignatureAvailable();
        if (SCAN_TYPE.equals(captureType))
            return isScanAvailable();
        if (DOCUMENT_TYPE.equals(captureType))
            return isDocumentAvailable();
        if (FILE_TYPE.equals(captureType))
            return isFileAvailable();
        return false;
    }

    /**
     * The camera needs three things: its preference set to "true", an app that resolves
     * ACTION_IMAGE_CAPTURE, and any camera feature on the device.
     */
    private static boolean isCameraAvailable() {
        FWController controller = FWController.getInstance();
        SharedPreferences prefs = controller.getApplicationContext()
                .getSharedPreferences("capture", Context.MODE_PRIVATE);
        // Preference values are strings, and a missing key defaults to "false". Every type
        // therefore stays off until it is explicitly enabled.
        boolean captureEnabled = Boolean.valueOf(prefs.getString(
                "paramCaptureTypeCameraEnabled", "false"));
        if (!captureEnabled)
            return false;

        Intent photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (photo.resolveActivity(controller.getPackageManager()) == null)
            return false;

        if (!controller.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
            return false;
        return true;
    }

    /**
     * Picture selection depends only on its preference, with no device or app check.
     */
    private static boolean isSelectPictureAvailable() {
        SharedPreferences prefs = FWController.getInstance().getApplicationContext()
                .getSharedPreferences("capture", Context.MODE_PRIVATE);
        boolean captureEnabled = Boolean.valueOf(prefs.getString(
                "paramCaptureTypeSelectPictureEnabled", "false"));
        if (!captureEnabled)
            return false;
        return true;
    }

    /**
     * Signature capture depends only on its preference.
     */
    private static boolean isSignatureAvailable() {
        SharedPreferences prefs = FWController.getInstance().getApplicationContext()
                .getSharedPreferences("capture", Context.MODE_PRIVATE);
        boolean captureEnabled = Boolean.valueOf(prefs.getString(
                "paramCaptureTypeSignatureEnabled", "false"));
        if (!captureEnabled)
            return false;
        return true;
    }

    private static boolean isScanAvailable() {
        SharedPreferences prefs = FWController.getInstance().getApplicationContext()
                .getSharedPreferences("capture", Context.MODE_PRIVATE);
        boolean captureEnabled = Boolean.valueOf(prefs.getString(
                "paramCaptureTypeScanEnabled", "false"));
        if (!captureEnabled)
            return false;
        // Besides the preference, scanning needs its scanner app's package to be installed.
        return FWController.getInstance().getThirdPartyService().isInstalled("nl.scangaroo.scanimage");
    }

    private static boolean isDocumentAvailable() {
        SharedPreferences prefs = FWController.getInstance().getApplicationContext()
                .getSharedPreferences("capture", Context.MODE_PRIVATE);
        boolean captureEnabled = Boolean.valueOf(prefs.getString(
                "paramCaptureTypeDocumentEnabled", "false"));
        if (!captureEnabled)
            return false;
        // Document capture likewise needs the document scanner app's package to be installed.
        return FWController.getInstance().getThirdPartyService().isInstalled("com.intsig.camscanner");
    }

    /**
     * File selection depends only on its preference.
     */
    private static boolean isFileAvailable() {
        SharedPreferences prefs = FWController.getInstance().getApplicationContext()
                .getSharedPreferences("capture", Context.MODE_PRIVATE);
        boolean captureEnabled = Boolean.valueOf(prefs.getString(
                "paramCaptureTypeFileEnabled", "false"));
        if (!captureEnabled)
            return false;
        return true;
    }
}
