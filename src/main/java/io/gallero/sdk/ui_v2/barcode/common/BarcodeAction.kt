/*
 * Models the closed set of barcode list operations as a sealed hierarchy, so a when over
 * BarcodeAction can be exhaustive. Most cases address an entry by uuid, and five of them also
 * implement ActionBarAction, so they fit wherever that type is accepted.
 */
package io.gallero.sdk.ui_v2.barcode.common

import android.graphics.Bitmap
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.ExpectedBarcode
import io.gallero.sdk.ui_v2.common.viewmodel.ActionBarAction

sealed class BarcodeAction {
    /**
     * Carries the whole item, a count and a timestamp flag, not a uuid.
     */
    class AddBarcode(val barcodeItem: BarcodeItem, val count: Int, val withTimeStamp: Boolean) :
        BarcodeAction()

    class DeleteBarcode(val uuid: String) : BarcodeAction()

    class CounterUp(val uuid: String) : BarcodeAction(), ActionBarAction

    class CounterDown(val uuid: String) : BarcodeAction(), ActionBarAction

    class UpdateTimestamp(val uuid: String) : BarcodeAction(), ActionBarAction

    class SetCount(val uuid: String, val count: Int) : BarcodeAction(), ActionBarAction

    class UpdateImage(val uuid: String, val image: Bitmap) : BarcodeAction(), ActionBarAction

    /**
     * Singleton, since clearing everything carries no data.
     */
    object ClearAll : BarcodeAction()

    class RegisterExpectedBarcode(val barcodeItem: ExpectedBarcode) : BarcodeAction()

    class UpdateFormattedData(val uuid: String, val data: BarcodeFormattedData) : BarcodeAction()
}
