/*
 * Collects every setting of the document scanner's camera screen in one mutable, parcelable data
 * class whose nested parts each carry a built-in default. Data enters through the primary
 * constructor, through a JSONObject that JsonMapConverter turns into a map, or straight through
 * that map, whose constructor reads each key and falls back to the same defaults when a key is
 * absent. toJson writes each field under the key the map constructor reads, and clone rebuilds the
 * tree from each nested part's own clone. Defaults are written twice, in both constructors, so any
 * change must be made in both.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.AspectRatio
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.document.DocumentScannerParameters
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.CameraPermissionScreen
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.IconButton
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.GalleroAlertDialog
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.Timeouts
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.Vibration
import io.gallero.sdk.ui_v2.common.ViewFinderConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

/**
 * Configure the camera screen of the document scanner.
 *
 * Configurations:
 * - acknowledgement: the acknowledgement screen configuration;
 * - backgroundColor: the background color of the screen;
 * - cameraConfiguration: the camera configuration;
 * - cameraPermission: the camera permission screen configuration;
 * - captureFeedback: configure the visual feedback of the capture;
 * - polygon: configuration of the polygon;
 * - scannerParameters: the document scanner parameters;
 * - topBarTitle: the title in the top bar;
 * - topBarIntroButton: the intro button in the top bar;
 * - topUserGuidance: the user guidance at top;
 * - topBarBackButton: the back button in the top bar;
 * - scanAssistanceOverlay: define the scan assistance overlay;
 * - timeouts: configure operations' timeouts;
 * - vibration: configure the vibration;
 * - viewFinder: the viewfinder configuration;
 */
