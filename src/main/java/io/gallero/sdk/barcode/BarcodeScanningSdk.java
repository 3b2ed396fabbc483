package io.gallero.sdk.barcode;

import io.gallero.sdk.barcode.document.BarcodeDocumentParser;

import io.gallero.sdk.persistence.BarcodeFileStorage;

import androidx.annotation.NonNull;

/**
 * Factory for the barcode scanning components
 */
public interface BarcodeScanningSdk {

    /**
     * Barcode Scanner builder
     * @return Barcode Scanner interface
     */
    @NonNull BarcodeScanner createBarcodeScanner();

    /**
     * Creates a barcode document parser
     * @return Barcode Document parser
     */
    @NonNull BarcodeDocumentParser createBarcodeDocumentParser();

    /**
     * Creates the barcode file storage
     * @return file storage handler
     */
    @NonNull BarcodeFileStorage createBarcodeFileStorage();
}
