package io.gallero.sap;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;
import java.util.Date;

public class SapManager {

    private SDKLicenseErrorHandler errorHandler = new SDKLicenseErrorHandler() {
        @Override
        public void handle(int i, long l, @NonNull String s) {
            // no-op
        }
    };

    private native boolean active();

    private native boolean enabled(long sdkFeatureCode);

    private native void install(Object context, byte[] cert);

    private native int getStatusOfLicense();

    private native long getLicenseExpiration();

    private native String getLicenseErrorMessage();

    private native void setLicenseFailureHandler(SDKLicenseErrorHandler handler);

    private void reportLicenseFailure(Status status, SdkFeature sdkFeature, String message) {
        errorHandler.handle(status.getCode(), sdkFeature.getCode(), message);
    }

    private boolean validateFeature(SdkFeature sdkFeature, LicenseState licenseState) {
        if (licenseState.isValid()) {
            return sdkFeature == SdkFeature.NoSdkFeature || enabled(sdkFeature.getCode());
        } else {
            return false;
        }
    }

    /**
     * Check FeatureSet for Feature
     * @param feature SDK Feature to be verified
     */
    public Boolean checkFeature(SdkFeature feature) {
        LicenseState animatorListenerAdapter = this.getLicenseState();
        boolean validateFeature = this.validateFeature(feature, animatorListenerAdapter);
        if (!validateFeature) {
            this.reportLicenseFailure(
                    animatorListenerAdapter.getStatus(),
                    feature,
                    animatorListenerAdapter.getErrorMessage());
        }
        return validateFeature;
    }

    public boolean isFeatureAllowed(SdkFeature feature) {
        return this.validateFeature(feature, this.getLicenseState());
    }

    /**
     * Retrieves a {@link LicenseState} object containing valuable information on your license
     *
     * @return information about the license
     */
    public LicenseState getLicenseState() {
        int statusOfLicense = this.getStatusOfLicense();
        long licenseExpiration = this.getLicenseExpiration();
        String licenseErrorMessage = this.getLicenseErrorMessage();
        Date date = null;
        Status status = Status.getByCode(statusOfLicense);
        if (licenseExpiration != 0L && status != Status.StatusFailureCorrupted && status != Status.StatusFailureAppIDMismatch && status != Status.StatusFailureNotSet) {
            date = new Date(licenseExpiration * 1000L);
        }
        return new LicenseState(status, date, licenseErrorMessage);
    }

    /**
     * Installs the license key and registers the license failure handler
     *
     * @param context Android context
     * @param licenseKey license key
     */
    public void initialize(Context context, String licenseKey) {
        if (!TextUtils.isEmpty(licenseKey)) {
            byte[] key = (licenseKey + '\u0000').getBytes(Charset.forName("ASCII"));
            install(context, key);
        }
        setLicenseFailureHandler(errorHandler);
    }

    /**
     * Returns whether the license is active
     *
     * @return true if the license is active
     */
    public boolean isActive() {
        return active();
    }

    /**
     * Sets the handler that is notified about license failures
     *
     * @param handler license error handler
     */
    public void setErrorHandler(SDKLicenseErrorHandler handler) {
        this.errorHandler = handler;
        setLicenseFailureHandler(handler);
    }

}
