/*
 * Dagger Factory that builds a new P2ComposerFactory each time get is called, taking a
 * DeviceUtils, OcrComposer, SimpleComposer and JpegComposer from four InstanceProviders. create
 * only wraps the providers, newInstance takes instances that are already resolved, and get
 * connects the two by resolving each provider and passing the results to newInstance.
 */
package io.gallero.sdk.process.compose;

import dagger.internal.Factory;
import dagger.internal.e_2;
import dagger.internal.v_2;
import dagger.internal.w_2;

import io.gallero.sdk.util.device.DeviceUtils;

import ocr.OcrComposer;

import inject.InstanceProvider;

import composer.JpegComposer;
import composer.SimpleComposer;

@e_2
@v_2
@w_2
public final class P2ComposerFactory_Factory implements Factory<P2ComposerFactory> {
    private final InstanceProvider<DeviceUtils> deviceUtilsProvider;
    private final InstanceProvider<OcrComposer> ocrComposerProvider;
    private final InstanceProvider<JpegComposer> jpegComposerProvider;
    private final InstanceProvider<SimpleComposer> simpleComposerProvider;

    /**
     * Parameters run device utils, OCR, simple, then JPEG, unlike the field order, and each field
     * is set from its matching parameter.
     */
    public P2ComposerFactory_Factory(
        InstanceProvider<DeviceUtils> deviceUtilsProvider,
        InstanceProvider<OcrComposer> ocrComposerProvider,
        InstanceProvider<SimpleComposer> simpleComposerProvider,
        InstanceProvider<JpegComposer> jpegComposerProvider
    ) {
        this.deviceUtilsProvider = deviceUtilsProvider;
        this.ocrComposerProvider = ocrComposerProvider;
        this.simpleComposerProvider = simpleComposerProvider;
        this.jpegComposerProvider = jpegComposerProvider;
    }

    /**
     * Callers of create and newInstance must keep the same order, simple composer before JPEG
     * composer, because the two share a type-distinct but position-sensitive signature.
     */
    public static P2ComposerFactory_Factory create(InstanceProvider<DeviceUtils> deviceUtilsProvider, InstanceProvider<OcrComposer> ocrComposerProvider, InstanceProvider<SimpleComposer> simpleComposerProvider, InstanceProvider<JpegComposer> jpegComposerProvider) {
        return new P2ComposerFactory_Factory(deviceUtilsProvider, ocrComposerProvider, simpleComposerProvider, jpegComposerProvider);
    }

    public static P2ComposerFactory newInstance(DeviceUtils deviceUtils, OcrComposer ocrComposer, SimpleComposer simpleComposer, JpegComposer jpegComposer) {
        return new P2ComposerFactory(deviceUtils, ocrComposer, simpleComposer, jpegComposer);
    }

    @Override
    public P2ComposerFactory get() {
        // Each call resolves all four providers again, in the order device utils, OCR, simple,
        // JPEG. Whether instances are shared between results depends on what each provider
        // returns.
        return newInstance(this.deviceUtilsProvider.get(), this.ocrComposerProvider.get(), this.simpleComposerProvider.get(), this.jpegComposerProvider.get());
    }
}
