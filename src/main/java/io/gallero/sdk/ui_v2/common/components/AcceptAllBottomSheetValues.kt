/*
 * A function object that returns true for every BottomSheetValue, so no value is rejected.
 */
@file:OptIn(androidx.compose.material.ExperimentalMaterialApi::class)

package io.gallero.sdk.ui_v2.common.components

internal object AcceptAllBottomSheetValues : (BottomSheetValue) -> Boolean {
    override fun invoke(value: BottomSheetValue): Boolean = true
}
