/*
 * Runs as an Android service that turns SEND and SEND_MULTIPLE intents into queued e-mail jobs and
 * sends them over SMTP on a background thread. For each intent, handleIntent reloads settings from
 * the EmailService, gathers attachment files from EXTRA_STREAM, builds a subject and body from
 * string resources plus device and driver details, and copies the attachments into a
 * mail-attachments directory. It then saves the job with saveJob. startSendThread lets only one
 * EmailSendRunnable run at a time, guarded by the synchronized sending flag. That thread calls
 * sendQueuedJobs, which loops while loadJob returns a job, sends it with sendMail and deletes the
 * copied attachments once the job is cleared.
 */
package com.zenvolio.service.email;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.IBinder;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.ConnectionState;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.User;
import com.zenvolio.service.util.bitmap.BitmapUtil;
import com.zenvolio.service.util.io.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * E-Mail background worker, preloads and sends out e-mail messages from a queue of "Job" objects.
 */
public class EMailSender extends Service {

    private static final Logger logger     = LogManager.createLogger("email.EMailSender");

    /**
     * A single static formatter writes the date line of every body, day first, with the time zone
     * appended.
     */
    private static final DateFormat  dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm z");

    /**
     * True while a send thread is draining the queue. It is read and written only inside
     * synchronized(this), which keeps a second thread from starting.
     */
    private boolean       sending;

    /**
     * The EmailService supplies every setting read by loadSettings, and also stores, returns and
     * clears queued jobs.
     */
    private EmailService jobQueue;

    private boolean debugLogging;
    /**
     * Compared against a job's resubmitted counter in sendQueuedJobs to decide when a failing job
     * is discarded.
     */
    private int     resubmitLimit;
    /**
     * Pause between passes of the send loop, converted to milliseconds for Thread.sleep.
     */
    private int     retryDelaySeconds;

    private String smtpHost;
    private int    smtpPort;
    private String defaultRecipient;
    private String fromAddress;

    private DeviceAdapter dataAccessor;

    private FWController controller;
    private Properties   mailProperties;
    private Session       mailSession;

    /**
     * Package-private so SmtpAuthenticator can read the current credentials whenever the mail
     * session asks for them.
     */
    String mailUser;
    String mailPassword;

    private boolean tlsEnabled;
    private boolean authRequired;

    @Override
    public void onCreate() {

        // Kept for handleIntent, which takes resources and device details from it.
        controller = FWController.getInstance();

        loadSettings();

        super.onCreate();
    }

