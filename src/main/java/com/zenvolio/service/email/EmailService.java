/*
 * Holds mail settings read from a configuration map and turns send requests into explicit Intents
 * for the EMailSender service. start keeps the context and the two dependencies and, on SDK 26 or
 * later, starts EMailSender once. configurationUpdated then fills the settings, which callers read
 * through the getters or as JavaMail Properties from createMailProperties. An EmailJob can be
 * stored, read and cleared in the persistence store under one fixed key. sendEmail relies on the
 * context saved by start, so start must run first.
 */
package com.zenvolio.service.email;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.util.android.AndroidVersion;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

public class EmailService implements ConfigurationObserver, ServiceComponent {

    /**
     * The single persistence key that loadJob, saveJob and clearJob all use, so the three methods
     * always address the same stored entry.
     */
    private static final String JOBS_KEY = "jobs";

    /**
     * Keys looked up in the map given to configurationUpdated. Every value is read as a String and
     * converted there.
     */
    private static final String PROTOCOL_KEY = "paramEmailProtocol";
    private static final String SERVER_HOST_KEY = "paramEmailServerHost";
    private static final String SERVER_PORT_KEY = "paramEmailServerPort";
    private static final String USE_AUTH_KEY = "paramEmailUseAuth";
    private static final String USE_TLS_KEY = "paramEmailUseTLS";
    private static final String USER_ID_KEY = "paramEmailUserId";
    private static final String PASSWORD_KEY = "paramEmailPassword";
    private static final String FROM_ADDR_KEY = "paramEmailFromAddr";
    private static final String TO_ADDR_KEY = "paramEmailToAddr";
    private static final String DEBUG_KEY = "paramEmailDebug";
    private static final String RETRIES_KEY = "paramEmailRetries";
    private static final String WAIT_TIME_KEY = "paramEmailWaittime";
    private static final String APPEND_TIMESTAMP_KEY = "paramEmailAppendTimestamp";
    private static final String MAX_WIDTH_KEY = "paramMaximumWidth";
    private static final String MAX_HEIGHT_KEY = "paramMaximumHeight";
    private static final String COMPRESSION_PERCENTAGE_KEY = "paramPictureCompressionPercentage";

    private PersistenceStore persistenceService;
    private DeviceAdapter adapterService;

    private Context context;

    private String protocol;
    private String serverHost;
    private int serverPort;
    private String fromAddress;
    private String toAddress;
    private String userId;
    private String password;
    /**
     * Starts true, but the first configurationUpdated overwrites it with false when the debug key
     * is absent, because Boolean.valueOf(null) returns false.
     */
    private boolean debug = true;
    private boolean useTls;
    private boolean useAuth;
    private boolean appendTimestamp;
    private int retries;
    private int waitTime;
    /**
     * Size and compression defaults. Unlike the other settings, these keep their current value
     * when the configuration has no matching key.
     */
    private int maxWidth = 1400;
    private int maxHeight = 1400;
    private int compressionPercentage = 50;

    public EmailService() {
    }

    public String getServiceId() {
        return this.getClass().getName();
    }

    public String getServiceConfigurationId() {
        return "email";
    }

    public int getServiceConfigurationResourceId() {
        return R.xml.email;
    }

    public String[] getServiceDependencies() {
        return new String[]{DeviceAdapter.class.getName(), PersistenceStore.class.getName()};
    }

    /**
     * Picks the dependencies out of the array by runtime type, so their order does not matter, and
     * a later entry of the same type replaces an earlier one. Must run before sendEmail, which
     * starts the sender through the context saved here.
     */
    public void start(ServiceComponent[] services, Context context) {
        this.context = context;
        for (int i = 0; i < services.length; i++) {
            ServiceComponent service = services[i];
            if (service instanceof DeviceAdapter) {
                this.adapterService = (DeviceAdapter) service;
            } else if (service instanceof PersistenceStore) {
                this.persistenceService = (PersistenceStore) service;
            }
        }

        // On SDK 26 or later, EMailSender is started once here with an Intent that has no action
        // and no extras.
        if (AndroidVersion.isSdkAtLeast(26)) {
            startSenderService();
        }
    }

    public void stop() {
    }

