package io.gallero.sdk.ui_v2.document.screen.acknowledgement

/**
 * The user's answer on the acknowledgement screen: take the page again, or keep it.
 */
enum class AcknowledgementAction {
    RETAKE,
    ACCEPT,
}
