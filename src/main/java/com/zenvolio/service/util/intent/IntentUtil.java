/*
 * Launches activities for files: PDFs go to an external viewer through a content URI, while
 * instruction videos and captured images open in-app screens by absolute path. Every launch first
 * asks the controller's package manager whether any activity matches, so a missing handler means
 * no launch instead of an exception. PDF viewing first targets one fixed viewer package and, if
 * that does not resolve, retries with an unrestricted intent that any PDF handler can take.
 */
package com.zenvolio.service.util.intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.zenvolio.service.FWController;
import com.zenvolio.service.capture.views.CaptureImageDetailActivity;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.settings.views.InstructionVideoActivity;

import java.io.File;
import java.util.List;

public class IntentUtil {
    private static final Logger log = LogManager.createLogger("util.intent.IntentUtil");

    /**
     * Mutates the given intent, adding read and write URI grant flags so the receiving app can
     * open the content URI returned here. The file must lie under a path that the provider with
     * this authority is configured for, or getUriForFile throws.
     */
    public static Uri getFileUri(File file, Context context, Intent intent) {
        Uri uri = FileProvider.getUriForFile(context, "com.zenvolio.service.fileprovider", file);
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        intent.addFlags(flags);
        return uri;
    }

    public static void openPdf(Context context, File f) {
        log.debug("Opening file : " + f.getAbsolutePath() + " ; file exists = " + f.exists());
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = getFileUri(f, FWController.getInstance().getApplicationContext(), pdfIntent);
        String mime = "application/pdf";
        pdfIntent.setDataAndType(uri, mime);
        pdfIntent.setPackage("com.google.android.apps.pdfviewer");
        // NEW_TASK is required because the activity is started from the application context rather
        // than an activity, and NO_HISTORY keeps the viewer off the back stack.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        pdfIntent.addFlags(flags);


        if (canResolveIntent(context, pdfIntent)) {
            FWController.getInstance().getApplicationContext().startActivity(pdfIntent);
        } else {
            // fall back to any viewer that handles PDF files
            Intent tmpIntent = new Intent(Intent.ACTION_VIEW);
            // The fallback builds a fresh intent with no package so any PDF viewer can match, and
            // it needs its own grant flags from getFileUri. If this one does not resolve either,
            // nothing is opened and nothing is reported.
            Uri tmpuri = getFileUri(f, FWController.getInstance().getApplicationContext(), tmpIntent);
            tmpIntent.setDataAndType(tmpuri, mime);
            tmpIntent.addFlags(flags);
            if (canResolveIntent(context, tmpIntent)) {
                FWController.getInstance().getApplicationContext().startActivity(tmpIntent);
            }
        }
    }

    public static void openInstructionVideo(Context ctx, File f) {
        Intent intent = new Intent(ctx, InstructionVideoActivity.class);
        intent.putExtra("path", f.getAbsolutePath());
        // setFlags replaces any earlier flags; CLEAR_TOP finishes the activities above an existing
        // instance of the target in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (canResolveIntent(ctx, intent)) {
            ctx.startActivity(intent);
        }
    }

    public static void openCaptureImage(Context ctx, File f) {
        Intent intent = new Intent(ctx, CaptureImageDetailActivity.class);
        intent.putExtra("imagePath", f.getAbsolutePath());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (canResolveIntent(ctx, intent)) {
            ctx.startActivity(intent);
        }
    }


    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which startActivity
     * needs for implicit intents. The query goes through the controller's package manager, not
     * ctx.
     */
    private static boolean canResolveIntent(Context ctx, Intent intent) {
        List<ResolveInfo> list = FWController.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

}
