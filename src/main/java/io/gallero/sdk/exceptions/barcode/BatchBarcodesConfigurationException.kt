/*
 * Unchecked exception that carries only the message given by the caller.
 */
package io.gallero.sdk.exceptions.barcode

class BatchBarcodesConfigurationException(message: String) : RuntimeException(message)
