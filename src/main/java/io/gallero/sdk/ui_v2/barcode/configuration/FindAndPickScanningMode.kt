/*
 * Holds the settings for a barcode find-and-pick use case: row colors for each scan state, the
 * expected barcodes, a counting delay and several nested UI sections for the sheet, dialogs and AR
 * overlay. An instance comes from defaults, from a map, or from a JSONObject that is first turned
 * into a map; all three paths end in the primary constructor. toJson writes the same keys the map
 * constructor reads, tagged with a _type value, and clone gives a deep copy where nested objects
 * are cloned rather than shared. Parcel support writes fields in a fixed order in writeToParcel
 * and reads them back in exactly that order in Creator, so the two must change together.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import kotlinx.parcelize.parcelableCreator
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

/**
 * Because this is a data class, equals, hashCode and the generated copy cover all fourteen
 * constructor properties, but copy only copies references, which is why clone below rebuilds each
 * nested object. Default argument expressions run again on every call, so each instance built with
 * defaults gets its own nested objects and none are shared between instances. These defaults are
 * repeated in the map constructor's else branches; a change to one must be made in the other, or
 * default() and a map missing that key will disagree.
 */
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
        collapsedVisibleHeight = CollapsedVisibleHeight.SMALL,
        listButton = BadgedButton(
            badgeBackgroundColor = GalleroColor("?sbColorSurface", false),
            badgeForegroundColor = GalleroColor("?sbColorPrimary", false),
            visible = true,
            backgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
            foregroundColor = GalleroColor("?sbColorOnPrimary", false),
            activeBackgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
            activeForegroundColor = GalleroColor("?sbColorOnPrimary", false),
        )
    ),
    /** Sheet content in the scanning screen */
    var sheetContent: SheetContent = SheetContent(
        sheetColor = GalleroColor("?sbColorSurface", false),
        dividerColor = GalleroColor("?sbColorOutline", false),
        manualCountChangeEnabled = true,
        manualCountOutlineColor = GalleroColor("?sbColorOutline", false),
        manualCountChangeColor = GalleroColor("?sbColorPrimary", false),
        title = StyledText(
            true,
            "?findAndPickSheetTitle",
            GalleroColor("?sbColorOnSurface", false),
            false
        ),
        clearAllButton = ButtonConfiguration(
            true,
            text = "?sheetResetButton",
            background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            foreground = ForegroundStyle(false, GalleroColor("?sbColorOnSurface", false), false)
        ),
        barcodeItemTitle = StyledText(text = "BARCODE_TITLE", color = GalleroColor("?sbColorOnSurface", false)),
        barcodeItemSubtitle = StyledText(
            text = "?findAndPickSheetBarcodeItemSubtitle",
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        ),
        barcodeItemImageVisible = true,
        submitButton = ButtonConfiguration(
            true,
            text = "?sheetSubmitButton",
            background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            foreground = ForegroundStyle(false, GalleroColor("?sbColorOnSurface", false), false)
        ),
        startScanningButton = ButtonConfiguration(
            true,
            text = "?sheetStartScanningButton",
            background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
            foreground = ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        placeholderTitle = StyledText(text = "?sheetPlaceholderTitle", color = GalleroColor("?sbColorOnSurface", false)),
        placeholderSubtitle = StyledText(
            text = "?sheetPlaceholderSubtitle",
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        ),
        placeholderIconBackground = GalleroColor("?sbColorOutline", false),
        placeholderIcon = IconStyle(true, color = GalleroColor("?sbColorOnSurface", false)),
        swipeToDelete = SwipeToDelete(false, backgroundColor = GalleroColor("?sbColorNegative", false), iconColor = GalleroColor("?sbColorOnPrimary", false))
    ),
    /** Manual count edit dialog configuration */
    var manualCountEditDialog: ManualCountEditDialog = ManualCountEditDialog(
        sheetColor = GalleroColor("?sbColorSurface", false),
        dividerColor = GalleroColor("?sbColorOutline", false),
        modalOverlayColor = GalleroColor("?sbColorModalOverlay", false),
        title = StyledText(text = "?manualCountEditDialogTitle", color = GalleroColor("?sbColorOnSurface", false)),
        info = StyledText(text = "?manualCountEditDialogInfo", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
        updateButton = ButtonConfiguration(
            true,
            text = "?manualCountEditDialogUpdateButton",
            background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
            foreground = ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        cancelButton = ButtonConfiguration(
            true,
            text = "?manualCountEditDialogCancelButton",
            background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
        ),
        clearTextButton = IconStyle(true, color = GalleroColor("?sbColorOnSurfaceVariant", false))
    ),
    /** AR polygons and dots configuration */
    var arOverlay: ArOverlayFindAndPickConfiguration = ArOverlayFindAndPickConfiguration(
        visible = true,
        automaticSelectionEnabled = true,
        polygon = FindAndPickArOverlayPolygonConfiguration(
            partiallyScanned = PolygonStyle(
                strokeColor = GalleroColor("?sbColorWarning", false),
                fillColor = GalleroColor("#00000000", false),
                strokeWidth = 3.0,
                cornerRadius = 5.0
            ),
            rejected = PolygonStyle(
                strokeColor = GalleroColor("?sbColorSurface", false),
                fillColor = GalleroColor("#00000000", false),
                strokeWidth = 3.0,
                cornerRadius = 5.0
            ),
            completed = PolygonStyle(
                strokeColor = GalleroColor("?sbColorPositive", false),
                fillColor = GalleroColor("#00000000", false),
                strokeWidth = 3.0,
                cornerRadius = 5.0
            )
        ),
        badge = FindAndPickBadgeConfiguration(
            partiallyScanned = BadgeStyle(
                visible = true,
                background = BackgroundStyle(
                    fillColor = GalleroColor("#000000FF", false),
                    strokeColor = GalleroColor("?sbColorWarning", false),
                    strokeWidth = 0.0,
                ),
                foregroundColor = GalleroColor("?sbColorOnSurface", false)
            ),
            rejected = BadgeStyle(
                visible = true,
                background = BackgroundStyle(
                    fillColor = GalleroColor("#000000FF", false),
                    strokeColor = GalleroColor("?sbColorSurface", false),
                    strokeWidth = 0.0,
                ),
                foregroundColor = GalleroColor("?sbColorOnSurface", false)
            ),
            completed = BadgeStyle(
                visible = true,
                background = BackgroundStyle(
                    fillColor = GalleroColor("#000000FF", false),
                    strokeColor = GalleroColor("?sbColorPositive", false),
                    strokeWidth = 0.0,
                ),
                foregroundColor = GalleroColor("?sbColorOnSurface", false)
            )
        )
    ),
    /** Enables/disables the partial scanned alert dialog. */
    var partialScannedAlertDialogEnabled: Boolean = true,
    /** Partial scanned alert dialog */
    var partialScannedAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        title = StyledText(text = "?findAndPickPartialAlertTitle", color = GalleroColor("?sbColorOnSurface", false)),
        subtitle = StyledText(text = "?findAndPickPartialAlertSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
        sheetColor = GalleroColor("?sbColorSurface", false),
        modalOverlayColor = GalleroColor("?sbColorModalOverlay", false),
        dividerColor = GalleroColor("?sbColorOutline", false),
        okButton = ButtonConfiguration(
            true,
            text = "?findAndPickPartialAlertSubmitButton",
            background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
            foreground = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        cancelButton = ButtonConfiguration(
            true,
            text = "?findAndPickPartialAlertCancelButton",
            background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
        ),
    ),
    /** Enables/disables the confirmation alert dialog. */
    var confirmationAlertDialogEnabled: Boolean = false,
    /** Confirmation alert dialog */
    var confirmationAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        title = StyledText(text = "?findAndPickCompleteAlertTitle", color = GalleroColor("?sbColorOnSurface", false)),
        subtitle = StyledText(text = "?findAndPickCompleteAlertSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
        sheetColor = GalleroColor("?sbColorSurface", false),
        modalOverlayColor = GalleroColor("?sbColorModalOverlay", false),
        dividerColor = GalleroColor("?sbColorOutline", false),
        okButton = ButtonConfiguration(
            true,
            text = "?findAndPickCompleteAlertSubmitButton",
            background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
            foreground = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        cancelButton = ButtonConfiguration(
            true,
            text = "?findAndPickCompleteAlertCancelButton",
            background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
        ),
    )
): BarcodeUseCase(), Parcelable {

    /**
     * Creates the configuration from a map; missing keys fall back to the default values.
     */
    constructor(source: Map<String, Any?>) : this(
        scanningCompletedColor = if (source.containsKey("scanningCompletedColor")) {
            // The key's presence, not its value, picks the branch: a key mapped to null reaches
            // this cast and throws, and a non-string value throws a ClassCastException instead of
            // falling back to the default.
            GalleroColor(source["scanningCompletedColor"] as String, false)
        } else {
            // Must stay equal to the primary constructor's default for this property, so that an
            // empty map gives the same result as default().
            GalleroColor("?sbColorPositive", false)
        },
        scanningPartiallyColor = if (source.containsKey("scanningPartiallyColor")) {
            // Same rule as the completed color: the raw string is wrapped with the same second
            // argument the defaults use, so a value from the map and a default are built alike.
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
            // Only a real Boolean is accepted; a string such as "true" or the number 1 fails the
            // cast rather than being converted.
            source["allowPartialScan"] as Boolean
        } else {
            false
        },
        expectedBarcodes = if (source.containsKey("expectedBarcodes")) {
            (source["expectedBarcodes"] as List<Any?>).map {
                // The cast is unchecked because of generic erasure: it only checks that each
                // element is a Map, so a non-map element throws here, while a wrong key type would
                // surface later inside ExpectedBarcode's map constructor. The result keeps the
                // input order.
                ExpectedBarcode(it as Map<String, Any?>)
            }.toMutableList()
        } else {
            // An absent key and an empty input list end the same way: no expected barcodes.
            emptyList()
        },
        countingRepeatDelay = if (source.containsKey("countingRepeatDelay")) {
            (source["countingRepeatDelay"] as Number).toInt()
        } else {
            // Any Number is accepted above and narrowed with toInt, so JSON values parsed as
            // Double or Long still work: 1500.9 becomes 1500, and a Long too large for Int keeps
            // only its low 32 bits. An absent key gives 1000, the same as the primary default.
            1000
        },
        sheet = if (source.containsKey("sheet")) {
            // When the key is present, the whole nested map goes to Sheet's map constructor, which
            // decides how its own missing fields are filled; this level falls back to the full
            // default Sheet only when the key is absent.
            Sheet(source["sheet"] as Map<String, Any?>)
        } else {
            // Mode and visible height are passed by position here, whereas the primary constructor
            // names them; the values must still match that default.
            Sheet(
                SheetMode.COLLAPSED_SHEET,
                CollapsedVisibleHeight.SMALL,
                BadgedButton(
                    badgeBackgroundColor = GalleroColor("?sbColorSurface", false),
                    badgeForegroundColor = GalleroColor("?sbColorPrimary", false),
                    visible = true,
                    backgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
                    foregroundColor = GalleroColor("?sbColorOnPrimary", false),
                    activeBackgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
                    activeForegroundColor = GalleroColor("?sbColorOnPrimary", false)
                )
            )
        },
        sheetContent = if (source.containsKey("sheetContent")) {
            // Same delegation as for the sheet: the nested map is parsed by SheetContent, and a
            // present but non-map value throws a ClassCastException.
            SheetContent(source["sheetContent"] as Map<String, Any?>)
        } else {
            // Field for field the same as the primary default for sheetContent, including the
            // BARCODE_TITLE item title text, which has no leading question mark, unlike the other
            // texts.
            SheetContent(
                sheetColor = GalleroColor("?sbColorSurface", false),
                dividerColor = GalleroColor("?sbColorOutline", false),
                manualCountChangeEnabled = true,
                manualCountOutlineColor = GalleroColor("?sbColorOutline", false),
                manualCountChangeColor = GalleroColor("?sbColorPrimary", false),
                title = StyledText(
                    true,
                    "?findAndPickSheetTitle",
                    GalleroColor("?sbColorOnSurface", false),
                    false
                ),
                clearAllButton = ButtonConfiguration(
                    true,
                    text = "?sheetResetButton",
                    background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
                    foreground = ForegroundStyle(false, GalleroColor("?sbColorOnSurface", false), false)
                ),
                barcodeItemTitle = StyledText(text = "BARCODE_TITLE", color = GalleroColor("?sbColorOnSurface", false)),
                barcodeItemSubtitle = StyledText(
                    text = "?findAndPickSheetBarcodeItemSubtitle",
                    color = GalleroColor("?sbColorOnSurfaceVariant", false)
                ),
                barcodeItemImageVisible = true,
                submitButton = ButtonConfiguration(
                    true,
                    text = "?sheetSubmitButton",
                    background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
                    foreground = ForegroundStyle(false, GalleroColor("?sbColorOnSurface", false), false)
                ),
                startScanningButton = ButtonConfiguration(
                    true,
                    text = "?sheetStartScanningButton",
                    background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
                    foreground = ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false)
                ),
                placeholderTitle = StyledText(text = "?sheetPlaceholderTitle", color = GalleroColor("?sbColorOnSurface", false)),
                placeholderSubtitle = StyledText(
                    text = "?sheetPlaceholderSubtitle",
                    color = GalleroColor("?sbColorOnSurfaceVariant", false)
                ),
                placeholderIconBackground = GalleroColor("?sbColorOutline", false),
                placeholderIcon = IconStyle(true, color = GalleroColor("?sbColorOnSurface", false)),
                swipeToDelete = SwipeToDelete(false, backgroundColor = GalleroColor("?sbColorNegative", false), iconColor = GalleroColor("?sbColorOnPrimary", false))
            )
        },
        manualCountEditDialog = if (source.containsKey("manualCountEditDialog")) {
            // As with the other nested sections, the dialog object is replaced as a whole, either
            // by the parsed map or, if the key is absent, by the default below, which must match
            // the primary constructor's default.
            ManualCountEditDialog(source["manualCountEditDialog"] as Map<String, Any?>)
        } else {
            ManualCountEditDialog(
                sheetColor = GalleroColor("?sbColorSurface", false),
                dividerColor = GalleroColor("?sbColorOutline", false),
                modalOverlayColor = GalleroColor("?sbColorModalOverlay", false),
                title = StyledText(text = "?manualCountEditDialogTitle", color = GalleroColor("?sbColorOnSurface", false)),
                info = StyledText(text = "?manualCountEditDialogInfo", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
                updateButton = ButtonConfiguration(
                    true,
                    text = "?manualCountEditDialogUpdateButton",
                    background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
                    foreground = ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false)
                ),
                cancelButton = ButtonConfiguration(
                    true,
                    text = "?manualCountEditDialogCancelButton",
                    background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
                    foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
                ),
                clearTextButton = IconStyle(true, color = GalleroColor("?sbColorOnSurfaceVariant", false))
            )
        },
        arOverlay = if (source.containsKey("arOverlay")) {
            // Delegates to the AR overlay's map constructor. The default below carries three
            // polygon styles and three badge styles, one per state, so an edit to a state in the
            // primary default has to be repeated here.
            ArOverlayFindAndPickConfiguration(source["arOverlay"] as Map<String, Any?>)
        } else {
            ArOverlayFindAndPickConfiguration(
                visible = true,
                automaticSelectionEnabled = true,
                polygon = FindAndPickArOverlayPolygonConfiguration(
                    partiallyScanned = PolygonStyle(
                        strokeColor = GalleroColor("?sbColorWarning", false),
                        fillColor = GalleroColor("#00000000", false),
                        strokeWidth = 3.0,
                        cornerRadius = 5.0
                    ),
                    rejected = PolygonStyle(
                        strokeColor = GalleroColor("?sbColorSurface", false),
                        fillColor = GalleroColor("#00000000", false),
                        strokeWidth = 3.0,
                        cornerRadius = 5.0
                    ),
                    completed = PolygonStyle(
                        strokeColor = GalleroColor("?sbColorPositive", false),
                        fillColor = GalleroColor("#00000000", false),
                        strokeWidth = 3.0,
                        cornerRadius = 5.0
                    )
                ),
                badge = FindAndPickBadgeConfiguration(
                    partiallyScanned = BadgeStyle(
                        visible = true,
                        background = BackgroundStyle(
                            fillColor = GalleroColor("#000000FF", false),
                            strokeColor = GalleroColor("?sbColorWarning", false),
                            strokeWidth = 0.0,
                        ),
                        foregroundColor = GalleroColor("?sbColorOnSurface", false)
                    ),
                    rejected = BadgeStyle(
                        visible = true,
                        background = BackgroundStyle(
                            fillColor = GalleroColor("#000000FF", false),
                            strokeColor = GalleroColor("?sbColorSurface", false),
                            strokeWidth = 0.0,
                        ),
                        foregroundColor = GalleroColor("?sbColorOnSurface", false)
                    ),
                    completed = BadgeStyle(
                        visible = true,
                        background = BackgroundStyle(
                            fillColor = GalleroColor("#000000FF", false),
                            strokeColor = GalleroColor("?sbColorPositive", false),
                            strokeWidth = 0.0,
                        ),
                        foregroundColor = GalleroColor("?sbColorOnSurface", false)
                    )
                )
            )
        },
        partialScannedAlertDialogEnabled = if (source.containsKey("partialScannedAlertDialogEnabled")) {
            // Same strict Boolean cast as allowPartialScan. The default here is true, unlike the
            // confirmation dialog flag, whose default is false.
            source["partialScannedAlertDialogEnabled"] as Boolean
        } else {
            true
        },
        partialScannedAlertDialog = if (source.containsKey("partialScannedAlertDialog")) {
            // Parsing is delegated to GalleroAlertDialog's map constructor.
            GalleroAlertDialog(source["partialScannedAlertDialog"] as Map<String, Any?>)
        } else {
            // Must match the primary default for this dialog. Its ok button passes true as the
            // first ForegroundStyle argument where the cancel button passes false, and that
            // difference is kept in both places.
            GalleroAlertDialog(
                title = StyledText(text = "?findAndPickPartialAlertTitle", color = GalleroColor("?sbColorOnSurface", false)),
                subtitle = StyledText(text = "?findAndPickPartialAlertSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
                sheetColor = GalleroColor("?sbColorSurface", false),
                modalOverlayColor = GalleroColor("?sbColorModalOverlay", false),
                dividerColor = GalleroColor("?sbColorOutline", false),
                okButton = ButtonConfiguration(
                    true,
                    text = "?findAndPickPartialAlertSubmitButton",
                    background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
                    foreground = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
                ),
                cancelButton = ButtonConfiguration(
                    true,
                    text = "?findAndPickPartialAlertCancelButton",
                    background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
                    foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
                )
            )
        },
        confirmationAlertDialogEnabled = if (source.containsKey("confirmationAlertDialogEnabled")) {
            // Absent means false, so the confirmation dialog stays off unless a map enables it,
            // while its dialog configuration below is still built and carried either way.
            source["confirmationAlertDialogEnabled"] as Boolean
        } else {
            false
        },
        confirmationAlertDialog = if (source.containsKey("confirmationAlertDialog")) {
            // Parsing is delegated to GalleroAlertDialog's map constructor.
            GalleroAlertDialog(source["confirmationAlertDialog"] as Map<String, Any?>)
        } else {
            // Mirror of the primary default for the confirmation dialog; it differs from the
            // partial dialog default only in its text keys.
            GalleroAlertDialog(
                title = StyledText(text = "?findAndPickCompleteAlertTitle", color = GalleroColor("?sbColorOnSurface", false)),
                subtitle = StyledText(text = "?findAndPickCompleteAlertSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
                sheetColor = GalleroColor("?sbColorSurface", false),
                modalOverlayColor = GalleroColor("?sbColorModalOverlay", false),
                dividerColor = GalleroColor("?sbColorOutline", false),
                okButton = ButtonConfiguration(
                    true,
                    text = "?findAndPickCompleteAlertSubmitButton",
                    background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
                    foreground = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
                ),
                cancelButton = ButtonConfiguration(
                    true,
                    text = "?findAndPickCompleteAlertCancelButton",
                    background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
                    foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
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
            // Each expected barcode is cloned into a fresh ArrayList, so adding, removing or
            // editing entries in the copy leaves this instance's list untouched. The colors above
            // are rebuilt from their value, and the Boolean and Int properties need no handling
            // because copy already copies their values.
            expectedBarcodes.forEach { this.add(it.clone()) }
        },
        sheet = sheet.clone(),
        sheetContent = sheetContent.clone(),
        manualCountEditDialog = manualCountEditDialog.clone(),
        arOverlay = arOverlay.clone(),
        partialScannedAlertDialog = partialScannedAlertDialog.clone(),
        confirmationAlertDialog = confirmationAlertDialog.clone(),
    )

    // Fixed type tag, the same string that toJson writes under the _type key.
    override val _type = "FindAndPickScanningMode"

    // Builds a new JSONObject on each call. Nested sections receive the same config, while the
    // three colors are serialized without it. Apart from _type, the keys are exactly the ones the
    // map constructor reads.
    override fun toJson(config: ToJsonConfiguration) = JSONObject().apply {
        // Written first as a type tag; the map constructor does not read this key.
        put("_type", "FindAndPickScanningMode")
        // GalleroColor.toJson takes no config, so the JSON form of these colors does not vary with
        // it.
        put("scanningCompletedColor", scanningCompletedColor.toJson())
        put("scanningPartiallyColor", scanningPartiallyColor.toJson())
        put("scanningNotScannedColor", scanningNotScannedColor.toJson())
        put("allowPartialScan", allowPartialScan)
        // Items are written in list order, each with the shared config; an empty list still
        // produces an empty array rather than leaving the key out.
        put("expectedBarcodes", JSONArray().apply {
            expectedBarcodes.forEach { put(it.toJson(config)) }
        })
        put("countingRepeatDelay", countingRepeatDelay)
        // Each nested section serializes itself, so the key names inside it are decided by that
        // section's own toJson.
        put("sheet", sheet.toJson(config))
        put("sheetContent", sheetContent.toJson(config))
        put("manualCountEditDialog", manualCountEditDialog.toJson(config))
        put("arOverlay", arOverlay.toJson(config))
        put("partialScannedAlertDialogEnabled", partialScannedAlertDialogEnabled)
        put("partialScannedAlertDialog", partialScannedAlertDialog.toJson(config))
        // Both enable flags are written as plain JSON booleans, which is what the Boolean casts in
        // the map constructor expect.
        put("confirmationAlertDialogEnabled", confirmationAlertDialogEnabled)
        put("confirmationAlertDialog", confirmationAlertDialog.toJson(config))
    }
    // Returns 0, declaring that the parcel holds no special objects such as file descriptors.
    override fun describeContents() = 0

    // Writes the fourteen properties in constructor order. Creator.createFromParcel must read them
    // in exactly this order with the same encodings; inserting, removing or reordering a write
    // without the matching read shifts every later value and corrupts or breaks the read.
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        // Colors go through writeParcelable, which also records the class name, so they are read
        // back with readParcelable and a class loader.
        writeParcelable(this@FindAndPickScanningMode.scanningCompletedColor, flags)
        writeParcelable(this@FindAndPickScanningMode.scanningPartiallyColor, flags)
        writeParcelable(this@FindAndPickScanningMode.scanningNotScannedColor, flags)
        // Booleans are stored as Ints, 1 for true and 0 for false; the reader treats any non-zero
        // value as true.
        writeInt((if (this@FindAndPickScanningMode.allowPartialScan) 1 else 0))
        // The count comes first so the reader knows how many items to create: three barcodes are
        // written as 3 followed by three item records, and an empty list as just 0.
        writeInt((expectedBarcodes.size))
        // Items are written with writeToParcel directly, without a class name, so the reader must
        // call the creator itself instead of readParcelable.
        expectedBarcodes.forEach { it.writeToParcel(this, flags) }
        writeInt((countingRepeatDelay))
        // Nested sections are also written directly without a class name, unlike the colors and
        // alert dialogs, and are read back through their creators in the same order.
        this@FindAndPickScanningMode.sheet.writeToParcel(this, flags)
        this@FindAndPickScanningMode.sheetContent.writeToParcel(this, flags)
        this@FindAndPickScanningMode.manualCountEditDialog.writeToParcel(this, flags)
        // After these four sections comes the first enable flag; the reader expects its Int at
        // this point, followed by the partial alert dialog.
        this@FindAndPickScanningMode.arOverlay.writeToParcel(this, flags)
        writeInt((if (this@FindAndPickScanningMode.partialScannedAlertDialogEnabled) 1 else 0))
        // The alert dialogs, like the colors, use writeParcelable and need readParcelable on the
        // reading side.
        writeParcelable(this@FindAndPickScanningMode.partialScannedAlertDialog, flags)
        writeInt((if (this@FindAndPickScanningMode.confirmationAlertDialogEnabled) 1 else 0))
        writeParcelable(this@FindAndPickScanningMode.confirmationAlertDialog, flags)
    }

    // Rebuilds an instance by calling the primary constructor with positional arguments, so the
    // argument order here has to follow both the constructor's parameter order and the write order
    // in writeToParcel.
    class Creator : Parcelable.Creator<FindAndPickScanningMode> {
        /**
         * Each readParcelable result is forced non-null with !!, so a parcel holding null at one
         * of these positions throws instead of yielding a partial object.
         */
        override fun createFromParcel(source: Parcel): FindAndPickScanningMode = FindAndPickScanningMode(
            source.readParcelable<GalleroColor>(FindAndPickScanningMode::class.java.classLoader)!!,
            source.readParcelable<GalleroColor>(FindAndPickScanningMode::class.java.classLoader)!!,
            source.readParcelable<GalleroColor>(FindAndPickScanningMode::class.java.classLoader)!!,
            source.readInt() != 0,
            mutableListOf<ExpectedBarcode>().apply {
                // The stored count drives the loop; a count of 0 gives an empty mutable list.
                repeat(source.readInt()) {
                    // The parcelize helper supplies ExpectedBarcode's creator, which reads one
                    // item record as written by that item's writeToParcel.
                    this.add(parcelableCreator<ExpectedBarcode>().createFromParcel(source))
                }
            },
            source.readInt(),
            parcelableCreator<Sheet>().createFromParcel(source),
            SheetContent.CREATOR.createFromParcel(source),
            ManualCountEditDialog.CREATOR.createFromParcel(source),
            ArOverlayFindAndPickConfiguration.CREATOR.createFromParcel(source),
            source.readInt() != 0, source.readParcelable<GalleroAlertDialog>(FindAndPickScanningMode::class.java.classLoader)!!,
            source.readInt() != 0, source.readParcelable<GalleroAlertDialog>(FindAndPickScanningMode::class.java.classLoader)!!,
        )

        /**
         * Used when an array of this type is needed; every slot starts as null.
         */
        override fun newArray(size: Int): Array<FindAndPickScanningMode?> = arrayOfNulls(size)
    }

    // Android unparcels this class through a static field named CREATOR, and @JvmField exposes the
    // property as that field rather than behind a getter. default() simply calls the primary
    // constructor, so it yields fresh nested objects on every call.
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
