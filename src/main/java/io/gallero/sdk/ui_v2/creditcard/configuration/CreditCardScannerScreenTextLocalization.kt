/*
 * Holds the texts and accessibility descriptions of a credit card scanner screen, each with an
 * English default, and converts them between a Parcelable object, a key-value map and a JSON
 * object. The map constructor reads each key when it is present and otherwise uses the same
 * default as the primary constructor. The JSON constructor turns a JSONObject into a map with
 * toMap and hands it to the map constructor. toJson writes every property under a key equal to its
 * property name, which are the keys the map constructor reads. clone makes an independent
 * instance, which matters because every property is a var.
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Parcelize generates the Parcelable code from the primary constructor's properties, so each text
 * declared there travels when the object is put into a Bundle or Intent; being a data class also
 * gives equals, hashCode and copy over all of them.
 */
@Parcelize
data class CreditCardScannerScreenTextLocalization(
    var topBarTitle: String = "Credit Card Scanner",
    var topBarCancelButton: String = "Cancel",
    var topUserGuidance: String = "Scan the credit card",
    var introScreenTitle: String = "How to scan a credit card",
    var introScreenDoneButton: String = "Start Scanning",
    var introScreenText: String = "To quickly and securely input your credit card details, please hold your device over the credit card, so that the camera aligns with the numbers on the front of the card. \n\nThe scanner will guide you to the optimal scanning position. Once the scan is complete, your card details will automatically be extracted and processed.\n\nPress 'Start Scanning' to begin.",
    var completionOverlaySuccessMessage: String = "Scanned successfully",
    var completionOverlayIncompleteDataMessage: String = "Incomplete scan",
    var accessibilityDescriptionOpenIntroScreenButton: String = "Open introduction screen.",
    var accessibilityDescriptionIntroScreenDoneButton: String = "Start scanning",
    var accessibilityDescriptionCancelButton: String = "Cancel",
    var accessibilityDescriptionFlashButton: String = "Toggle flash",
    var accessibilityDescriptionZoomButton: String = "Toggle camera zoom",
    var accessibilityDescriptionFlipCameraButton: String = "Flip camera",
    var creditCardUserGuidanceNoCardFound: String = "Looking for credit card...",
    var creditCardUserGuidanceScanningProgress: String = "Scanning the credit card...",
    var creditCardUserGuidanceTooDark: String = "Too dark. Please turn on a light.",
    var creditCardUserGuidanceTooSmall: String = "Please move closer to the credit card.",
    var creditCardUserGuidanceBadPerspective: String = "Please hold your device straight over the credit card.",
    var cameraPermissionEnableCameraTitle: String = "Camera permission denied!",
    var cameraPermissionEnableCameraExplanation: String = "Please allow the usage of the camera to start the scanning process.",
    var cameraPermissionEnableCameraButton: String = "Grant permission",
    var cameraPermissionCloseButton: String = "Close",
    var accessibilityDescriptionCameraPermissionEnableCameraButton: String = "Tap to grant camera permission",
    var accessibilityDescriptionCameraPermissionCloseButton: String = "Close screen without granting permission"
) : Parcelable {
    companion object {
        /**
         * JvmStatic lets Java call default() as a static method on the class; each call builds a
         * new instance with every default text, so mutating one result never affects another.
         */
        @JvmStatic
        fun default(): CreditCardScannerScreenTextLocalization = CreditCardScannerScreenTextLocalization()
    }

    // Each property follows the same rule: an absent key gives the default, a present key must
    // hold a String. A present key whose value is null or of another type makes the cast throw, so
    // construction fails instead of falling back. Keys not listed here are ignored. For example, a
    // map holding only topBarTitle "Scan" yields topBarTitle "Scan" and every other text at its
    // default. The defaults are written out again here, so a changed default must be changed in
    // both places or map-built and directly built objects will differ.
    internal constructor(source: Map<String, Any?>) : this(
        topBarTitle = if (source.containsKey("topBarTitle")) source["topBarTitle"] as String else "Credit Card Scanner",
        topBarCancelButton = if (source.containsKey("topBarCancelButton")) source["topBarCancelButton"] as String else "Cancel",
        topUserGuidance = if (source.containsKey("topUserGuidance")) source["topUserGuidance"] as String else "Scan the credit card",
        introScreenTitle = if (source.containsKey("introScreenTitle")) source["introScreenTitle"] as String else "How to scan a credit card",
        introScreenDoneButton = if (source.containsKey("introScreenDoneButton")) source["introScreenDoneButton"] as String else "Start Scanning",
        introScreenText = if (source.containsKey("introScreenText")) source["introScreenText"] as String else "To quickly and securely input your credit card details, please hold your device over the credit card, so that the camera aligns with the numbers on the front of the card. \n\nThe scanner will guide you to the optimal scanning position. Once the scan is complete, your card details will automatically be extracted and processed.\n\nPress 'Start Scanning' to begin.",
        completionOverlaySuccessMessage = if (source.containsKey("completionOverlaySuccessMessage")) source["completionOverlaySuccessMessage"] as String else "Scanned successfully",
        completionOverlayIncompleteDataMessage = if (source.containsKey("completionOverlayIncompleteDataMessage")) source["completionOverlayIncompleteDataMessage"] as String else "Incomplete scan",
        accessibilityDescriptionOpenIntroScreenButton = if (source.containsKey("accessibilityDescriptionOpenIntroScreenButton")) source["accessibilityDescriptionOpenIntroScreenButton"] as String else "Open introduction screen.",
        accessibilityDescriptionIntroScreenDoneButton = if (source.containsKey("accessibilityDescriptionIntroScreenDoneButton")) source["accessibilityDescriptionIntroScreenDoneButton"] as String else "Start scanning",
        accessibilityDescriptionCancelButton = if (source.containsKey("accessibilityDescriptionCancelButton")) source["accessibilityDescriptionCancelButton"] as String else "Cancel",
        accessibilityDescriptionFlashButton = if (source.containsKey("accessibilityDescriptionFlashButton")) source["accessibilityDescriptionFlashButton"] as String else "Toggle flash",
        accessibilityDescriptionZoomButton = if (source.containsKey("accessibilityDescriptionZoomButton")) source["accessibilityDescriptionZoomButton"] as String else "Toggle camera zoom",
        accessibilityDescriptionFlipCameraButton = if (source.containsKey("accessibilityDescriptionFlipCameraButton")) source["accessibilityDescriptionFlipCameraButton"] as String else "Flip camera",
        creditCardUserGuidanceNoCardFound = if (source.containsKey("creditCardUserGuidanceNoCardFound")) source["creditCardUserGuidanceNoCardFound"] as String else "Looking for credit card...",
        creditCardUserGuidanceScanningProgress = if (source.containsKey("creditCardUserGuidanceScanningProgress")) source["creditCardUserGuidanceScanningProgress"] as String else "Scanning the credit card...",
        creditCardUserGuidanceTooDark = if (source.containsKey("creditCardUserGuidanceTooDark")) source["creditCardUserGuidanceTooDark"] as String else "Too dark. Please turn on a light.",
        creditCardUserGuidanceTooSmall = if (source.containsKey("creditCardUserGuidanceTooSmall")) source["creditCardUserGuidanceTooSmall"] as String else "Please move closer to the credit card.",
        creditCardUserGuidanceBadPerspective = if (source.containsKey("creditCardUserGuidanceBadPerspective")) source["creditCardUserGuidanceBadPerspective"] as String else "Please hold your device straight over the credit card.",
        cameraPermissionEnableCameraTitle = if (source.containsKey("cameraPermissionEnableCameraTitle")) source["cameraPermissionEnableCameraTitle"] as String else "Camera permission denied!",
        cameraPermissionEnableCameraExplanation = if (source.containsKey("cameraPermissionEnableCameraExplanation")) source["cameraPermissionEnableCameraExplanation"] as String else "Please allow the usage of the camera to start the scanning process.",
        cameraPermissionEnableCameraButton = if (source.containsKey("cameraPermissionEnableCameraButton")) source["cameraPermissionEnableCameraButton"] as String else "Grant permission",
        cameraPermissionCloseButton = if (source.containsKey("cameraPermissionCloseButton")) source["cameraPermissionCloseButton"] as String else "Close",
        accessibilityDescriptionCameraPermissionEnableCameraButton = if (source.containsKey("accessibilityDescriptionCameraPermissionEnableCameraButton")) source["accessibilityDescriptionCameraPermissionEnableCameraButton"] as String else "Tap to grant camera permission",
        accessibilityDescriptionCameraPermissionCloseButton = if (source.containsKey("accessibilityDescriptionCameraPermissionCloseButton")) source["accessibilityDescriptionCameraPermissionCloseButton"] as String else "Close screen without granting permission",
    )

    // Internal to the module; what a JSON value becomes depends on toMap, and any key missing from
    // the JSON falls back to its default through the map constructor.
    internal constructor(json: JSONObject) : this(source = json.toMap())

    // Builds a fresh JSONObject on each call, so callers may change the result without touching
    // this instance.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
        // Each key must match the string the map constructor checks for that property, or the
        // value will not survive a round trip through JSON and will come back as its default.
        put("topBarTitle", topBarTitle)
        put("topBarCancelButton", topBarCancelButton)
        put("topUserGuidance", topUserGuidance)
        put("introScreenTitle", introScreenTitle)
        put("introScreenDoneButton", introScreenDoneButton)
        // This text holds line breaks; JSONObject escapes them as \n when the object is turned
        // into a string, and parsing restores them.
        put("introScreenText", introScreenText)
        put("completionOverlaySuccessMessage", completionOverlaySuccessMessage)
        put("completionOverlayIncompleteDataMessage", completionOverlayIncompleteDataMessage)
        put("accessibilityDescriptionOpenIntroScreenButton", accessibilityDescriptionOpenIntroScreenButton)
        put("accessibilityDescriptionIntroScreenDoneButton", accessibilityDescriptionIntroScreenDoneButton)
        put("accessibilityDescriptionCancelButton", accessibilityDescriptionCancelButton)
        put("accessibilityDescriptionFlashButton", accessibilityDescriptionFlashButton)
        put("accessibilityDescriptionZoomButton", accessibilityDescriptionZoomButton)
        put("accessibilityDescriptionFlipCameraButton", accessibilityDescriptionFlipCameraButton)
        // The five guidance texts below are written in the same order as they are declared; the
        // order is only for reading, since JSONObject does not keep key order.
        put("creditCardUserGuidanceNoCardFound", creditCardUserGuidanceNoCardFound)
        put("creditCardUserGuidanceScanningProgress", creditCardUserGuidanceScanningProgress)
        put("creditCardUserGuidanceTooDark", creditCardUserGuidanceTooDark)
        put("creditCardUserGuidanceTooSmall", creditCardUserGuidanceTooSmall)
        put("creditCardUserGuidanceBadPerspective", creditCardUserGuidanceBadPerspective)
        // Texts for the camera permission prompt follow; their keys are read back by the map
        // constructor under the same names.
        put("cameraPermissionEnableCameraTitle", cameraPermissionEnableCameraTitle)
        put("cameraPermissionEnableCameraExplanation", cameraPermissionEnableCameraExplanation)
        put("cameraPermissionEnableCameraButton", cameraPermissionEnableCameraButton)
        put("cameraPermissionCloseButton", cameraPermissionCloseButton)
        put("accessibilityDescriptionCameraPermissionEnableCameraButton", accessibilityDescriptionCameraPermissionEnableCameraButton)
        // A new property needs a put here, a read in the map constructor and an argument in clone;
        // leaving out any one of these loses its value on a JSON round trip or a clone.
        put("accessibilityDescriptionCameraPermissionCloseButton", accessibilityDescriptionCameraPermissionCloseButton)
    }

    // Returns an instance equal to this one by data class equality but distinct by identity; the
    // Strings are immutable, so sharing them between the two instances is enough to keep later
    // changes to either one apart.
    fun clone(): CreditCardScannerScreenTextLocalization {
        // Named arguments make the order irrelevant, but any property left out here would silently
        // take its default in the copy instead of this instance's value.
        return CreditCardScannerScreenTextLocalization(
            topBarTitle = topBarTitle,
            topBarCancelButton = topBarCancelButton,
            topUserGuidance = topUserGuidance,
            introScreenTitle = introScreenTitle,
            introScreenDoneButton = introScreenDoneButton,
            introScreenText = introScreenText,
            completionOverlaySuccessMessage = completionOverlaySuccessMessage,
            completionOverlayIncompleteDataMessage = completionOverlayIncompleteDataMessage,
            accessibilityDescriptionOpenIntroScreenButton = accessibilityDescriptionOpenIntroScreenButton,
            accessibilityDescriptionIntroScreenDoneButton = accessibilityDescriptionIntroScreenDoneButton,
            accessibilityDescriptionCancelButton = accessibilityDescriptionCancelButton,
            accessibilityDescriptionFlashButton = accessibilityDescriptionFlashButton,
            accessibilityDescriptionZoomButton = accessibilityDescriptionZoomButton,
            accessibilityDescriptionFlipCameraButton = accessibilityDescriptionFlipCameraButton,
            creditCardUserGuidanceNoCardFound = creditCardUserGuidanceNoCardFound,
            creditCardUserGuidanceScanningProgress = creditCardUserGuidanceScanningProgress,
            creditCardUserGuidanceTooDark = creditCardUserGuidanceTooDark,
            creditCardUserGuidanceTooSmall = creditCardUserGuidanceTooSmall,
            creditCardUserGuidanceBadPerspective = creditCardUserGuidanceBadPerspective,
            cameraPermissionEnableCameraTitle = cameraPermissionEnableCameraTitle,
            cameraPermissionEnableCameraExplanation = cameraPermissionEnableCameraExplanation,
            cameraPermissionEnableCameraButton = cameraPermissionEnableCameraButton,
            cameraPermissionCloseButton = cameraPermissionCloseButton,
            accessibilityDescriptionCameraPermissionEnableCameraButton = accessibilityDescriptionCameraPermissionEnableCameraButton,
            accessibilityDescriptionCameraPermissionCloseButton = accessibilityDescriptionCameraPermissionCloseButton
        )
    }
}
