package io.gallero.sdk.exceptions.ocr

/**
 * Is thrown when initializing the SDK with a language, that's not supported by the SDK
 *
 * @property msg Exception message
 */
public class LanguageNotFoundException(msg:String) : IllegalArgumentException(msg)
