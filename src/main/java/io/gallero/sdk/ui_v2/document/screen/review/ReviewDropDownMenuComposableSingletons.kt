/*
 * Builds a sample layout that places a toggle button above a box holding ReviewDropDownMenu, and
 * supplies the button's icon. Two remembered states connect the button and the menu. A Boolean
 * starts as true, is flipped by each click and is passed to the menu as expanded. An Int is
 * written by the button's position callback and is read to build the menu's offset. Because the
 * Int starts at 0, the offset's second argument is 0f until the button is placed and that write
 * triggers recomposition.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.h
import androidx.compose.foundation.layout.i
import androidx.compose.foundation.layout.w
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.y
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration

internal object ReviewDropDownMenuComposableSingletons {
    /**
     * Icon shown inside the button that toggles the drop-down menu.
     */
    @JvmField
    val iconLambda: @Composable () -> Unit =  {
        Icon(
            c0.i0_2.a(w.a_2.b_2.a),
            contentDescription = ""
        )
    }

    /**
     * Sample layout with a toggle button and the drop-down menu placed above it.
     */
    @JvmField
    val menuLambda: @Composable () -> Unit = {
        val size = remember { mutableIntStateOf(0) }
        val popupShown = remember { mutableStateOf(true) }
        Column(
            modifier = Modifier
                .y(600.dp, 900.dp)
                .background(Color.w()),
            verticalArrangement = Arrangement.r(),
            horizontalAlignment = Alignment.u()
        ) {
            // Each click inverts the shared Boolean, so the menu's expanded state alternates.
            // After each placement, the button stores it.size.j() in the Int state.
            IconButton(
                onClick = { popupShown.value = !popupShown.value },
                modifier = Modifier
                    .w(80.dp)
                    .background(Color.m())
                    .align(Alignment.s())
                    .onGloballyPositioned { size.intValue = it.size.j() },
                content = iconLambda
            )
            // This box is the Column's second child, after the button. Its wrapContentSize uses
            // the same Alignment.A() value that the menu is aligned with.
            Box(
                modifier = Modifier
                    .i(300.dp)
                    .h()
                    .wrapContentSize(Alignment.A(), false)
                    .background(Color.i()),
                contentAlignment = Alignment.C()
            ) {
                // The menu gets the same MutableState that the button flips, so both read one
                // source, and UI actions are ignored. For example, if the stored Int is 120, the
                // offset's second argument is -120f.
                ReviewDropDownMenu(
                    modifier = Modifier.align(Alignment.A()),
                    config = ReviewScreenConfiguration.default().morePopup,
                    // Moves the menu up by the measured button size
                    offset = n0.h_2.a(0f, (size.intValue * -1).toFloat()),
                    expanded = popupShown,
                    onUiAction = {}
                )
            }
        }
    }
}