    /**
     * Each call replaces every string and boolean setting, so a key missing from the map leaves
     * that string null and that flag false.
     */
    public void configurationUpdated(Map parameters) {
        this.protocol = (String) parameters.get(PROTOCOL_KEY);
        this.serverHost = (String) parameters.get(SERVER_HOST_KEY);
        String parameter = (String) parameters.get(SERVER_PORT_KEY);
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, so a missing
        // or bad port keeps the previous value, which is 0 before any valid one arrives. For
        // example, "587" sets 587, while "abc" leaves the port unchanged.
        try {
            this.serverPort = Integer.parseInt(parameter);
        } catch (NumberFormatException e) {
        }
        this.fromAddress = (String) parameters.get(FROM_ADDR_KEY);
        this.toAddress = (String) parameters.get(TO_ADDR_KEY);
        this.userId = (String) parameters.get(USER_ID_KEY);
        this.password = (String) parameters.get(PASSWORD_KEY);
        this.debug = Boolean.valueOf((String) parameters.get(DEBUG_KEY)).booleanValue();
        this.useTls = Boolean.valueOf((String) parameters.get(USE_TLS_KEY)).booleanValue();
        this.useAuth = Boolean.valueOf((String) parameters.get(USE_AUTH_KEY)).booleanValue();
        this.appendTimestamp = Boolean.valueOf((String) parameters.get(APPEND_TIMESTAMP_KEY)).booleanValue();

        // Retries and wait time follow the same rule as the port: a missing or unparsable value
        // keeps the last good value, starting from 0.
        parameter = (String) parameters.get(RETRIES_KEY);
        try {
            this.retries = Integer.parseInt(parameter);
        } catch (NumberFormatException e) {
        }
        parameter = (String) parameters.get(WAIT_TIME_KEY);
        try {
            this.waitTime = Integer.parseInt(parameter);
        } catch (NumberFormatException e) {
        }
        // Parsed only when the key is present; otherwise the value stays at its default (1400,
        // 1400 or 50) or at the last configured value.
        if ((parameter = (String) parameters.get(MAX_WIDTH_KEY)) != null) {
            this.maxWidth = Integer.parseInt(parameter);
        }
        if ((parameter = (String) parameters.get(MAX_HEIGHT_KEY)) != null) {
            this.maxHeight = Integer.parseInt(parameter);
        }
        if ((parameter = (String) parameters.get(COMPRESSION_PERCENTAGE_KEY)) != null) {
            this.compressionPercentage = Integer.parseInt(parameter);
        }
    }

    /**
     * Returns whatever the store holds under the jobs key, cast to EmailJob, calling get with the
     * flag false.
     */
    public EMailSender.EmailJob loadJob() {
        return (EMailSender.EmailJob) this.persistenceService.get(JOBS_KEY, false);
    }

    /**
     * Discards the returned value; the call differs from loadJob only in passing true as the flag.
     */
    public void clearJob() {
        this.persistenceService.get(JOBS_KEY, true);
    }

    public void saveJob(EMailSender.EmailJob job) {
        this.persistenceService.put(JOBS_KEY, job, true);
    }

    public String getFromAddress() {
        return this.fromAddress;
    }

    public String getToAddress() {
        return this.toAddress;
    }

    public String getServerHost() {
        return this.serverHost;
    }

    public int getServerPort() {
        return this.serverPort;
    }

    public String getPassword() {
        return this.password;
    }

    public String getUserId() {
        return this.userId;
    }

    public int getRetries() {
        return this.retries;
    }

    public int getWaitTime() {
        return this.waitTime;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public boolean isUseAuth() {
        return this.useAuth;
    }

    public boolean isUseTls() {
        return this.useTls;
    }

    public boolean isAppendTimestamp() {
        return this.appendTimestamp;
    }

    public int getMaxWidth() {
        return this.maxWidth;
    }

    public int getMaxHeight() {
        return this.maxHeight;
    }

    public int getCompressionPercentage() {
        return this.compressionPercentage;
    }

    /**
     * Sets host and port under both the generic mail.* names and the mail.smtp.* names. Properties
     * rejects null values, so protocol and host must already be set by configurationUpdated. The
     * port and the flags are always non-null strings; for example, port 0 becomes "0".
     */
    public Properties createMailProperties() {
        Properties properties = new Properties();
        properties.setProperty("mail.transport.protocol", this.getProtocol());
        properties.setProperty("mail.host", this.getServerHost());
        properties.setProperty("mail.port", String.valueOf(this.getServerPort()));
        properties.setProperty("mail.smtp.host", this.getServerHost());
        properties.setProperty("mail.smtp.port", String.valueOf(this.getServerPort()));
        properties.setProperty("mail.smtp.auth", String.valueOf(this.isUseAuth()));
        properties.setProperty("mail.smtp.starttls.enable", String.valueOf(this.isUseTls()));
        properties.setProperty("mail.debug", String.valueOf(this.isDebug()));
        return properties;
    }

    /**
     * Passes a null address to the full overload, which then falls back to the configured default
     * recipient.
     */
    public void sendEmail(Context context, String subject, String message, ArrayList list) {
        this.sendEmail(context, null, subject, message, list);
    }

    public void sendEmail(Context context, String to, String subject, String message, ArrayList list) {
        // A null or whitespace-only address falls back to toAddress. For example, "  " trims to
        // length 0 and takes the fallback.
        if (to == null || to.trim().length() < 1) {
            to = this.toAddress;
        }
        // Targets EMailSender explicitly. Subject, text and recipient go into standard extras,
        // with the recipient stored as a single String.
        Intent senderIntent = new Intent();
        senderIntent.setClass(context, EMailSender.class);
        senderIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        senderIntent.setType("application/octet-stream");
        senderIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        senderIntent.putExtra(Intent.EXTRA_TEXT, message);
        senderIntent.putExtra(Intent.EXTRA_EMAIL, to);
        // Attachments are added only for a non-empty list; a null or empty list sends no
        // EXTRA_STREAM extra.
        if (list != null && list.size() > 0) {
            senderIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        }
        // Starts the service through the context saved by start; the context argument is used only
        // to resolve the target class.
        this.context.startService(senderIntent);
    }

    // Starts the sender service once without any mail to send.
    private void startSenderService() {
        Intent senderIntent = new Intent();
        senderIntent.setClass(context, EMailSender.class);
        context.startService(senderIntent);
    }
}
