package extraction

/**
 * A data extractor that the app hands to the SDK (GalleroSDKInitializer.setExtractor); the SDK
 * keeps it in its configuration (io.gallero.sdk.di.DiConfig) for the screens that extract data.
 */
interface Extractor