@Stable
@Parcelize
public data class CameraScreenConfiguration(
  /**
   * The acknowledgement screen configuration.
   */
  public var acknowledgement: AcknowledgementScreenConfiguration = AcknowledgementScreenConfiguration(),

  /**
   * The introduction screen configuration.
   */
  public var introduction: IntroductionScreenConfiguration = IntroductionScreenConfiguration(),

  /**
   * Define the scan assistance overlay.
   */
  public var scanAssistanceOverlay: ScanAssistanceOverlay = ScanAssistanceOverlay(),

  /**
   * Camera Permission screen configuration.
   */
  public var cameraPermission: CameraPermissionScreen = CameraPermissionScreen(
    statusBarMode = StatusBarMode.DARK,
    background = GalleroColor("?sbColorSurface", false),
    iconBackground = GalleroColor("?sbColorOutline", false),
    icon = IconStyle(
      visible = true,
      color = GalleroColor("?sbColorOnSurface", false)
    ),
    enableCameraButton = ButtonConfiguration(
      visible = true,
      text = "?cameraPermissionEnableCameraButton",
      accessibilityDescription = "?accessibilityDescriptionCameraPermissionEnableCameraButton",
      background = BackgroundStyle(
        strokeColor = GalleroColor("?sbColorPrimary", false),
        fillColor = GalleroColor("?sbColorPrimary", false),
        strokeWidth = 0.0
      ),
      foreground = ForegroundStyle(
        iconVisible = false,
        color = GalleroColor("?sbColorOnPrimary", false),
        false
      )
    ),
    closeButton = ButtonConfiguration(
      visible = true,
      text = "?cameraPermissionCloseButton",
      accessibilityDescription = "?accessibilityDescriptionCameraPermissionCloseButton",
      background = BackgroundStyle(
        strokeColor = GalleroColor("#00000000", false),
        fillColor = GalleroColor("#00000000", false),
        strokeWidth = 0.0
      ),
      foreground = ForegroundStyle(
        iconVisible = false,
        color = GalleroColor("?sbColorPrimary", false),
        false
      )
    ),
    enableCameraTitle = StyledText(
      text = "?cameraPermissionEnableCameraTitle",
      color = GalleroColor("?sbColorOnSurface", false),
    ),
    enableCameraExplanation = StyledText(
      text = "?cameraPermissionEnableCameraExplanation",
      color = GalleroColor("?sbColorOnSurfaceVariant", false),
    )
  ),

  /**
   * Title in the top bar.
   */
  public var topBarTitle: StyledText = StyledText(
    text = "?cameraTopBarTitle",
    color = GalleroColor("?sbColorOnPrimary", false)
  ),

  /**
   * Intro button in the top bar.
   */
  public var topBarIntroButton: IconButton = IconButton(
    color = GalleroColor("?sbColorOnPrimary", false),
    accessibilityDescription = "?accessibilityDescriptionCameraTopBarIntroButton"
  ),

  /**
   * Back button in the top bar.
   */
  public var topBarBackButton: ButtonConfiguration = ButtonConfiguration(
    visible = true,
    text = "?cameraTopBarCancelButtonTitle",
    accessibilityDescription = "?accessibilityDescriptionCameraTopBarCancelButton",
    background = BackgroundStyle(
      strokeColor = GalleroColor("#00000000", false),
      fillColor = GalleroColor("#00000000", false),
      strokeWidth = 0.0
    ),
    foreground = ForegroundStyle(
      iconVisible = true,
      color = GalleroColor("?sbColorOnPrimary", false),
      false
    )
  ),

  /**
   * User guidance for the top bar.
   */
  public var topUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
    title = StyledText(
      text = "?cameraTopGuidance",
      color = GalleroColor("?sbColorOnPrimary", false),
    ),
  ),

  /**
   * Configure the document scanner user guidance.
   */
  public var userGuidance: DocumentScannerUserGuidance = DocumentScannerUserGuidance(),

  /**
   * Background color of the screen.
   */
  public var backgroundColor: GalleroColor = GalleroColor("#000000FF", false),

  /**
   * If set to true, the images are rotated automatically.
   */
  public var autoRotateImages: Boolean = true,

  /**
   * The camera configuration.
   */
  public var cameraConfiguration: DocumentScannerCameraConfiguration = DocumentScannerCameraConfiguration(),

  /**
   * The document scanner parameters.
   */
  public var scannerParameters: DocumentScannerParameters = DocumentScannerParameters(),

  /**
   * Configuration of the polygon.
   */
  public var polygon: DocumentPolygonConfiguration = DocumentPolygonConfiguration(),

  /**
   * Configuration of the bottom bar.
   */
  public var bottomBar: CameraBottomBar = CameraBottomBar(),

  /**
   * Configuration of the viewfinder.
   */
  public var viewFinder: ViewFinderConfiguration = ViewFinderConfiguration(
    aspectRatio = AspectRatio(21.0, 29.0),
    visible = false
  ),

  /**
   * Configure the visual feedback of the capture.
   */
  public var captureFeedback: CaptureFeedback = CaptureFeedback(),

  /**
   * Configure the vibration.
   */
  public var vibration: Vibration = Vibration(true),

  /**
   * Configure timeouts.
   */
  public var timeouts: Timeouts = Timeouts(0, 0),

  /**
   * Define the alert dialog appearance that is shown when the limit is reached.
   */
  public var limitReachedAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
    title = StyledText(
      text = "?cameraLimitReachedAlertTitle",
      color = GalleroColor("?sbColorOnSurface", false),
    ),
    subtitle = StyledText(
      text = "?cameraLimitReachedAlertSubtitle",
      color = GalleroColor("?sbColorOnSurfaceVariant", false),
    ),
    okButton = ButtonConfiguration(
      text = "?cameraLimitReachedOkButtonTitle",
      accessibilityDescription = "?accessibilityDescriptionCameraLimitReachedOkButton",
      background = BackgroundStyle(
        fillColor = GalleroColor("?sbColorPrimary", false),
        strokeWidth = 0.0
      ),
      foreground = ForegroundStyle(
        color = GalleroColor("?sbColorOnPrimary", false),
      )
    ),
    cancelButton = ButtonConfiguration(visible = false)
  ),

  /**
   * Define the alert dialog appearance that is shown when the scanning is cancelled.
   */
  public var cancelAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
    title = StyledText(
      text = "?cameraCancelAlertTitle",
      color = GalleroColor("?sbColorOnSurface", false),
    ),
    subtitle = StyledText(
      text = "?cameraCancelAlertSubtitle",
      color = GalleroColor("?sbColorOnSurfaceVariant", false),
    ),
    okButton = ButtonConfiguration(
      text = "?cameraCancelYesButtonTitle",
      accessibilityDescription = "?accessibilityDescriptionCameraCancelYesButton",
      background = BackgroundStyle(
        fillColor = GalleroColor("?sbColorPrimary", false),
        strokeWidth = 0.0
      ),
      foreground = ForegroundStyle(
        color = GalleroColor("?sbColorOnPrimary", false),
      )
    ),
    cancelButton = ButtonConfiguration(
      text = "?cameraCancelNoButtonTitle",
      accessibilityDescription = "?accessibilityDescriptionCameraCancelNoButton",
      background = BackgroundStyle(
        fillColor = GalleroColor("#00000000", false),
        strokeWidth = 0.0
      ),
      foreground = ForegroundStyle(
        color = GalleroColor("?sbColorPrimary", false),
      )
    )
  )
) : Parcelable {

  // The companion's factory builds an instance from the primary constructor's defaults alone.
  // Default argument expressions run anew on every call, so each result and its nested defaults
  // are fresh objects that a caller may mutate without touching another caller's configuration.
  public companion object {
    @JvmStatic
    public fun default(): CameraScreenConfiguration = CameraScreenConfiguration()
  }

  /**
   * @suppress
   */
  public fun clone(): CameraScreenConfiguration {
    // Passes all twenty-one fields explicitly. The data class copy() would hand the new object the
    // same nested references; here each nested part is asked for its own clone instead. A field
    // left out of this call would silently take its constructor default in the copy, so any new
    // property must be added here too. backgroundColor is rebuilt from its value through
    // GalleroColor's one-argument constructor, cameraConfiguration goes through cloneConfiguration
    // rather than clone, and autoRotateImages is a Boolean copied directly.
    return CameraScreenConfiguration(
      acknowledgement = this.acknowledgement.clone(),
      introduction = this.introduction.clone(),
      scanAssistanceOverlay = this.scanAssistanceOverlay.clone(),
      cameraPermission = this.cameraPermission.clone(),
      topBarTitle = this.topBarTitle.clone(),
      topBarIntroButton = this.topBarIntroButton.clone(),
      topBarBackButton = this.topBarBackButton.clone(),
      topUserGuidance = this.topUserGuidance.clone(),
      userGuidance = this.userGuidance.clone(),
      backgroundColor = GalleroColor(this.backgroundColor.value),
      autoRotateImages = this.autoRotateImages,
      cameraConfiguration = this.cameraConfiguration.cloneConfiguration(),
      scannerParameters = this.scannerParameters.clone(),
      polygon = this.polygon.clone(),
      bottomBar = this.bottomBar.clone(),
      viewFinder = this.viewFinder.clone(),
      captureFeedback = this.captureFeedback.clone(),
      vibration = this.vibration.clone(),
      timeouts = this.timeouts.clone(),
      limitReachedAlertDialog = this.limitReachedAlertDialog.clone(),
      cancelAlertDialog = this.cancelAlertDialog.clone(),
    )
  }

  /**
   * @suppress
   */
  @Throws(JSONException::class)
  public fun toJson(
    config: ToJsonConfiguration = ToJsonConfiguration.default()
  ): JSONObject {
    // Starts an empty JSONObject that only this call fills. Each field goes in under the same key
    // the map constructor checks with containsKey, so each value written here is read from that
    // key when the result is passed to the JSONObject constructor. The config argument is handed
    // unchanged to every nested toJson that accepts one. A JSONException from any nested toJson
    // propagates out of this method, and no partly filled object is returned.
    val json = JSONObject()
    // Nested sections are stored as whatever each part's toJson returns. On the way back, the map
    // constructor casts these keys to Map<String, Any?>, so JsonMapConverter must turn the nested
    // objects into maps. A value of another type under such a key makes that cast throw
    // ClassCastException, and a null value makes it throw as well, because the cast target is
    // non-nullable.
    json.put("acknowledgement", acknowledgement.toJson(config))
    json.put("introduction", introduction.toJson(config))
    json.put("scanAssistanceOverlay", scanAssistanceOverlay.toJson(config))
    // When this key is missing on input, the map constructor builds cameraPermission inline. That
    // inline screen repeats the primary default field for field, including StatusBarMode.DARK and
    // the same colour and text references. An edit to one copy of that default leaves the other
    // unchanged.
    json.put("cameraPermission", cameraPermission.toJson(config))
    // On input, topBarTitle, topBarIntroButton and topBarBackButton fall back to the same inline
    // StyledText, IconButton and ButtonConfiguration arguments as the primary constructor. They do
    // not fall back to those types' own no-argument defaults.
    json.put("topBarTitle", topBarTitle.toJson(config))
    json.put("topBarIntroButton", topBarIntroButton.toJson(config))
    json.put("topBarBackButton", topBarBackButton.toJson(config))
    // On input, the fallback for topUserGuidance sets only its title. Every other
    // UserGuidanceConfiguration parameter keeps that type's own default.
    json.put("topUserGuidance", topUserGuidance.toJson(config))
    json.put("userGuidance", userGuidance.toJson(config))
    // This is the only nested toJson call here that takes no config, so ToJsonConfiguration has no
    // effect on how the colour is written. The map constructor reads this key with a cast to
    // String and wraps it as GalleroColor(value, false). The round trip therefore depends on this
    // call producing something that reaches the map as a String.
    json.put("backgroundColor", backgroundColor.toJson())
    // The flag is written as a raw boolean. The map constructor casts it back with as Boolean and
    // uses true when the key is absent, which matches the primary default. A key present with a
    // null or non-boolean value makes that cast throw.
    json.put("autoRotateImages", autoRotateImages)
    // cameraConfiguration is the one field that clone copies through cloneConfiguration. It still
    // serialises through the same toJson(config) call as the other sections.
    json.put("cameraConfiguration", cameraConfiguration.toJson(config))
    // scannerParameters comes from the document package outside ui_v2 but follows the same
    // pattern. It is written through toJson(config) and rebuilt from its nested map by its own map
    // constructor, or from DocumentScannerParameters() when the key is absent.
    json.put("scannerParameters", scannerParameters.toJson(config))
    // When their keys are missing on input, polygon, bottomBar, captureFeedback, userGuidance,
    // acknowledgement, introduction, scanAssistanceOverlay and cameraConfiguration fall back to
    // their own no-argument constructors. Their defaults therefore live in those classes, and
    // there is nothing to keep in step in this file.
    json.put("polygon", polygon.toJson(config))
    json.put("bottomBar", bottomBar.toJson(config))
    // When viewFinder is missing on input, the fallback is ViewFinderConfiguration(aspectRatio =
    // AspectRatio(21.0, 29.0), visible = false). This is identical to the primary default, not the
    // type's own no-argument default.
    json.put("viewFinder", viewFinder.toJson(config))
    json.put("captureFeedback", captureFeedback.toJson(config))
    // When absent on input, vibration falls back to Vibration(true) and timeouts to Timeouts(0,
    // 0). Both are passed positionally in the primary and map constructors alike, so a reordering
    // of those types' parameters would change both defaults.
    json.put("vibration", vibration.toJson(config))
    json.put("timeouts", timeouts.toJson(config))
    // The two dialogs share one type, so only the key name decides which default a missing entry
    // receives. The limit-reached fallback hides its cancel button with
    // ButtonConfiguration(visible = false). The cancel dialog's fallback keeps both buttons.
    json.put("limitReachedAlertDialog", limitReachedAlertDialog.toJson(config))
    // On input, the cancel dialog's fallback repeats the primary default exactly. Its second
    // button has a GalleroColor("#00000000", false) fill and a foreground coloured with the
    // primary reference.
    json.put("cancelAlertDialog", cancelAlertDialog.toJson(config))
    // A new JSONObject is returned on every call, so the caller may change it without affecting
    // this configuration or any earlier result.
    return json
  }

  /**
   * @suppress
   */
  @Throws(JSONException::class)
  public constructor(json: JSONObject) : this(
    JsonMapConverter.toMap(json),
  )

  /**
   * @suppress
   */
  @Suppress("UNCHECKED_CAST")
  public constructor(source: Map<String, Any?>) : this(
    acknowledgement = if (source.containsKey("acknowledgement")) AcknowledgementScreenConfiguration(source["acknowledgement"] as Map<String, Any?>) else AcknowledgementScreenConfiguration(),
    introduction = if (source.containsKey("introduction")) IntroductionScreenConfiguration(source["introduction"] as Map<String, Any?>) else IntroductionScreenConfiguration(),
    scanAssistanceOverlay = if (source.containsKey("scanAssistanceOverlay")) ScanAssistanceOverlay(source["scanAssistanceOverlay"] as Map<String, Any?>) else ScanAssistanceOverlay(),
    cameraPermission = if (source.containsKey("cameraPermission")) CameraPermissionScreen(source["cameraPermission"] as Map<String, Any?>) else CameraPermissionScreen(
      statusBarMode = StatusBarMode.DARK,
      background = GalleroColor("?sbColorSurface", false),
      iconBackground = GalleroColor("?sbColorOutline", false),
      icon = IconStyle(
        visible = true,
        color = GalleroColor("?sbColorOnSurface", false)
      ),
      enableCameraButton = ButtonConfiguration(
        visible = true,
        text = "?cameraPermissionEnableCameraButton",
        accessibilityDescription = "?accessibilityDescriptionCameraPermissionEnableCameraButton",
        background = BackgroundStyle(
          strokeColor = GalleroColor("?sbColorPrimary", false),
          fillColor = GalleroColor("?sbColorPrimary", false),
          strokeWidth = 0.0
        ),
        foreground = ForegroundStyle(
          iconVisible = false,
          color = GalleroColor("?sbColorOnPrimary", false),
          false
        )
      ),
      closeButton = ButtonConfiguration(
        visible = true,
        text = "?cameraPermissionCloseButton",
        accessibilityDescription = "?accessibilityDescriptionCameraPermissionCloseButton",
        background = BackgroundStyle(
          strokeColor = GalleroColor("#00000000", false),
          fillColor = GalleroColor("#00000000", false),
          strokeWidth = 0.0
        ),
        foreground = ForegroundStyle(
          iconVisible = false,
          color = GalleroColor("?sbColorPrimary", false),
          false
        )
      ),
      enableCameraTitle = StyledText(
        text = "?cameraPermissionEnableCameraTitle",
        color = GalleroColor("?sbColorOnSurface", false),
      ),
      enableCameraExplanation = StyledText(
        text = "?cameraPermissionEnableCameraExplanation",
        color = GalleroColor("?sbColorOnSurfaceVariant", false),
      )
    ),
    topBarTitle = if (source.containsKey("topBarTitle")) StyledText(source["topBarTitle"] as Map<String, Any?>) else StyledText(
      text = "?cameraTopBarTitle",
      color = GalleroColor("?sbColorOnPrimary", false)
    ),
    topBarIntroButton = if (source.containsKey("topBarIntroButton")) IconButton(source["topBarIntroButton"] as Map<String, Any?>) else IconButton(
      color = GalleroColor("?sbColorOnPrimary", false),
      accessibilityDescription = "?accessibilityDescriptionCameraTopBarIntroButton"
    ),
    topBarBackButton = if (source.containsKey("topBarBackButton")) ButtonConfiguration(source["topBarBackButton"] as Map<String, Any?>) else ButtonConfiguration(
      visible = true,
      text = "?cameraTopBarCancelButtonTitle",
      accessibilityDescription = "?accessibilityDescriptionCameraTopBarCancelButton",
      background = BackgroundStyle(
        strokeColor = GalleroColor("#00000000", false),
        fillColor = GalleroColor("#00000000", false),
        strokeWidth = 0.0
      ),
      foreground = ForegroundStyle(
        iconVisible = true,
        color = GalleroColor("?sbColorOnPrimary", false),
        false
      )
    ),
    topUserGuidance = if (source.containsKey("topUserGuidance")) UserGuidanceConfiguration(source["topUserGuidance"] as Map<String, Any?>) else UserGuidanceConfiguration(
      title = StyledText(
        text = "?cameraTopGuidance",
        color = GalleroColor("?sbColorOnPrimary", false),
      )
    ),
    userGuidance = if (source.containsKey("userGuidance")) DocumentScannerUserGuidance(source["userGuidance"] as Map<String, Any?>) else DocumentScannerUserGuidance(),
    backgroundColor = if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor("#000000FF", false),
    autoRotateImages = if (source.containsKey("autoRotateImages")) source["autoRotateImages"] as Boolean else true,
    cameraConfiguration = if (source.containsKey("cameraConfiguration")) DocumentScannerCameraConfiguration(source["cameraConfiguration"] as Map<String, Any?>) else DocumentScannerCameraConfiguration(),
    scannerParameters = if (source.containsKey("scannerParameters")) DocumentScannerParameters(source["scannerParameters"] as Map<String, Any?>) else DocumentScannerParameters(),
    polygon = if (source.containsKey("polygon")) DocumentPolygonConfiguration(source["polygon"] as Map<String, Any?>) else DocumentPolygonConfiguration(),
    bottomBar = if (source.containsKey("bottomBar")) CameraBottomBar(source["bottomBar"] as Map<String, Any?>) else CameraBottomBar(),
    viewFinder = if (source.containsKey("viewFinder")) ViewFinderConfiguration(source["viewFinder"] as Map<String, Any?>) else ViewFinderConfiguration(
      aspectRatio = AspectRatio(21.0, 29.0),
      visible = false
    ),
    captureFeedback = if (source.containsKey("captureFeedback")) CaptureFeedback(source["captureFeedback"] as Map<String, Any?>) else CaptureFeedback(),
    vibration = if (source.containsKey("vibration")) Vibration(source["vibration"] as Map<String, Any?>) else Vibration(true),
    timeouts = if (source.containsKey("timeouts")) Timeouts(source["timeouts"] as Map<String, Any?>) else Timeouts(0, 0),
    limitReachedAlertDialog = if (source.containsKey("limitReachedAlertDialog")) GalleroAlertDialog(source["limitReachedAlertDialog"] as Map<String, Any?>) else GalleroAlertDialog(
      title = StyledText(
        text = "?cameraLimitReachedAlertTitle",
        color = GalleroColor("?sbColorOnSurface", false),
      ),
      subtitle = StyledText(
        text = "?cameraLimitReachedAlertSubtitle",
        color = GalleroColor("?sbColorOnSurfaceVariant", false),
      ),
      okButton = ButtonConfiguration(
        text = "?cameraLimitReachedOkButtonTitle",
        accessibilityDescription = "?accessibilityDescriptionCameraLimitReachedOkButton",
        background = BackgroundStyle(
          fillColor = GalleroColor("?sbColorPrimary", false),
          strokeWidth = 0.0
        ),
        foreground = ForegroundStyle(
          color = GalleroColor("?sbColorOnPrimary", false),
        )
      ),
      cancelButton = ButtonConfiguration(visible = false)
    ),
    cancelAlertDialog = if (source.containsKey("cancelAlertDialog")) GalleroAlertDialog(source["cancelAlertDialog"] as Map<String, Any?>) else GalleroAlertDialog(
      title = StyledText(
        text = "?cameraCancelAlertTitle",
        color = GalleroColor("?sbColorOnSurface", false),
      ),
      subtitle = StyledText(
        text = "?cameraCancelAlertSubtitle",
        color = GalleroColor("?sbColorOnSurfaceVariant", false),
      ),
      okButton = ButtonConfiguration(
        text = "?cameraCancelYesButtonTitle",
        accessibilityDescription = "?accessibilityDescriptionCameraCancelYesButton",
        background = BackgroundStyle(
          fillColor = GalleroColor("?sbColorPrimary", false),
          strokeWidth = 0.0
        ),
        foreground = ForegroundStyle(
          color = GalleroColor("?sbColorOnPrimary", false),
        )
      ),
      cancelButton = ButtonConfiguration(
        text = "?cameraCancelNoButtonTitle",
        accessibilityDescription = "?accessibilityDescriptionCameraCancelNoButton",
        background = BackgroundStyle(
          fillColor = GalleroColor("#00000000", false),
          strokeWidth = 0.0
        ),
        foreground = ForegroundStyle(
          color = GalleroColor("?sbColorPrimary", false),
        )
      )
    ),
  )

}
