package io.gallero.sdk.barcode;

import io.gallero.sdk.barcode.document.BarcodeDocumentParser;

import io.gallero.sdk.persistence.BarcodeFileStorage;

import v9.k_2;

/**
 * Factory for the barcode scanning components
 */
public interface BarcodeScanningSdk {

    /**
     * Barcode Scanner builder
     * @return Barcode Scanner interface
     */
    @k_2 BarcodeScanner createBarcodeScanner();

    /**
     * Creates a barcode document parser
     * @return Barcode Document parser
     */
    @k_2 BarcodeDocumentParser createBarcodeDocumentParser();

    /**
     * Creates the barcode file storage
     * @return file storage handler
     */
    @k_2 BarcodeFileStorage createBarcodeFileStorage();
}
