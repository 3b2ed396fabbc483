package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.Stable

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.BadgedButton
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.PolygonStyle
import io.gallero.sdk.ui_v2.common.GalleroAlertDialog
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText

import json.toMap

import annotations.ApiModel

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import factory.DefaultFactory

@Stable
@ApiModel
data class FindAndPickScanningMode(
    /** background color of the row for a completed finding job */
    var scanningCompletedColor: GalleroColor = GalleroColor("?sbColorPositive", false),
    /** background color of the row for a partially completed finding job */
    var scanningPartiallyColor: GalleroColor = GalleroColor("?sbColorWarning", false),
    /** background color of the row for a finding job that is scanned not */
    var scanningNotScannedColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    /** Enables/disables the partial scanning mode. If disabled, the user cannot confirm the scanning when not all barcodes are found. */
    var allowPartialScan: Boolean = false,
    /** List of the barcodes expected to be found */
    var expectedBarcodes: List<ExpectedBarcode> = emptyList(),
    /** Repeat time interval after which two equal barcodes will be counted separately */
    var countingRepeatDelay: Int = 1000,
    /** Sheet in the scanning screen */
    var sheet: Sheet = Sheet(
        mode = SheetMode.COLLAPSED_SHEET,
        initialCollapsedHeight = CollapsedVisibleHeight.SMALL,
        button = BadgedButton(
            backgroundColor = GalleroColor("?sbColorSurface", false),
            badgeTextColor = GalleroColor("?sbColorPrimary", false),
            badgeVisible = true,
            arTrackingInfoBackgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
            arTrackingInfoTextColor = GalleroColor("?sbColorOnPrimary", false),
            segmentationInfoBackgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
            segmentationInfoTextColor = GalleroColor("?sbColorOnPrimary", false),
        )
    ),
    /** Sheet content in the scanning screen */
    var sheetContent: SheetContent = SheetContent(
        selectedItemBackgroundColor = GalleroColor("?sbColorSurface", false),
        selectedItemStrokeColor = GalleroColor("?sbColorOutline", false),
        showItemDivider = true,
        itemDividerColor = GalleroColor("?sbColorOutline", false),
        actionsTintColor = GalleroColor("?sbColorPrimary", false),
        sheetTitleText = StyledText(
            true,
            "?findAndPickSheetTitle",
            GalleroColor("?sbColorOnSurface", false),
            false
        ),
        sheetResetButton = ButtonConfiguration(
            true,
            text = "?sheetResetButton",
            fillBackground = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            textStyle = ForegroundStyle(false, GalleroColor("?sbColorOnSurface", false), false)
        ),
        barcodeTitleText = StyledText(text = "BARCODE_TITLE", textColor = GalleroColor("?sbColorOnSurface", false)),
        barcodeSubtitleText = StyledText(
            text = "?findAndPickSheetBarcodeItemSubtitle",
            textColor = GalleroColor("?sbColorOnSurfaceVariant", false)
        ),
        detailsEnabled = true,
        sheetSubmitButton = ButtonConfiguration(
            true,
            text = "?sheetSubmitButton",
            fillBackground = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            textStyle = ForegroundStyle(false, GalleroColor("?sbColorOnSurface", false), false)
        ),
        sheetStartScanningButton = ButtonConfiguration(
            true,
            text = "?sheetStartScanningButton",
            fillBackground = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
            textStyle = ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        sheetPlaceholderTitle = StyledText(text = "?sheetPlaceholderTitle", textColor = GalleroColor("?sbColorOnSurface", false)),
        sheetPlaceholderSubtitle = StyledText(
            text = "?sheetPlaceholderSubtitle",
            textColor = GalleroColor("?sbColorOnSurfaceVariant", false)
        ),
        itemStrokeColor = GalleroColor("?sbColorOutline", false),
        itemIconsDetailsStyle = IconStyle(true, tint = GalleroColor("?sbColorOnSurface", false)),
        itemSwipeToDeleteStyle = SwipeToDelete(false, backgroundColor = GalleroColor("?sbColorNegative", false), tint = GalleroColor("?sbColorOnPrimary", false))
    ),
    /** Manual count edit dialog configuration */
    var manualCountEditDialog: ManualCountEditDialog = ManualCountEditDialog(
        containerBackgroundColor = GalleroColor("?sbColorSurface", false),
        containerStrokeColor = GalleroColor("?sbColorOutline", false),
        overlayBackgroundColor = GalleroColor("?sbColorModalOverlay", false),
        titleText = StyledText(text = "?manualCountEditDialogTitle", textColor = GalleroColor("?sbColorOnSurface", false)),
        infoText = StyledText(text = "?manualCountEditDialogInfo", textColor = GalleroColor("?sbColorOnSurfaceVariant", false)),
        updateButton = ButtonConfiguration(
            true,
            text = "?manualCountEditDialogUpdateButton",
            fillBackground = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
            textStyle = ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        cancelButton = ButtonConfiguration(
            true,
            text = "?manualCountEditDialogCancelButton",
            fillBackground = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            textStyle = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
        ),
        iconsTint = IconStyle(true, tint = GalleroColor("?sbColorOnSurfaceVariant", false))
    ),
    /** AR polygons and dots configuration */
    var arOverlay: ArOverlayFindAndPickConfiguration = ArOverlayFindAndPickConfiguration(
        polygonDotsVisible = true,
        polygonsVisible = true,
        polygonConfiguration = FindAndPickArOverlayPolygonConfiguration(
            undefinedStyle = PolygonStyle(
                strokeColor = GalleroColor("?sbColorWarning", false),
                fillColor = GalleroColor("#00000000", false),
                width = 3.0,
                outerBorderRadius = 5.0
            ),
            expectedStyle = PolygonStyle(
                strokeColor = GalleroColor("?sbColorSurface", false),
                fillColor = GalleroColor("#00000000", false),
                width = 3.0,
                outerBorderRadius = 5.0
            ),
            foundStyle = PolygonStyle(
                strokeColor = GalleroColor("?sbColorPositive", false),
                fillColor = GalleroColor("#00000000", false),
                width = 3.0,
                outerBorderRadius = 5.0
            )
        ),
        badgeConfiguration = FindAndPickBadgeConfiguration(
            unexpectedStyle = BadgeStyle(
                badgeVisible = true,
                backgroundStyle = BackgroundStyle(
                    fillColor = GalleroColor("#000000FF", false),
                    strokeColor = GalleroColor("?sbColorWarning", false),
                    cornerRadius = 0.0,
                ),
                textColor = GalleroColor("?sbColorOnSurface", false)
            ),
            unspecifiedStyle = BadgeStyle(
                badgeVisible = true,
                backgroundStyle = BackgroundStyle(
                    fillColor = GalleroColor("#000000FF", false),
                    strokeColor = GalleroColor("?sbColorSurface", false),
                    cornerRadius = 0.0,
                ),
                textColor = GalleroColor("?sbColorOnSurface", false)
            ),
            expectedStyle = BadgeStyle(
                badgeVisible = true,
                backgroundStyle = BackgroundStyle(
                    fillColor = GalleroColor("#000000FF", false),
                    strokeColor = GalleroColor("?sbColorPositive", false),
                    cornerRadius = 0.0,
                ),
                textColor = GalleroColor("?sbColorOnSurface", false)
            )
        )
    ),
    /** Enables/disables the partial scanned alert dialog. */
    var partialScannedAlertDialogEnabled: Boolean = true,
    /** Partial scanned alert dialog */
    var partialScannedAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        title = StyledText(text = "?findAndPickPartialAlertTitle", textColor = GalleroColor("?sbColorOnSurface", false)),
        subtitle = StyledText(text = "?findAndPickPartialAlertSubtitle", textColor = GalleroColor("?sbColorOnSurfaceVariant", false)),
        containerBackgroundColor = GalleroColor("?sbColorSurface", false),
        overlayBackgroundColor = GalleroColor("?sbColorModalOverlay", false),
        containerStrokeColor = GalleroColor("?sbColorOutline", false),
        confirmButton = ButtonConfiguration(
            true,
            text = "?findAndPickPartialAlertSubmitButton",
            fillBackground = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
            textStyle = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        cancelButton = ButtonConfiguration(
            true,
            text = "?findAndPickPartialAlertCancelButton",
            fillBackground = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            textStyle = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
        ),
    ),
    /** Enables/disables the confirmation alert dialog. */
    var confirmationAlertDialogEnabled: Boolean = false,
    /** Confirmation alert dialog */
    var confirmationAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        title = StyledText(text = "?findAndPickCompleteAlertTitle", textColor = GalleroColor("?sbColorOnSurface", false)),
        subtitle = StyledText(text = "?findAndPickCompleteAlertSubtitle", textColor = GalleroColor("?sbColorOnSurfaceVariant", false)),
        containerBackgroundColor = GalleroColor("?sbColorSurface", false),
        overlayBackgroundColor = GalleroColor("?sbColorModalOverlay", false),
        containerStrokeColor = GalleroColor("?sbColorOutline", false),
        confirmButton = ButtonConfiguration(
            true,
            text = "?findAndPickCompleteAlertSubmitButton",
            fillBackground = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
            textStyle = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        cancelButton = ButtonConfiguration(
            true,
            text = "?findAndPickCompleteAlertCancelButton",
            fillBackground = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            textStyle = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
        ),
    )
): BarcodeUseCase(), Parcelable {

    /**
     * Creates the configuration from a map; missing keys fall back to the default values.
     */
    constructor(source: Map<String, Any?>) : this(
        scanningCompletedColor = if (source.containsKey("scanningCompletedColor")) {
            // Only whether the key is present is checked, not its value. A key that holds null or
            // a non-String throws here instead of falling back to the default.
            GalleroColor(source["scanningCompletedColor"] as String, false)
        } else {
            // This fallback repeats the primary-constructor default. The two must be changed
            // together, or a map without this key will build a different object than the no-arg
            // constructor does.
            GalleroColor("?sbColorPositive", false)
        },
        scanningPartiallyColor = if (source.containsKey("scanningPartiallyColor")) {
            GalleroColor(source["scanningPartiallyColor"] as String, false)
        } else {
            GalleroColor("?sbColorWarning", false)
        },
        scanningNotScannedColor = if (source.containsKey("scanningNotScannedColor")) {
            GalleroColor(source["scanningNotScannedColor"] as String, false)
        } else {
            GalleroColor("?sbColorOutline", false)
        },
        allowPartialScan = if (source.containsKey("allowPartialScan")) {
            // A key that holds null or a non-Boolean throws. A missing key gives false, the same
            // as the primary default.
            source["allowPartialScan"] as Boolean
        } else {
            false
        },
        expectedBarcodes = if (source.containsKey("expectedBarcodes")) {
            (source["expectedBarcodes"] as List<Any?>).map {
                // Each element must itself be a Map. Any other element type throws a
                // ClassCastException for the whole constructor.
                ExpectedBarcode(it as Map<String, Any?>)
            }.toMutableList()
        } else {
            // A missing key gives an empty list. A present but empty list also gives an empty
            // list, but a mutable one.
            emptyList()
        },
        countingRepeatDelay = if (source.containsKey("countingRepeatDelay")) {
            (source["countingRepeatDelay"] as Number).toInt()
        } else {
            // Any Number is accepted, so a JSON double works. Its fractional part is dropped by
            // toInt(), so 1000.9 becomes 1000.
            1000
        },
        sheet = if (source.containsKey("sheet")) {
            // The nested map is handed whole to Sheet's own map constructor, which applies its own
            // defaults for missing keys.
            Sheet(source["sheet"] as Map<String, Any?>)
        } else {
            // This copies the primary-constructor default for sheet, written with positional
            // arguments here. Keep the mode, the height and all seven button colors in step with
            // it.
            Sheet(
                SheetMode.COLLAPSED_SHEET,
                CollapsedVisibleHeight.SMALL,
                BadgedButton(
                    backgroundColor = GalleroColor("?sbColorSurface", false),
                    badgeTextColor = GalleroColor("?sbColorPrimary", false),
                    badgeVisible = true,
                    arTrackingInfoBackgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
                    arTrackingInfoTextColor = GalleroColor("?sbColorOnPrimary", false),
                    segmentationInfoBackgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
                    segmentationInfoTextColor = GalleroColor("?sbColorOnPrimary", false)
                )
            )
        },
        sheetContent = if (source.containsKey("sheetContent")) {
            // Nested map parsing for sheetContent is delegated to SheetContent's map constructor.
            SheetContent(source["sheetContent"] as Map<String, Any?>)
        } else {
            // This duplicates the primary default for sheetContent field by field. Any change to
            // one copy must be repeated in the other.
            SheetContent(
                selectedItemBackgroundColor = GalleroColor("?sbColorSurface", false),
                selectedItemStrokeColor = GalleroColor("?sbColorOutline", false),
                showItemDivider = true,
                itemDividerColor = GalleroColor("?sbColorOutline", false),
                actionsTintColor = GalleroColor("?sbColorPrimary", false),
                sheetTitleText = StyledText(
                    true,
                    "?findAndPickSheetTitle",
                    GalleroColor("?sbColorOnSurface", false),
                    false
                ),
                sheetResetButton = ButtonConfiguration(
                    true,
                    text = "?sheetResetButton",
                    fillBackground = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
                    textStyle = ForegroundStyle(false, GalleroColor("?sbColorOnSurface", false), false)
                ),
                barcodeTitleText = StyledText(text = "BARCODE_TITLE", textColor = GalleroColor("?sbColorOnSurface", false)),
                barcodeSubtitleText = StyledText(
                    text = "?findAndPickSheetBarcodeItemSubtitle",
                    textColor = GalleroColor("?sbColorOnSurfaceVariant", false)
                ),
                detailsEnabled = true,
                sheetSubmitButton = ButtonConfiguration(
                    true,
                    text = "?sheetSubmitButton",
                    fillBackground = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
                    textStyle = ForegroundStyle(false, GalleroColor("?sbColorOnSurface", false), false)
                ),
                sheetStartScanningButton = ButtonConfiguration(
                    true,
                    text = "?sheetStartScanningButton",
                    fillBackground = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
                    textStyle = ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false)
                ),
                sheetPlaceholderTitle = StyledText(text = "?sheetPlaceholderTitle", textColor = GalleroColor("?sbColorOnSurface", false)),
                sheetPlaceholderSubtitle = StyledText(
                    text = "?sheetPlaceholderSubtitle",
                    textColor = GalleroColor("?sbColorOnSurfaceVariant", false)
                ),
                itemStrokeColor = GalleroColor("?sbColorOutline", false),
                itemIconsDetailsStyle = IconStyle(true, tint = GalleroColor("?sbColorOnSurface", false)),
                itemSwipeToDeleteStyle = SwipeToDelete(false, backgroundColor = GalleroColor("?sbColorNegative", false), tint = GalleroColor("?sbColorOnPrimary", false))
            )
        },
        manualCountEditDialog = if (source.containsKey("manualCountEditDialog")) {
            // Parsing is delegated to ManualCountEditDialog's map constructor.
            ManualCountEditDialog(source["manualCountEditDialog"] as Map<String, Any?>)
        } else {
            // This duplicates the primary default for manualCountEditDialog and must stay
            // identical to it.
            ManualCountEditDialog(
                containerBackgroundColor = GalleroColor("?sbColorSurface", false),
                containerStrokeColor = GalleroColor("?sbColorOutline", false),
                overlayBackgroundColor = GalleroColor("?sbColorModalOverlay", false),
                titleText = StyledText(text = "?manualCountEditDialogTitle", textColor = GalleroColor("?sbColorOnSurface", false)),
                infoText = StyledText(text = "?manualCountEditDialogInfo", textColor = GalleroColor("?sbColorOnSurfaceVariant", false)),
                updateButton = ButtonConfiguration(
                    true,
                    text = "?manualCountEditDialogUpdateButton",
                    fillBackground = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
                    textStyle = ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false)
                ),
                cancelButton = ButtonConfiguration(
                    true,
                    text = "?manualCountEditDialogCancelButton",
                    fillBackground = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
                    textStyle = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
                ),
                iconsTint = IconStyle(true, tint = GalleroColor("?sbColorOnSurfaceVariant", false))
            )
        },
        arOverlay = if (source.containsKey("arOverlay")) {
            // Parsing is delegated to ArOverlayFindAndPickConfiguration's map constructor.
            ArOverlayFindAndPickConfiguration(source["arOverlay"] as Map<String, Any?>)
        } else {
            // This duplicates the primary default for arOverlay, including the three polygon
            // styles and the three badge styles. Keep both copies the same.
            ArOverlayFindAndPickConfiguration(
                polygonDotsVisible = true,
                polygonsVisible = true,
                polygonConfiguration = FindAndPickArOverlayPolygonConfiguration(
                    undefinedStyle = PolygonStyle(
                        strokeColor = GalleroColor("?sbColorWarning", false),
                        fillColor = GalleroColor("#00000000", false),
                        width = 3.0,
                        outerBorderRadius = 5.0
                    ),
                    expectedStyle = PolygonStyle(
                        strokeColor = GalleroColor("?sbColorSurface", false),
                        fillColor = GalleroColor("#00000000", false),
                        width = 3.0,
                        outerBorderRadius = 5.0
                    ),
                    foundStyle = PolygonStyle(
                        strokeColor = GalleroColor("?sbColorPositive", false),
                        fillColor = GalleroColor("#00000000", false),
                        width = 3.0,
                        outerBorderRadius = 5.0
                    )
                ),
                badgeConfiguration = FindAndPickBadgeConfiguration(
                    unexpectedStyle = BadgeStyle(
                        badgeVisible = true,
                        backgroundStyle = BackgroundStyle(
                            fillColor = GalleroColor("#000000FF", false),
                            strokeColor = GalleroColor("?sbColorWarning", false),
                            cornerRadius = 0.0,
                        ),
                        textColor = GalleroColor("?sbColorOnSurface", false)
                    ),
                    unspecifiedStyle = BadgeStyle(
                        badgeVisible = true,
                        backgroundStyle = BackgroundStyle(
                            fillColor = GalleroColor("#000000FF", false),
                            strokeColor = GalleroColor("?sbColorSurface", false),
                            cornerRadius = 0.0,
                        ),
                        textColor = GalleroColor("?sbColorOnSurface", false)
                    ),
                    expectedStyle = BadgeStyle(
                        badgeVisible = true,
                        backgroundStyle = BackgroundStyle(
                            fillColor = GalleroColor("#000000FF", false),
                            strokeColor = GalleroColor("?sbColorPositive", false),
                            cornerRadius = 0.0,
                        ),
                        textColor = GalleroColor("?sbColorOnSurface", false)
                    )
                )
            )
        },
        partialScannedAlertDialogEnabled = if (source.containsKey("partialScannedAlertDialogEnabled")) {
            // A missing key gives true, the primary default. The partial-scan dialog is therefore
            // on unless it is switched off explicitly.
            source["partialScannedAlertDialogEnabled"] as Boolean
        } else {
            true
        },
        partialScannedAlertDialog = if (source.containsKey("partialScannedAlertDialog")) {
            // Parsing is delegated to GalleroAlertDialog's map constructor.
            GalleroAlertDialog(source["partialScannedAlertDialog"] as Map<String, Any?>)
        } else {
            // This duplicates the primary default for partialScannedAlertDialog. Its confirm
            // button differs from the cancel button in both fill and the ForegroundStyle flag.
            GalleroAlertDialog(
                title = StyledText(text = "?findAndPickPartialAlertTitle", textColor = GalleroColor("?sbColorOnSurface", false)),
                subtitle = StyledText(text = "?findAndPickPartialAlertSubtitle", textColor = GalleroColor("?sbColorOnSurfaceVariant", false)),
                containerBackgroundColor = GalleroColor("?sbColorSurface", false),
                overlayBackgroundColor = GalleroColor("?sbColorModalOverlay", false),
                containerStrokeColor = GalleroColor("?sbColorOutline", false),
                confirmButton = ButtonConfiguration(
                    true,
                    text = "?findAndPickPartialAlertSubmitButton",
                    fillBackground = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
                    textStyle = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
                ),
                cancelButton = ButtonConfiguration(
                    true,
                    text = "?findAndPickPartialAlertCancelButton",
                    fillBackground = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
                    textStyle = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
                )
            )
        },
        confirmationAlertDialogEnabled = if (source.containsKey("confirmationAlertDialogEnabled")) {
            // A missing key gives false, the primary default. The confirmation dialog is therefore
            // off unless it is switched on explicitly.
            source["confirmationAlertDialogEnabled"] as Boolean
        } else {
            false
        },
        confirmationAlertDialog = if (source.containsKey("confirmationAlertDialog")) {
            // Parsing is delegated to GalleroAlertDialog's map constructor.
            GalleroAlertDialog(source["confirmationAlertDialog"] as Map<String, Any?>)
        } else {
            // This duplicates the primary default for confirmationAlertDialog and must stay
            // identical to it.
            GalleroAlertDialog(
                title = StyledText(text = "?findAndPickCompleteAlertTitle", textColor = GalleroColor("?sbColorOnSurface", false)),
                subtitle = StyledText(text = "?findAndPickCompleteAlertSubtitle", textColor = GalleroColor("?sbColorOnSurfaceVariant", false)),
                containerBackgroundColor = GalleroColor("?sbColorSurface", false),
                overlayBackgroundColor = GalleroColor("?sbColorModalOverlay", false),
                containerStrokeColor = GalleroColor("?sbColorOutline", false),
                confirmButton = ButtonConfiguration(
                    true,
                    text = "?findAndPickCompleteAlertSubmitButton",
                    fillBackground = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
                    textStyle = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
                ),
                cancelButton = ButtonConfiguration(
                    true,
                    text = "?findAndPickCompleteAlertCancelButton",
                    fillBackground = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
                    textStyle = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
                )
            )
        }
    )

    // The JSON is first flattened to a map by toMap, then parsed by the map constructor.
    // Missing keys therefore take the same defaults, and wrong value types throw the same cast
    // exceptions.
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Overridden to create a deep copy of this class.
     */
    override fun clone() = copy(
        scanningCompletedColor = GalleroColor(scanningCompletedColor.value),
        scanningPartiallyColor = GalleroColor(scanningPartiallyColor.value),
        scanningNotScannedColor = GalleroColor(scanningNotScannedColor.value),
        expectedBarcodes = ArrayList<ExpectedBarcode>().apply {
            // A new list is built from a clone of each element. Changing an expected barcode on
            // the copy leaves the original untouched.
            expectedBarcodes.forEach { this.add(it.clone()) }
        },
        sheet = sheet.clone(),
        sheetContent = sheetContent.clone(),
        manualCountEditDialog = manualCountEditDialog.clone(),
        arOverlay = arOverlay.clone(),
        partialScannedAlertDialog = partialScannedAlertDialog.clone(),
        confirmationAlertDialog = confirmationAlertDialog.clone(),
    )

    // This literal must match the "_type" value written by toJson. The two are kept separately, so
    // changing one does not update the other.
    override val _type = "FindAndPickScanningMode"

    // The keys written here are the same names the map constructor reads. Output from toJson can
    // therefore be passed back through the JSONObject constructor.
    override fun toJson(config: ToJsonConfiguration) = JSONObject().apply {
        // The type tag is written first, ahead of the configuration fields.
        put("_type", "FindAndPickScanningMode")
        // Colors are serialized with toJson() without the config, while nested objects below
        // receive config.
        put("scanningCompletedColor", scanningCompletedColor.toJson())
        put("scanningPartiallyColor", scanningPartiallyColor.toJson())
        put("scanningNotScannedColor", scanningNotScannedColor.toJson())
        put("allowPartialScan", allowPartialScan)
        put("expectedBarcodes", JSONArray().apply {
            // Barcodes are written in list order. An empty list becomes an empty JSON array, not a
            // missing key.
            expectedBarcodes.forEach { put(it.toJson(config)) }
        })
        // Written as an Int. Reading it back through Number.toInt() keeps the value unchanged.
        put("countingRepeatDelay", countingRepeatDelay)
        put("sheet", sheet.toJson(config))
        put("sheetContent", sheetContent.toJson(config))
        put("manualCountEditDialog", manualCountEditDialog.toJson(config))
        put("arOverlay", arOverlay.toJson(config))
        put("partialScannedAlertDialogEnabled", partialScannedAlertDialogEnabled)
        put("partialScannedAlertDialog", partialScannedAlertDialog.toJson(config))
        put("confirmationAlertDialogEnabled", confirmationAlertDialogEnabled)
        put("confirmationAlertDialog", confirmationAlertDialog.toJson(config))
    }
    // 0 means no special objects such as file descriptors are flagged for this parcelable.
    override fun describeContents() = 0

    // The field order below is the wire format, and Creator.createFromParcel reads the fields back
    // in exactly this order. Moving, adding or removing one write without the matching read shifts
    // every later field.
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        // The colors go through writeParcelable, and the reader applies !! to the result. A null
        // written here would fail with a NullPointerException when the parcel is read.
        writeParcelable(this@FindAndPickScanningMode.scanningCompletedColor, flags)
        writeParcelable(this@FindAndPickScanningMode.scanningPartiallyColor, flags)
        writeParcelable(this@FindAndPickScanningMode.scanningNotScannedColor, flags)
        // Booleans travel as an Int, 1 for true and 0 for false. The reader treats any nonzero
        // value as true.
        writeInt((if (this@FindAndPickScanningMode.allowPartialScan) 1 else 0))
        // The size is written before the items so the reader knows how many to read. An empty list
        // writes just 0 and no items.
        writeInt((expectedBarcodes.size))
        expectedBarcodes.forEach { it.writeToParcel(this, flags) }
        writeInt((countingRepeatDelay))
        // Written with writeToParcel directly, so no class name or null marker goes into the
        // parcel. The reader must call Sheet.CREATOR rather than readParcelable. The same holds
        // for the next three nested objects.
        this@FindAndPickScanningMode.sheet.writeToParcel(this, flags)
        this@FindAndPickScanningMode.sheetContent.writeToParcel(this, flags)
        this@FindAndPickScanningMode.manualCountEditDialog.writeToParcel(this, flags)
        this@FindAndPickScanningMode.arOverlay.writeToParcel(this, flags)
        // This flag is written just before its dialog. The reader reads the flag and the dialog as
        // a pair on one line.
        writeInt((if (this@FindAndPickScanningMode.partialScannedAlertDialogEnabled) 1 else 0))
        // writeParcelable stores the class name before the data, so it pairs with readParcelable
        // in the Creator. Switching this to a direct writeToParcel call would break that pairing.
        writeParcelable(this@FindAndPickScanningMode.partialScannedAlertDialog, flags)
        writeInt((if (this@FindAndPickScanningMode.confirmationAlertDialogEnabled) 1 else 0))
        writeParcelable(this@FindAndPickScanningMode.confirmationAlertDialog, flags)
    }

    class Creator : Parcelable.Creator<FindAndPickScanningMode> {
        /**
         * Arguments are positional and follow the write order in writeToParcel: three colors, the
         * partial flag, the barcode count and items, the delay, four nested objects, then two flag
         * and dialog pairs.
         */
        override fun createFromParcel(source: Parcel): FindAndPickScanningMode = FindAndPickScanningMode(
            source.readParcelable<GalleroColor>(FindAndPickScanningMode::class.java.classLoader)!!,
            source.readParcelable<GalleroColor>(FindAndPickScanningMode::class.java.classLoader)!!,
            source.readParcelable<GalleroColor>(FindAndPickScanningMode::class.java.classLoader)!!,
            source.readInt() != 0,
            mutableListOf<ExpectedBarcode>().apply {
                // The count is read first and fixes how many ExpectedBarcode records follow. For
                // example, a stored 3 reads three records and then moves on to
                // countingRepeatDelay.
                repeat(source.readInt()) {
                    // The items are read back in the same order they were written, so the list
                    // order survives the round trip.
                    this.add(ExpectedBarcode.CREATOR.createFromParcel(source))
                }
            },
            source.readInt(),
            Sheet.CREATOR.createFromParcel(source),
            SheetContent.CREATOR.createFromParcel(source),
            ManualCountEditDialog.CREATOR.createFromParcel(source),
            ArOverlayFindAndPickConfiguration.CREATOR.createFromParcel(source),
            source.readInt() != 0, source.readParcelable<GalleroAlertDialog>(FindAndPickScanningMode::class.java.classLoader)!!,
            source.readInt() != 0, source.readParcelable<GalleroAlertDialog>(FindAndPickScanningMode::class.java.classLoader)!!,
        )

        /**
         * Array slots start as null and are filled in by the caller.
         */
        override fun newArray(size: Int): Array<FindAndPickScanningMode?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FindAndPickScanningMode> = Creator()

        /**
         * Creates a new instance of [FindAndPickScanningMode] with default values.
         */
        @DefaultFactory
        @JvmStatic
        fun default() = FindAndPickScanningMode()
    }
}
