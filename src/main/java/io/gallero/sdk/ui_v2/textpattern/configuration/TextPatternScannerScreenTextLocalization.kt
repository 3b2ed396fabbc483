package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import json.JsonMapConverter

import kotlinx.parcelize.Parcelize

import org.json.JSONException
import org.json.JSONObject

/**
 * Configurable UI strings of the text pattern scanner screen.
 */
@Parcelize
data class TextPatternScannerScreenTextLocalization constructor(
    /** Title of the top bar of the screen. */
    var topBarTitle: String = "Text Scanner",

    /** Text for the top bar cancel button. */
    var topBarCancelButton: String = "Cancel",

    /** Text for the user guidance at the top of the screen. */
    var topUserGuidance: String = "Locate the text you are looking for",

    /** Text for the user guidance on the finder. */
    var finderViewUserGuidance: String = "Scanning for text pattern...",

    /** Title of the introduction screen. */
    var introScreenTitle: String = "How to scan text",

    /** Text displayed on the done button of the introduction screen. */
    var introScreenDoneButton: String = "Start Scanning",

    /** Text displayed on the introduction screen. */
    var introScreenText: String = "To scan a single line of text, please hold your device so that the camera viewfinder clearly captures the text you want to scan. Please ensure the text is properly aligned. Once the scan is complete, the text will be automatically extracted.\n\nPress 'Start Scanning' to begin.",

    /** Text displayed on the completion overlay after a successful scan. */
    var completionOverlaySuccessMessage: String = "Scanned successfully",

    // -- Button accessibility descriptions --

    /** Accessibility description of the button which opens up the introduction screen. */
    var accessibilityDescriptionOpenIntroScreenButton: String = "Open introduction screen.",

    /** Accessibility description of the done button on the introduction screen. */
    var accessibilityDescriptionIntroScreenDoneButton: String = "Start scanning",

    /** Accessibility description of the cancel button. */
    var accessibilityDescriptionCancelButton: String = "Cancel",

    // -- TEXT CONFIRMATION DIALOG --
    /** Title of the text confirmation dialog. */
    var textPatternConfirmationAlertTitle: String = "Text Detected!",

    /** Appears on the text confirmation dialog. */
    var textPatternConfirmationAlertCancelButton: String = "Retry",

    /** Appears on the text confirmation dialog. */
    var textPatternConfirmationAlertSubmitButton: String = "Submit",

    /** The accessibility description of the cancel button of the text confirmation dialog. */
    var accessibilityDescriptionConfirmationCancelButton: String = "Retry",

    /** The accessibility description of the submit button of the text confirmation dialog. */
    var accessibilityDescriptionConfirmationSubmitButton: String = "Submit",

    /** The accessibility description of the flash button. */
    var accessibilityDescriptionFlashButton: String = "Toggle flash",

    /** The accessibility description of the zoom button. */
    var accessibilityDescriptionZoomButton: String = "Toggle camera zoom",

    /** The accessibility description of the flip camera button. */
    var accessibilityDescriptionFlipCameraButton: String = "Flip camera",

    // -- CAMERA PERMISSION DIALOG --
    /** Appears in the camera permission dialog. */
    var cameraPermissionEnableCameraTitle: String = "Camera permission denied!",

    /** Appears in the camera permission dialog. */
    var cameraPermissionEnableCameraExplanation: String = "Please allow the usage of the camera to start the scanning process.",

    /** Appears in the camera permission dialog. */
    var cameraPermissionEnableCameraButton: String = "Grant permission",

    /** Appears in the camera permission dialog. */
    var cameraPermissionCloseButton: String = "Close",

    /** The accessibility description of the grant permission button of the camera permission dialog. */
    var accessibilityDescriptionCameraPermissionEnableCameraButton: String = "Tap to grant camera permission",

    /** The accessibility description of the close button of the camera permission dialog. */
    var accessibilityDescriptionCameraPermissionCloseButton: String = "Close screen without granting permission"
) : Parcelable {

    // Builds the texts from a key/value map, such as parsed JSON. A missing key falls back to that
    // field's default, and keys this class does not know are ignored. A key that is present must
    // hold a String: a null or any other type fails the `as String` cast and throws instead of
    // using the default. The arguments are positional and all Strings, so they must stay in the
    // primary constructor's parameter order, or two texts will swap without a compile error. The
    // fallback literals repeat the primary constructor's defaults and must be edited together with
    // them.
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("topBarTitle")) source["topBarTitle"] as String else "Text Scanner",
        if (source.containsKey("topBarCancelButton")) source["topBarCancelButton"] as String else "Cancel",
        if (source.containsKey("topUserGuidance")) source["topUserGuidance"] as String else "Locate the text you are looking for",
        if (source.containsKey("finderViewUserGuidance")) source["finderViewUserGuidance"] as String else "Scanning for text pattern...",
        if (source.containsKey("introScreenTitle")) source["introScreenTitle"] as String else "How to scan text",
        if (source.containsKey("introScreenDoneButton")) source["introScreenDoneButton"] as String else "Start Scanning",
        if (source.containsKey("introScreenText")) source["introScreenText"] as String else "To scan a single line of text, please hold your device so that the camera viewfinder clearly captures the text you want to scan. Please ensure the text is properly aligned. Once the scan is complete, the text will be automatically extracted.\n\nPress 'Start Scanning' to begin.",
        if (source.containsKey("completionOverlaySuccessMessage")) source["completionOverlaySuccessMessage"] as String else "Scanned successfully",
        // Button accessibility descriptions
        if (source.containsKey("accessibilityDescriptionOpenIntroScreenButton")) source["accessibilityDescriptionOpenIntroScreenButton"] as String else "Open introduction screen.",
        if (source.containsKey("accessibilityDescriptionIntroScreenDoneButton")) source["accessibilityDescriptionIntroScreenDoneButton"] as String else "Start scanning",
        if (source.containsKey("accessibilityDescriptionCancelButton")) source["accessibilityDescriptionCancelButton"] as String else "Cancel",
        // TEXT CONFIRMATION DIALOG
        if (source.containsKey("textPatternConfirmationAlertTitle")) source["textPatternConfirmationAlertTitle"] as String else "Text Detected!",
        if (source.containsKey("textPatternConfirmationAlertCancelButton")) source["textPatternConfirmationAlertCancelButton"] as String else "Retry",
        if (source.containsKey("textPatternConfirmationAlertSubmitButton")) source["textPatternConfirmationAlertSubmitButton"] as String else "Submit",
        if (source.containsKey("accessibilityDescriptionConfirmationCancelButton")) source["accessibilityDescriptionConfirmationCancelButton"] as String else "Retry",
        if (source.containsKey("accessibilityDescriptionConfirmationSubmitButton")) source["accessibilityDescriptionConfirmationSubmitButton"] as String else "Submit",
        if (source.containsKey("accessibilityDescriptionFlashButton")) source["accessibilityDescriptionFlashButton"] as String else "Toggle flash",
        if (source.containsKey("accessibilityDescriptionZoomButton")) source["accessibilityDescriptionZoomButton"] as String else "Toggle camera zoom",
        if (source.containsKey("accessibilityDescriptionFlipCameraButton")) source["accessibilityDescriptionFlipCameraButton"] as String else "Flip camera",
        // CAMERA PERMISSION DIALOG
        if (source.containsKey("cameraPermissionEnableCameraTitle")) source["cameraPermissionEnableCameraTitle"] as String else "Camera permission denied!",
        if (source.containsKey("cameraPermissionEnableCameraExplanation")) source["cameraPermissionEnableCameraExplanation"] as String else "Please allow the usage of the camera to start the scanning process.",
        if (source.containsKey("cameraPermissionEnableCameraButton")) source["cameraPermissionEnableCameraButton"] as String else "Grant permission",
        if (source.containsKey("cameraPermissionCloseButton")) source["cameraPermissionCloseButton"] as String else "Close",
        if (source.containsKey("accessibilityDescriptionCameraPermissionEnableCameraButton")) source["accessibilityDescriptionCameraPermissionEnableCameraButton"] as String else "Tap to grant camera permission",
        if (source.containsKey("accessibilityDescriptionCameraPermissionCloseButton")) source["accessibilityDescriptionCameraPermissionCloseButton"] as String else "Close screen without granting permission"
    )

    // Delegates to the map constructor, so the same rules apply to JSON input: absent keys get
    // defaults and present keys must hold strings. Parsing errors from the conversion surface as
    // JSONException.
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))
    // Returns a new instance with every field copied, so assigning a var on the copy leaves the
    // original untouched. Strings are immutable, so sharing them is enough for the copies to be
    // independent. The arguments are positional, all 25 of them Strings, in declaration order. A
    // reordered or missing argument compiles silently, either swapping texts or leaving the
    // primary constructor's default in place.
    fun clone() = TextPatternScannerScreenTextLocalization(
        topBarTitle, topBarCancelButton, topUserGuidance, finderViewUserGuidance, introScreenTitle, introScreenDoneButton, introScreenText, completionOverlaySuccessMessage, accessibilityDescriptionOpenIntroScreenButton, accessibilityDescriptionIntroScreenDoneButton, accessibilityDescriptionCancelButton,
        textPatternConfirmationAlertTitle, textPatternConfirmationAlertCancelButton, textPatternConfirmationAlertSubmitButton, accessibilityDescriptionConfirmationCancelButton, accessibilityDescriptionConfirmationSubmitButton,
        accessibilityDescriptionFlashButton, accessibilityDescriptionZoomButton, accessibilityDescriptionFlipCameraButton,
        cameraPermissionEnableCameraTitle, cameraPermissionEnableCameraExplanation, cameraPermissionEnableCameraButton, cameraPermissionCloseButton, accessibilityDescriptionCameraPermissionEnableCameraButton, accessibilityDescriptionCameraPermissionCloseButton
    )

    // Writes all 25 fields, including those still at their default, under keys spelled exactly as
    // the property names. The map constructor reads the same key strings, so passing this object
    // back through the JSON constructor restores every field. Renaming a key on only one side
    // makes that field quietly fall back to its default after a round trip.
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // Every key below has a matching containsKey lookup in the map constructor, and each field
        // added here needs both entries.
        put("topBarTitle", topBarTitle)
        put("topBarCancelButton", topBarCancelButton)
        put("topUserGuidance", topUserGuidance)
        put("finderViewUserGuidance", finderViewUserGuidance)
        put("introScreenTitle", introScreenTitle)
        put("introScreenDoneButton", introScreenDoneButton)
        put("introScreenText", introScreenText)
        put("completionOverlaySuccessMessage", completionOverlaySuccessMessage)
        put("accessibilityDescriptionOpenIntroScreenButton", accessibilityDescriptionOpenIntroScreenButton)
        put("accessibilityDescriptionIntroScreenDoneButton", accessibilityDescriptionIntroScreenDoneButton)
        put("accessibilityDescriptionCancelButton", accessibilityDescriptionCancelButton)
        put("textPatternConfirmationAlertTitle", textPatternConfirmationAlertTitle)
        put("textPatternConfirmationAlertCancelButton", textPatternConfirmationAlertCancelButton)
        put("textPatternConfirmationAlertSubmitButton", textPatternConfirmationAlertSubmitButton)
        put("accessibilityDescriptionConfirmationCancelButton", accessibilityDescriptionConfirmationCancelButton)
        put("accessibilityDescriptionConfirmationSubmitButton", accessibilityDescriptionConfirmationSubmitButton)
        put("accessibilityDescriptionFlashButton", accessibilityDescriptionFlashButton)
        put("accessibilityDescriptionZoomButton", accessibilityDescriptionZoomButton)
        put("accessibilityDescriptionFlipCameraButton", accessibilityDescriptionFlipCameraButton)
        put("cameraPermissionEnableCameraTitle", cameraPermissionEnableCameraTitle)
        put("cameraPermissionEnableCameraExplanation", cameraPermissionEnableCameraExplanation)
        put("cameraPermissionEnableCameraButton", cameraPermissionEnableCameraButton)
        put("cameraPermissionCloseButton", cameraPermissionCloseButton)
        put("accessibilityDescriptionCameraPermissionEnableCameraButton", accessibilityDescriptionCameraPermissionEnableCameraButton)
        put("accessibilityDescriptionCameraPermissionCloseButton", accessibilityDescriptionCameraPermissionCloseButton)
    }

    // Factory that gives the same result as calling the no-argument constructor.
    companion object {
        /**
         * Exposes default_() to Java as a static method on the class itself, without going through
         * Companion.
         */
        @JvmStatic
        fun default_(): TextPatternScannerScreenTextLocalization = TextPatternScannerScreenTextLocalization()
    }
}
