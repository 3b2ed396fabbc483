/*
 * Bridge activity that forwards requests to an external freight-document app and reports the
 * outcome. The "action" extra of an incoming intent selects one of three requests: show a
 * document, show its PDF, or sign several documents. Each builds an explicit intent to that app's
 * routing activity and starts it for a result. On the result, four known codes are kept and shown
 * as a warning dialog, the activity finishes, and the TransFollowManager from the task manager
 * service receives the request code, result code and any login failure reason. handleLogin queues
 * a login intent with the same manager instead of starting anything itself.
 */
package com.zenvolio.service.taskmanager.integration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.User;
import com.zenvolio.service.taskmanager.TaskManagerService;
import com.zenvolio.service.thirdparty.ThirdPartyService;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.views.KeyboardEditText;

import java.util.ArrayList;

/**
 * The trans follow activity.
 */
public class TransFollowActivity extends Activity {

    /**
     * These are the values of the "action" extra. handleIntent ignores any other value, including
     * the "login" value that handleLogin sets.
     */
    public static final String ACTION_SHOW = "show";
    public static final String ACTION_SHOW_PDF = "show_pdf";
    public static final String ACTION_SIGN_MULTIPLE = "sign_multiple";

    // EXTRA KEYS
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_FDID = "fdid";
    public static final String EXTRA_FDIDS = "fdids";
    public static final String EXTRA_TRANSFER_TYPE = "transfer_type";
    public static final String EXTRA_APPROVAL_TYPE = "approval_type";

    private static final String FLAG_ON = "1";

    private static final Logger LOG = LogManager.createLogger("taskmanager.integration.TransFollow");

    /**
     * Request codes passed to startActivityForResult; onActivityResult hands them on unchanged to
     * the manager.
     */
    private static final int REQUEST_SHOW = 3;
    private static final int REQUEST_SHOW_PDF = 9;
    private static final int REQUEST_SIGN_MULTIPLE = 5;

    private TransFollowManager handler;
    /**
     * -1 means there is no warning to show. It changes only for the four codes checked in
     * onActivityResult and is never reset.
     */
    private int resultCode = -1;


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        LOG.debug("onCreate : " + this);

        // The cast requires the task manager to be a TaskManagerService. The handler is fetched
        // first because onActivityResult and handleLogin depend on it.
        handler = ((TaskManagerService)FWController.getInstance().getTaskManager()).getIntegrationManager();

        // The intent is handled only on a fresh start; when the activity is recreated from saved
        // state, handling it again would send the external request a second time.
        if (savedInstanceState == null) {
            // only handle the intent if we don't have a interrupted instance. Otherwise we create problems
            Intent intent = this.getIntent();
            if (intent != null) {
                this.handleIntent(intent);
            }
        }


        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent (Intent intent) {
        LOG.debug("onNewIntent");

        if (intent != null) {
            // When the running instance receives a new intent, it starts another external request.
            this.handleIntent(intent);
        }

        super.onNewIntent(intent);
    }

