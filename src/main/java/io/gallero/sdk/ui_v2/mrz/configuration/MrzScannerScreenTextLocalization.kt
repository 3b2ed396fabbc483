/*
 * Holds every user-facing text and accessibility label of the MRZ scanner screens as twenty
 * mutable String properties, each with an English default. Instances come from the primary
 * constructor, from default(), from a Map<String, Any?> or from a JSONObject. The JSON path turns
 * the object into a map and then runs the map constructor, so both inputs share one set of key
 * names and fallbacks. toJson writes the same twenty keys back out, and @Parcelize lets an
 * instance travel in an Android Bundle or Intent. The English defaults are written out three
 * times: in the parameter list, in default() and in the map constructor. They stay consistent only
 * if all three are edited together.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The localization is required for translating every text used on the UI of the MRZ Scanner.
 */
@Parcelize
data class MrzScannerScreenTextLocalization(
    /**
     * Camera screen text
     */
    var topBarTitle: String = "MRZ Scanner",
    var topBarCancelButton: String = "Cancel",
    var topUserGuidance: String = "Scan your Identity Document",
    var finderViewUserGuidance: String = "Scan the MRZ",
    var introScreenTitle: String = "How to scan an MRZ",
    var introScreenDoneButton: String = "Start Scanning",
    var introScreenText: String = "The Machine Readable Zone (MRZ) is a special code on your ID document (such as a passport or ID card) that contains your personal information in a machine-readable format.\n\nTo scan it, simply hold your camera over the document, so that it aligns with the MRZ section. Once scanned, the data will be automatically processed, and you will be directed to the results screen.\n\nPress 'Start Scanning' to begin.",
    var completionOverlaySuccessMessage: String = "Scanned successfully",
    /**
     * Accessibility text
     */
    var accessibilityDescriptionOpenIntroScreenButton: String = "Open introduction screen.",
    var accessibilityDescriptionIntroScreenDoneButton: String = "Start scanning",
    var accessibilityDescriptionCancelButton: String = "Cancel",
    var accessibilityDescriptionFlashButton: String = "Toggle flash",
    var accessibilityDescriptionZoomButton: String = "Toggle camera zoom",
    var accessibilityDescriptionFlipCameraButton: String = "Flip camera",
    var cameraPermissionEnableCameraTitle: String = "Camera permission denied!",
    var cameraPermissionEnableCameraExplanation: String = "Please allow the usage of the camera to start the scanning process.",
    var cameraPermissionEnableCameraButton: String = "Grant permission",
    var cameraPermissionCloseButton: String = "Close",
    var accessibilityDescriptionCameraPermissionEnableCameraButton: String = "Tap to grant camera permission",
    var accessibilityDescriptionCameraPermissionCloseButton: String = "Close screen without granting permission",
) : Parcelable {
    // Holds only the factory below and keeps no shared state.
    companion object {
        @JvmStatic
        fun default(): MrzScannerScreenTextLocalization =
            MrzScannerScreenTextLocalization(
                topBarTitle = "MRZ Scanner",
                topBarCancelButton = "Cancel",
                topUserGuidance = "Scan your Identity Document",
                finderViewUserGuidance = "Scan the MRZ",
                introScreenTitle = "How to scan an MRZ",
                introScreenDoneButton = "Start Scanning",
                introScreenText = "The Machine Readable Zone (MRZ) is a special code on your ID document (such as a passport or ID card) that contains your personal information in a machine-readable format.\n\nTo scan it, simply hold your camera over the document, so that it aligns with the MRZ section. Once scanned, the data will be automatically processed, and you will be directed to the results screen.\n\nPress 'Start Scanning' to begin.",
                completionOverlaySuccessMessage = "Scanned successfully",
                accessibilityDescriptionOpenIntroScreenButton = "Open introduction screen.",
                accessibilityDescriptionIntroScreenDoneButton = "Start scanning",
                accessibilityDescriptionCancelButton = "Cancel",
                accessibilityDescriptionFlashButton = "Toggle flash",
                accessibilityDescriptionZoomButton = "Toggle camera zoom",
                accessibilityDescriptionFlipCameraButton = "Flip camera",
                // camera permissions UI
                cameraPermissionEnableCameraTitle = "Camera permission denied!",
                cameraPermissionEnableCameraExplanation = "Please allow the usage of the camera to start the scanning process.",
                cameraPermissionEnableCameraButton = "Grant permission",
                cameraPermissionCloseButton = "Close",
                accessibilityDescriptionCameraPermissionEnableCameraButton = "Tap to grant camera permission",
                accessibilityDescriptionCameraPermissionCloseButton = "Close screen without granting permission",
            )
    }

    // Builds a new instance by passing every current property value into the primary constructor,
    // which gives the same result as copy() with no arguments. The properties are var, so
    // assigning to a property of the clone leaves the original unchanged, and the String values
    // the two share are immutable. A property added to the class must also be added here, or the
    // clone quietly gets its default instead of the current value.
    fun clone(): MrzScannerScreenTextLocalization =
        MrzScannerScreenTextLocalization(
            topBarTitle = topBarTitle, topBarCancelButton = topBarCancelButton,
            topUserGuidance = topUserGuidance, finderViewUserGuidance = finderViewUserGuidance,
            introScreenTitle = introScreenTitle, introScreenDoneButton = introScreenDoneButton,
            introScreenText = introScreenText,
            completionOverlaySuccessMessage = completionOverlaySuccessMessage,
            accessibilityDescriptionOpenIntroScreenButton = accessibilityDescriptionOpenIntroScreenButton,
            accessibilityDescriptionIntroScreenDoneButton = accessibilityDescriptionIntroScreenDoneButton,
            accessibilityDescriptionCancelButton = accessibilityDescriptionCancelButton,
            accessibilityDescriptionFlashButton = accessibilityDescriptionFlashButton,
            accessibilityDescriptionZoomButton = accessibilityDescriptionZoomButton,
            accessibilityDescriptionFlipCameraButton = accessibilityDescriptionFlipCameraButton,
            cameraPermissionEnableCameraTitle = cameraPermissionEnableCameraTitle,
            cameraPermissionEnableCameraExplanation = cameraPermissionEnableCameraExplanation,
            cameraPermissionEnableCameraButton = cameraPermissionEnableCameraButton,
            cameraPermissionCloseButton = cameraPermissionCloseButton,
            accessibilityDescriptionCameraPermissionEnableCameraButton =
                accessibilityDescriptionCameraPermissionEnableCameraButton,
            accessibilityDescriptionCameraPermissionCloseButton =
                accessibilityDescriptionCameraPermissionCloseButton,
        )

    // Reads each property from source under its exact property name. An absent key yields the
    // English default, extra keys are ignored, and an empty map gives the same texts as default().
    // A present key must hold a String. A value of another type makes the cast throw
    // ClassCastException, and a key mapped to null also throws, because containsKey is true and
    // null cannot be cast to the non-null String type. Example: a map holding only topBarTitle to
    // "Scan" gives topBarTitle "Scan" and leaves the other nineteen properties at their defaults.
    constructor(source: Map<String, Any?>) : this(
        topBarTitle =
            if (source.containsKey("topBarTitle")) source["topBarTitle"] as String else "MRZ Scanner",
        topBarCancelButton =
            if (source.containsKey("topBarCancelButton")) source["topBarCancelButton"] as String else "Cancel",
        topUserGuidance =
            if (source.containsKey("topUserGuidance")) source["topUserGuidance"] as String else "Scan your Identity Document",
        finderViewUserGuidance =
            if (source.containsKey("finderViewUserGuidance")) source["finderViewUserGuidance"] as String else "Scan the MRZ",
        introScreenTitle =
            if (source.containsKey("introScreenTitle")) source["introScreenTitle"] as String else "How to scan an MRZ",
        introScreenDoneButton =
            if (source.containsKey("introScreenDoneButton")) source["introScreenDoneButton"] as String else "Start Scanning",
        introScreenText =
            if (source.containsKey("introScreenText")) source["introScreenText"] as String else "The Machine Readable Zone (MRZ) is a special code on your ID document (such as a passport or ID card) that contains your personal information in a machine-readable format.\n\nTo scan it, simply hold your camera over the document, so that it aligns with the MRZ section. Once scanned, the data will be automatically processed, and you will be directed to the results screen.\n\nPress 'Start Scanning' to begin.",
        completionOverlaySuccessMessage =
            if (source.containsKey("completionOverlaySuccessMessage")) source["completionOverlaySuccessMessage"] as String else "Scanned successfully",
        accessibilityDescriptionOpenIntroScreenButton =
            if (source.containsKey("accessibilityDescriptionOpenIntroScreenButton")) source["accessibilityDescriptionOpenIntroScreenButton"] as String else "Open introduction screen.",
        accessibilityDescriptionIntroScreenDoneButton =
            if (source.containsKey("accessibilityDescriptionIntroScreenDoneButton")) source["accessibilityDescriptionIntroScreenDoneButton"] as String else "Start scanning",
        accessibilityDescriptionCancelButton =
            if (source.containsKey("accessibilityDescriptionCancelButton")) source["accessibilityDescriptionCancelButton"] as String else "Cancel",
        accessibilityDescriptionFlashButton =
            if (source.containsKey("accessibilityDescriptionFlashButton")) source["accessibilityDescriptionFlashButton"] as String else "Toggle flash",
        accessibilityDescriptionZoomButton =
            if (source.containsKey("accessibilityDescriptionZoomButton")) source["accessibilityDescriptionZoomButton"] as String else "Toggle camera zoom",
        accessibilityDescriptionFlipCameraButton =
            if (source.containsKey("accessibilityDescriptionFlipCameraButton")) source["accessibilityDescriptionFlipCameraButton"] as String else "Flip camera",
        cameraPermissionEnableCameraTitle =
            if (source.containsKey("cameraPermissionEnableCameraTitle")) source["cameraPermissionEnableCameraTitle"] as String else "Camera permission denied!",
        cameraPermissionEnableCameraExplanation =
            if (source.containsKey("cameraPermissionEnableCameraExplanation")) source["cameraPermissionEnableCameraExplanation"] as String else "Please allow the usage of the camera to start the scanning process.",
        cameraPermissionEnableCameraButton =
            if (source.containsKey("cameraPermissionEnableCameraButton")) source["cameraPermissionEnableCameraButton"] as String else "Grant permission",
        cameraPermissionCloseButton =
            if (source.containsKey("cameraPermissionCloseButton")) source["cameraPermissionCloseButton"] as String else "Close",
        accessibilityDescriptionCameraPermissionEnableCameraButton =
            if (source.containsKey("accessibilityDescriptionCameraPermissionEnableCameraButton")) source["accessibilityDescriptionCameraPermissionEnableCameraButton"] as String else "Tap to grant camera permission",
        accessibilityDescriptionCameraPermissionCloseButton =
            if (source.containsKey("accessibilityDescriptionCameraPermissionCloseButton")) source["accessibilityDescriptionCameraPermissionCloseButton"] as String else "Close screen without granting permission",
    )

    // Converts the JSON object to a map with JsonMapConverter and hands it to the map constructor.
    // The key names, fallbacks and cast failures described there therefore apply to JSON input as
    // well.
    constructor(json: JSONObject) : this(
        source = JsonMapConverter.toMap(json),
    )

    // Writes all twenty properties into a new JSONObject, one put per property, under the same
    // keys the map constructor reads. Renaming a key on only one side would make that text fall
    // back to its default when the object is read back.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().apply {
            // Every value is a non-null String, so each put stores an entry, and no key is dropped
            // or written as JSON null.
            put("topBarTitle", topBarTitle)
            put("topBarCancelButton", topBarCancelButton)
            put("topUserGuidance", topUserGuidance)
            put("finderViewUserGuidance", finderViewUserGuidance)
            put("introScreenTitle", introScreenTitle)
            put("introScreenDoneButton", introScreenDoneButton)
            // The blank-line breaks in this text are stored as newline characters. JSONObject
            // escapes them as \n when the object is turned into a string, and parsing that string
            // restores them.
            put("introScreenText", introScreenText)
            put("completionOverlaySuccessMessage", completionOverlaySuccessMessage)
            // This key and the next five carry accessibility descriptions, and the map constructor
            // reads them under the same names.
            put("accessibilityDescriptionOpenIntroScreenButton", accessibilityDescriptionOpenIntroScreenButton)
            put("accessibilityDescriptionIntroScreenDoneButton", accessibilityDescriptionIntroScreenDoneButton)
            put("accessibilityDescriptionCancelButton", accessibilityDescriptionCancelButton)
            put("accessibilityDescriptionFlashButton", accessibilityDescriptionFlashButton)
            put("accessibilityDescriptionZoomButton", accessibilityDescriptionZoomButton)
            put("accessibilityDescriptionFlipCameraButton", accessibilityDescriptionFlipCameraButton)
            // The camera-permission texts follow, and their JSON keys match the property names
            // exactly, like all the others.
            put("cameraPermissionEnableCameraTitle", cameraPermissionEnableCameraTitle)
            put("cameraPermissionEnableCameraExplanation", cameraPermissionEnableCameraExplanation)
            put("cameraPermissionEnableCameraButton", cameraPermissionEnableCameraButton)
            put("cameraPermissionCloseButton", cameraPermissionCloseButton)
            // Long keys like this one must be spelled the same way in the map constructor's
            // containsKey check and lookup. Otherwise the value written here is ignored on reading
            // and replaced by the default.
            put("accessibilityDescriptionCameraPermissionEnableCameraButton", accessibilityDescriptionCameraPermissionEnableCameraButton)
            put("accessibilityDescriptionCameraPermissionCloseButton", accessibilityDescriptionCameraPermissionCloseButton)
        }}