    /**
     * Loads/reloads mail-related settings from the e-mail service
     */
    private void loadSettings() {
        // If either dependency is null, the method returns before touching any setting, so values
        // from an earlier load stay in place.
        dataAccessor = FWController.getInstance().getDeviceAdapter();
        jobQueue = FWController.getInstance().getEmailService();

        if (dataAccessor == null || jobQueue == null) { return; }
        logger.debug("Loading e-mail settings");

        // The properties are kept because createSession adds mail.debug to them and builds each
        // session from them.
        mailProperties = jobQueue.createMailProperties();

        this.mailUser = jobQueue.getUserId();
        this.mailPassword = jobQueue.getPassword();

        this.debugLogging = jobQueue.isDebug();
        this.resubmitLimit = jobQueue.getRetries();
        this.retryDelaySeconds = jobQueue.getWaitTime();
        this.smtpHost = jobQueue.getServerHost();
        this.smtpPort = jobQueue.getServerPort();
        this.defaultRecipient = jobQueue.getToAddress();
        this.fromAddress = jobQueue.getFromAddress();
        this.authRequired = jobQueue.isUseAuth();
        this.tlsEnabled = jobQueue.isAppendTimestamp();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        logger.info("Starting e-mail send service");

        // The intent is handled on the calling thread, including file copying and JPEG scaling.
        // Only SMTP sending moves to the background thread.
        handleIntent(intent);

        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressWarnings("unchecked")
    private void handleIntent(Intent intent) {
        // A null intent, which the platform can deliver when it restarts the service, is ignored
        // without starting the send thread.
        if (intent == null) { return; }

        loadSettings(); // reload the settings for every incoming intent

        if (jobQueue == null) {
            logger.warn("E-Mail service is null, aborting");
            return;
        }
        logger.debug("Intent = " + intent.toString());
        intent.getType();
        String action = intent.getAction();

        // Only the two send actions queue a new job. Any other action falls to the else branch,
        // which just starts sending jobs already queued.
        if ("android.intent.action.SEND_MULTIPLE".equals(action) || "android.intent.action.SEND".equals(action)) {
            File f = null;

            // An "error" extra is logged, and the intent ends without queuing anything or starting
            // the send thread.
            if (intent.hasExtra("error")) {
                String error = intent.getExtras().getString("error");
                logger.error("Intent extra 'error' : " + error);

                return;
            }

            List<File> attachments = new ArrayList<File>();

            if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                Object objStream = intent.getExtras().get(Intent.EXTRA_STREAM);

                // EXTRA_STREAM may be a list, a single Uri, a File or a String path. Each form is
                // turned into a File and kept only if it exists. For a Uri, only its path part is
                // used, so it must name a local file.
                if (objStream instanceof List) {
                    logger.debug("Attachment: stream type List");

                    List<Object> list = (List<Object>) intent.getExtras().get(Intent.EXTRA_STREAM);
                    for (Object o : list) {
                        // Resetting f means an element of an unsupported type adds nothing,
                        // instead of re-adding the previous file.
                        f = null;
                        try {
                            if (o instanceof Uri) {
                                Uri uri = (Uri) o;
                                f = new File(uri.getPath());
                            } else if (o instanceof File) {
                                f = (File) o;
                            } else if (o instanceof String) {
                                f = new File((String) o);
                            }

                            if (f != null && f.exists()) {
                                logger.debug("Attachment File: " + f);

                                // scale and compress if jpeg was passed
                                if (f.getAbsolutePath().endsWith(".jpg")) {
                                    // Only list elements whose path ends in lower-case .jpg are
                                    // scaled and compressed, using the width, height and quality
                                    // limits from EmailService. A single streamed file never is.
                                    BitmapUtil.compressAndScaleFile(f.getAbsolutePath(), jobQueue.getMaxWidth(), jobQueue.getMaxHeight(),
                                            jobQueue.getCompressionPercentage(), false, f);
                                }
                                attachments.add(f);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if (objStream instanceof Uri) {
                    logger.debug("Attachment: stream type Uri");
                    try {
                        Uri uri = (Uri) objStream;
                        f = new File(uri.getPath());

                        if (f.exists()) {
                            logger.debug("Attachment File: " + f);
                            attachments.add(f);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (objStream instanceof File) {
                    logger.debug("Attachment: stream type File");

                    f = (File) objStream;
                    if (f.exists()) {
                        logger.debug("Attachment File: " + f);
                        attachments.add(f);
                    }
                } else if (objStream instanceof String) {
                    logger.debug("Attachment: stream type String");
                    f = new File((String) objStream);

                    if (f.exists()) {
                        logger.debug("Attachment File: " + f);
                        attachments.add(f);
                    }
                }
            }

            String subject = intent.hasExtra(Intent.EXTRA_SUBJECT) ? intent.getExtras().getString(Intent.EXTRA_SUBJECT) : "";
            String email = "";
            String text;

            if (intent.hasExtra(Intent.EXTRA_EMAIL)) {
                Object o = intent.getExtras().get(Intent.EXTRA_EMAIL);

                String[] emailArray;
                // EXTRA_EMAIL may be a String array or a single String, and both are handled as an
                // array.
                if (o instanceof String[]) {
                    emailArray = (String[]) intent.getExtras().get(Intent.EXTRA_EMAIL);
                } else {
                    emailArray = new String[] { (String) o };
                }

                // The recipients are joined with commas, so {"A","B","C"} becomes "A,B,C", which
                // sendMail later splits on commas.
                if (emailArray != null && emailArray.length > 0) {
                    for (int i = 0; i < emailArray.length - 1; i++) {
                        email += emailArray[i] + ",";
                    }
                    email += emailArray[emailArray.length - 1];
                }
            }

            // A blank recipient list falls back to the default recipient from the settings.
            if (email.trim().length() < 1) {
                email = defaultRecipient;
            }

            text = intent.hasExtra(Intent.EXTRA_TEXT) ? intent.getExtras().getString(Intent.EXTRA_TEXT) : "";

            // These are the same checks sendQueuedJobs repeats. Here they stop the intent before
            // any attachment is copied or a job is queued. Both user and password are required
            // only when authRequired is set.
            if (smtpHost == null || smtpHost.trim().length() < 1 || smtpPort <= 0) {
                logger.error("INVALID MAIL/SMTP PARAMS !");
                return;
            }
            if (authRequired && (mailUser == null || mailUser.trim().length() < 1)) {
                logger.error("INVALID MAIL/SMTP PARAMS !");
                return;
            }
            if (authRequired && (mailPassword == null || mailPassword.length() < 1)) {
                logger.error("INVALID MAIL/SMTP PARAMS !");
                return;
            }
            if (fromAddress == null || fromAddress.trim().length() < 1) {
                logger.error("INVALID MAIL/SMTP PARAMS !");
                return;
            }

            Resources res = controller.getResources();

            StringBuilder builder = new StringBuilder();

            String driName = "";
            // The driver name comes from the first logged-in user, and a null part is skipped. A
            // first name with no last name gives the first name followed by a space.
            List<User> user = FWController.getInstance().getAuthenticationService().getLoggedInUsers();
            if (user != null && !user.isEmpty()) {
                User u = user.get(0);
                driName = (u.getFirstName() != null ? u.getFirstName() + " " : "");
                driName += (u.getLastName() != null ? u.getLastName() : "");
            }

            // The emailSubject resource is formatted with the device name, then a space and the
            // intent's subject are added. An empty intent subject leaves a trailing space.
            String subjectX = String.format(res.getString(R.string.emailSubject), controller.getDeviceAdapter().getDeviceInfo().getDeviceName());
            subjectX += " " + subject;
            builder.append(res.getString(R.string.emailBodyDateTime));
            builder.append(" " + dateFormat.format(new Date()) + "\n");
            // The driver line is left out when the authentication service asks to hide the driver
            // name.
            if (!FWController.getInstance().getAuthenticationService().isHideDriverName()) {
                builder.append(res.getString(R.string.emailBodyDriver));
                builder.append(" " + driName + "\n");
            }
            builder.append(res.getString(R.string.emailBodyLicensePlate));
            builder.append(" " + controller.getDeviceAdapter().getDeviceInfo().getDeviceName() + "\n");
            // The document-count line appears only when at least one attachment was found.
            if (attachments.size() > 0) {
                builder.append(res.getString(R.string.emailBodyNumberDocuments));
                builder.append(" " + attachments.size() + "\n");
            }
            builder.append("\n");
            builder.append(text);
            builder.append("\n\n");
            builder.append(res.getString(R.string.emailBodyDoNotRespond));

            if (debugLogging) {
                logger.debug("Body = " + builder.toString());
            }
            // store attachments inside the e-mail to be able to remove them after
            // sending
            EmailJob j = new EmailJob(subjectX, email, builder.toString());

            if (attachments.size() > 0) {
                for (File file : attachments) {
                    // copy each attachment to the mail attachments directory before queuing
                    String fileName = file.getName();
                    // Each attachment is copied into the job's own directory, so the copy can be
                    // deleted after sending without touching the source file.
                    File tempFile = copyAttachment(fileName, file);

                    // If any copy fails, the copies made so far for this job are deleted and
                    // nothing is queued.
                    if (tempFile == null) {
                        logger.warn("Attachment copy failed, not adding the job");
                        for (Object copied : j.mapFileAttachments.values()) {
                            ((File) copied).delete();
                        }
                        return;
                    }

                    // The original file name is the attachment's name in the message, even when
                    // the copy got a temporary name.
                    j.addFile(fileName, tempFile);
                }
            }

            // The job is saved before the thread starts, so the thread's first loadJob can see it.
            jobQueue.saveJob(j);
            logger.debug("Sending out e-mail (queued)");
            startSendThread();
        } else {
            startSendThread();
        }
    }

    /**
     * Copies a file into the mail-attachments directory and returns the copy, or null when the
     * source is missing or any I/O step throws.
     */
    private File copyAttachment(String fileName, File file) {

        FileOutputStream out = null;
        FileInputStream in = null;

        try {
            File destDir = new File(FileUtil.getEfficioDirectory(), "mail-attachments");
            if (!destDir.exists()) {
                // A directory that cannot be created is only logged. The FileOutputStream below
                // then throws, and the method returns null.
                if (!destDir.mkdirs()) {
                    logger.error("Directory 'mail-attachments' not created");
                }
            }
            File f = new File(destDir, fileName);

            if (!file.exists()) {
                logger.debug("Source file does not exist, abort copy");
                return null;
            }

            if (f.exists()) {
                logger.debug("Destination file already exists, using a unique temp name");
                // On a name clash the copy gets a unique name with the prefix "mail" and the
                // default ".tmp" suffix.
                f = File.createTempFile("mail", null, destDir);
            }

            out = new FileOutputStream(f);
            in = new FileInputStream(file);
            // The loop copies 512 bytes at a time until read reports end of stream, flushing after
            // each chunk.
            byte[] buf = new byte[512];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                out.flush();
            }

            logger.debug("New temp file = '" + f.getAbsolutePath() + "'");
            return f;

        } catch (Exception ex) {
            logger.error("FAILED to write temp file '" + fileName + "': " + ex.getMessage(), ex);
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
                // silently fail
            }
        }
    }

    /**
     * A thread starts only when a job is waiting and none is running. A thread that is already
     * running picks up new jobs itself, because it loops on loadJob.
     */
    private void startSendThread() {
        synchronized (this) {
            if (this.jobQueue.loadJob() != null) {
                if (!sending) {
                    sending = true;
                    logger.info("Startup work cycle !");
                    new Thread(new EmailSendRunnable(this)).start();
                } else {
                    logger.debug("Process was already running");
                }
            }
        }
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the send thread and drains the queue. The connectivity object is fetched once, and
     * its isConnected is asked on every pass.
     */
    void sendQueuedJobs() {

        boolean wrongParameters = false;
        ConnectionState connected = dataAccessor.getConnectivity();

        EmailJob job;
        while ((job = jobQueue.loadJob()) != null) {

            try {
                // make a check, attachment file should still exist at time of sending
                boolean b = true;

                // An invalid setting stops the loop without clearing the job, and no new thread is
                // started afterwards, so the job waits until a later intent.
                if (smtpHost == null) {
                    logger.error("INVALID MAIL/SMTP PARAMS !");
                    wrongParameters = true;

                } else if (smtpHost.trim().length() < 1 || smtpPort <= 0) {
                    logger.error("INVALID MAIL/SMTP PARAMS !");
                    wrongParameters = true;

                } else if (authRequired && (mailUser == null || mailUser.trim().length() < 1)) {
                    logger.error("INVALID MAIL/SMTP PARAMS !");
                    wrongParameters = true;

                } else if (authRequired && (mailPassword == null || mailPassword.length() < 1)) {
                    logger.error("INVALID MAIL/SMTP PARAMS !");
                    wrongParameters = true;

                } else if (fromAddress == null || fromAddress.trim().length() < 1) {
                    logger.error("INVALID MAIL/SMTP PARAMS !");
                    wrongParameters = true;
                }

                if (wrongParameters) {
                    break;
                }

                // When not connected, nothing is sent or cleared. The loop sleeps and loads the
                // job again, so it keeps polling until a connection appears.
                if (connected.isConnected()) {
                    Iterator<Entry<String, File>> iter = job.mapFileAttachments.entrySet().iterator();
                    while (iter.hasNext()) {
                        Entry<String, File> entry = iter.next();
                        // An attachment passes only if its map value is non-null and the file
                        // still exists.
                        if (entry.getValue() != null && entry.getValue().exists()) {

                        } else {
                            logger.warn("E-mail file attachment is missing, removing e-mail from job queue");
                            b = false;
                        }
                    }

                    // One missing attachment discards the whole job, deleting its remaining copies
                    // so they do not pile up in the directory.
                    if (!b) {
                        // delete all attachments or they remain undeleted in the
                        // attachments directory
                        iter = job.mapFileAttachments.entrySet().iterator();
                        while (iter.hasNext()) {
                            Entry<String, File> entry = iter.next();
                            entry.getValue().delete();
                        }
                        jobQueue.clearJob();
                        // continue skips the sleep, so the next job is loaded right away.
                        continue;
                    }

                    logger.info("Sending e-mail message");
                    logger.debug("From : " + fromAddress + " ; to : " + job.preloadEmail + " ; attachments : " + job.mapFileAttachments);
                    // sendMail reports failure as false rather than throwing, which sends the job
                    // to the resubmission branch below.
                    boolean result = sendMail(job.preloadSubject, job.preloadText, fromAddress, job.preloadEmail, job.mapFileAttachments, debugLogging);

                    if (result) {
                        logger.info("E-mail was sent succesfully !");

                        // delete attachments after sending
                        Iterator<Entry<String, File>> it = job.mapFileAttachments.entrySet().iterator();
                        while (it.hasNext()) {
                            Entry<String, File> entry = it.next();
                            entry.getValue().delete();
                        }
                        jobQueue.clearJob();
                    } else {
                        // add to resubmission count
                        if (job.resubmitted++ >= resubmitLimit) {
                            logger.error("E-mail failed after " + resubmitLimit + " resubmissions!! Discarding job now !");

                            // delete attachments after retried sending a number of times and failed
                            Iterator<Entry<String, File>> it = job.mapFileAttachments.entrySet().iterator();
                            while (it.hasNext()) {
                                Entry<String, File> entry = it.next();
                                entry.getValue().delete();
                            }

                            // retry for X times, after that discard it from the queue
                            this.jobQueue.clearJob();

                        } else {
                            logger.warn("E-mail was not sent ! Retrying..");
                        }
                    }
                }

            } catch (Exception ex) {
                logger.error("General Error while sending e-mail; " + ex.getMessage(), ex);
            }

            try {
                // The delay follows every pass that reaches here, successful or not.
                Thread.sleep(retryDelaySeconds * 1000);
            } catch (InterruptedException ex) {
            }
        }

        logger.info("Finished all jobs !");
        // The flag is cleared under the same lock startSendThread uses to test it.
        synchronized (this) {
            sending = false;
        }
        // Calling startSendThread again catches a job queued after the final loadJob but before
        // the flag was cleared. A new thread starts only if loadJob returns a job.
        if (!wrongParameters) {
            startSendThread();
        }
    }

    /**
     * Sends an e-mail using the Java mailing API
     * 
     * @param subj
     *            The subject
     * @param text
     *            The body of the message
     * @param from
     *            From address
     * @param recipient
     *            Recipient address
     * @param attachments
     *            A map containing fileName / file object pairs
     * @return True if successfully sent
     */
    public boolean sendMail(String subj, String text, String from, String recipient, Map attachments, boolean debug) {

        // The debug stream collects the session's SMTP trace, which is logged in finally when
        // debug is on.
        ByteArrayOutputStream BAStream = null;
        PrintStream stream = null;
        try {
            BAStream = new ByteArrayOutputStream();
            stream = new PrintStream(BAStream); // print stream var for email logging.

            // A fresh session is built on every send, so changed settings apply to the next
            // message.
            mailSession = createSession(debug);
            if (debug) {
                mailSession.setDebugOut(stream);
            }

            // The body text is the first part. Each attachment with a non-blank name and a
            // non-null file follows as its own part, named by its map key.
            Multipart MultiPartMail = new MimeMultipart();

            BodyPart messagePart = new MimeBodyPart();
            messagePart.setText(text);
            MultiPartMail.addBodyPart(messagePart);

            if (attachments != null && attachments.size() > 0) {
                Iterator<String> it = attachments.keySet().iterator();

                while (it.hasNext()) {
                    String key = it.next();

                    if (key != null && key.trim().length() > 0 && attachments.get(key) != null) {
                        BodyPart attachmentPart = new MimeBodyPart();

                        FileDataSource source = new FileDataSource((File) attachments.get(key));

                        attachmentPart.setDataHandler(new DataHandler(source));
                        attachmentPart.setFileName(key);
                        MultiPartMail.addBodyPart(attachmentPart);
                    }
                }
            }

            MimeMessage message = new MimeMessage(this.mailSession);
            message.setFrom(new InternetAddress(from));

            message.setSubject(subj);
            message.setContent(MultiPartMail);

            // A comma anywhere after the first character sends the string through
            // InternetAddress.parse as an address list. Otherwise it is treated as one address.
            if (recipient.indexOf(',') > 0) {
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
            } else {
                message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
            }

            logger.debug("Handing over to transport...");
            // Any failure while connecting or sending throws into the catch below, which makes the
            // method return false.
            Transport.send(message);
            logger.debug("Transport finished");

            return true;
        } catch (Exception ex) {
            logger.error("Error while sending e-mail : " + ex.getMessage(), ex);

            return false;
        } finally {
            if (debug)
                logger.debug("SMTP DEBUG LOGGING:\n" + BAStream.toString());

            try {
                if (BAStream != null)
                    BAStream.close();
                if (stream != null)
                    stream.close();
            } catch (Exception ex2) {
            } // should close output streams
        }

    }

    /**
     * Creates a mail session, giving additional parameters for debug logging and SMTP authentication as needed
     * 
     * @param debug
     * @return A Session object for use by Mailing
     */
    private Session createSession(boolean debug) {
        // Also overwrites the debugLogging field with the argument and writes mail.debug into the
        // shared properties.
        this.debugLogging = debug;
        mailProperties.setProperty("mail.debug", String.valueOf(debug));
        // Session.getInstance builds a new session each time, so the authenticator reads the
        // service's current credentials.
        mailSession = Session.getInstance(mailProperties, new SmtpAuthenticator(this));

        mailSession.setDebug(debug);

        return mailSession;
    }

    /**
     * An unsent e-mail
     */
    static class EmailJob implements Serializable {

        private static final long serialVersionUID = 3680891946986340773L;

        String     preloadSubject    = "";
        String     preloadEmail      = "";
        String     preloadText       = "";

        /**
         * Maps each attachment's name in the e-mail to its copy in the attachments directory.
         * Values are cast to File when read.
         */
        HashMap      mapFileAttachments = new HashMap();

        /**
         * Number of failed sends so far, compared with resubmitLimit before it is incremented.
         */
        int          resubmitted       = 0;

        /**
         * Creates a new e-mail object
         * 
         * @param subject showing in the e-mail
         * @param emailAddresses comma separated
         * @param body the full body
         */
        public EmailJob(String subject, String emailAddresses, String body) {
            super();
            this.preloadEmail = emailAddresses;
            this.preloadSubject = subject;
            this.preloadText = body;
        }

        /**
         * Adds a new file as an attachment to the e-mail
         * @param fileName the filename attached to the e-mail
         * @param file The file
         */
        public void addFile(String fileName, File file) {
            mapFileAttachments.put(fileName, file);
        }

    }
}