    private void handleIntent (Intent intent) {
        if (intent != null) {
            String action = intent.getStringExtra(TransFollowActivity.EXTRA_ACTION);

            // A missing or unknown action starts nothing and does not finish, so the activity
            // stays open.
            if (action != null) {

                // handle the default intents which we create in the app.
                if (TransFollowActivity.ACTION_SHOW.equals(action)) {
                    this.showFreightDocument(intent.getStringExtra(TransFollowActivity.EXTRA_FDID));

                } else if (TransFollowActivity.ACTION_SHOW_PDF.equals(action)) {
                    this.showFreightPdf(intent.getStringExtra(TransFollowActivity.EXTRA_FDID));

                } else if (TransFollowActivity.ACTION_SIGN_MULTIPLE.equals(action)) {
                    // Missing extras arrive as null; signMultiple then leaves out a null or
                    // unlisted transfer or approval type.
                    this.signMultiple(
                            intent.getStringArrayListExtra(TransFollowActivity.EXTRA_FDIDS),
                            intent.getStringExtra(TransFollowActivity.EXTRA_TRANSFER_TYPE),
                            intent.getStringExtra(TransFollowActivity.EXTRA_APPROVAL_TYPE));
                }
            }
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {

        // Example: resultCode 3010 is stored, and showResultAndFinish shows the delivered warning.
        // Any other code, such as -1 or 0, leaves the field unchanged and the activity just
        // finishes.
        if (resultCode == 2002
                || resultCode == 3003
                || resultCode == 3010
                || resultCode == 12002) {
            // we got a result we should show.

            this.resultCode = resultCode;
        }

        // finish only requests the end of the activity, so the handler call below still runs.
        this.showResultAndFinish();

        // The failure reason is read from the "loginFailureReason" extra and is null when no data
        // intent came back.
        this.handler.handleResult(requestCode, resultCode, data != null? data.getStringExtra("loginFailureReason") : null);
    }

    @Override
    public void onBackPressed () {
        // Pressing back also shows any stored warning, even if no result has arrived yet.
        this.showResultAndFinish();

        super.onBackPressed();
    }

    private void showResultAndFinish () {

        if (this.resultCode != -1) {

            // we have detected a bad result, show a dialog
            if (this.resultCode == 2002) {

                DialogLauncher.showDialog(R.string.warning, R.string.transfollowFreightDocumentNotFound, R.string.ok);

            } else if (this.resultCode == 3003
                    || this.resultCode == 3010) {

                DialogLauncher.showDialog(R.string.warning, R.string.transfollowFreightDelivered, R.string.ok);

            } else if (this.resultCode == 12002) {

                DialogLauncher.showDialog(R.string.warning, R.string.transfollowPDFNotFound, R.string.ok);

            }
        }

        finish();
    }

    public void showFreightDocument (String freightDocumentId) {
        Intent intent = this.createRoutingIntent();

        if (intent != null) {
            LOG.debug("Show freight document ID : " + freightDocumentId);
            intent.setAction("com.transfollow.tf.intent.action.SHOW");
            intent.putExtra("com.transfollow.tf.intent.extras.FREIGHT_DOCUMENT_ID", freightDocumentId);
            // Asks the external app to show its sign button in the document view.
            intent.putExtra("com.transfollow.tf.intent.extras.SHOW_SIGN_BUTTON", true);
            startActivityForResult(intent, REQUEST_SHOW);
        }
    }

    public void showFreightPdf (String freightDocumentId) {
        Intent intent = this.createRoutingIntent();

        if (intent != null){
            LOG.debug("Show PDF freight document ID : " + freightDocumentId);
            intent.setAction("com.transfollow.tf.intent.action.SHOW_PDF");
            intent.putExtra("com.transfollow.tf.intent.extras.FREIGHT_DOCUMENT_ID", freightDocumentId);
            startActivityForResult(intent, REQUEST_SHOW_PDF);
        }
    }

    public void signMultiple(ArrayList fdids, String transferType, String approvalType) {
        Intent intent = this.createRoutingIntent();

        if (intent != null){
            LOG.debug("Sign all freight document IDs : " + fdids);
            intent.setAction("com.transfollow.tf.intent.action.SIGN_MULTIPLE");
            // The whole id list travels as one string-list extra, so a single request covers every
            // document.
            intent.putStringArrayListExtra("com.transfollow.tf.intent.extras.FREIGHT_DOCUMENT_IDS", fdids);

            // Only three transfer types are forwarded. For example, "delivery" in lower case or
            // any other value leaves the extra out entirely.
            if (transferType != null && ("COLLECTION".equals(transferType)
                    || "CARRIER_TO_CARRIER".equals(transferType) || "DELIVERY".equals(transferType))) {
                LOG.debug("Adding transfer type : " + transferType);
                intent.putExtra("com.transfollow.tf.intent.extras.TRANSFER_TYPE", transferType);
            }
            // Approval types are filtered in the same way; only the three listed values are
            // forwarded.
            if (approvalType != null && ("TFA".equals(approvalType) || "SIGN_ON_GLASS".equals(approvalType)
                    || "OWN".equals(approvalType))) {
                LOG.debug("Adding approval type : " + approvalType);
                intent.putExtra("com.transfollow.tf.intent.extras.APPROVAL_TYPE", approvalType);
            }

            // Null when there is no driver or the name is hidden, and in that case no name extra
            // is added.
            String driverName = getDriverName();
            if (driverName != null) {
                intent.putExtra("com.transfollow.tf.intent.extras.DRIVER_NAME", driverName);
            }

            startActivityForResult(intent, REQUEST_SIGN_MULTIPLE);
        }
    }

    /**
     * Create a new intent to delegate clicks to the
     * Transfollow app
     *
     * @return the routing intent
     */
    private Intent createRoutingIntent() {
        // The main app package is the default. The partner package replaces it only when the main
        // app is missing and the partner app is installed; if neither is installed, the main id is
        // kept.
        String appId = "com.transfollow.tf";

        ThirdPartyService thirdPartyService = FWController.getInstance().getThirdPartyService();

        // use the partner app only when the main app is not available.
        if (!thirdPartyService.isInstalled("com.transfollow.tf")) {
            // check if we have the partner app

            if (thirdPartyService.isInstalled("com.transfollow.tf.partner")) {
                appId = "com.transfollow.tf.partner";
            }
        }

        // create a new intent with the package and routing activity name
        Intent intent = new Intent();
        // Both packages are addressed through the same routing activity class name.
        intent.setClassName(appId, "com.transfollow.tf.routing.RoutingActivity");

        return intent;
    }

    /**
     * Login to the Transfollow app.
     *
     * @param view the view.
     */
    public void handleLogin (View view) {

        // The casts require the current content view to contain these ids as KeyboardEditText
        // fields.
        KeyboardEditText usernameView = (KeyboardEditText)findViewById(R.id.transfollowLoginUser);
        KeyboardEditText passwordView = (KeyboardEditText)findViewById(R.id.transfollowLoginPassword);

        // The login request targets this same activity with the "login" action. That action is not
        // one handleIntent matches, and the intent is handed to the manager's queue rather than
        // started here.
        Intent loginIntent = new Intent(FWController.getInstance(), TransFollowActivity.class);
        loginIntent.putExtra(EXTRA_ACTION, "login");
        loginIntent.putExtra("user", usernameView.getText().toString());
        loginIntent.putExtra("pass", passwordView.getText().toString());

        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        handler.queueIntent(loginIntent);
    }

    /**
     * @return the name of the driver
     */
    private String getDriverName()
    {
        AuthenticationService authenticationService = FWController.getInstance().getAuthenticationService();
        User driver = authenticationService.getDriver();

        // A driver who exists but has the hide option set also yields null.
        if (driver != null && !authenticationService.isHideDriverName())
        {
            StringBuilder builder = new StringBuilder();

            // Example: a first name only gives "Jo " with a trailing space. If both names are null
            // the result is an empty string, not null, so an empty name extra is still sent.
            builder.append((driver.getFirstName() != null) ? (driver.getFirstName() + " ") : "");
            builder.append((driver.getLastName() != null) ? driver.getLastName() : "");
            return builder.toString();
        }
        return null;
    }
}
