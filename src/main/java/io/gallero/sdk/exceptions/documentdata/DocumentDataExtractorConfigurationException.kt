/*
 * IllegalArgumentException subtype holding only a message, so callers can catch it as either type.
 */
package io.gallero.sdk.exceptions.documentdata

class DocumentDataExtractorConfigurationException(message: String) : IllegalArgumentException(message)
