package storage

/**
 * Settings of the page storage, handed to the SDK by GalleroSDKInitializer.setPageStorageSettings.
 */
class PageStorageSettings
