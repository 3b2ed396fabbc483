package io.gallero.sdk.util.log

/**
 * Global Logger provider for the SDK
 */
object LoggerProvider {
    @JvmStatic
    var logger: Logger = StubLogger()
}
