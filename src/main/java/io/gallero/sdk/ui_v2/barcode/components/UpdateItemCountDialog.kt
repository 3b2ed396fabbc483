/*
 * Renders a dialog body where the user types a new item count and then confirms or cancels it. The
 * typed text lives in a remembered TextFieldValue, seeded from dialogState.count. Each edit is
 * checked against inputRegex and dialogState.maxCount to set an error flag, and that flag disables
 * the update button. The keyboard Done action and the update button repeat the same check before
 * passing the parsed Int to onUpdateClick, so a value outside the range never reaches the caller.
 * The title, info text and clear button appear only when their config entries are visible, and a
 * preview hosts the dialog on a rounded sheet.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.barcode.common.model.ManualEditDialogData
import io.gallero.sdk.ui_v2.barcode.configuration.ManualCountEditDialog
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue
import kotlinx.coroutines.delay

/**
 * Accepts one to six digits with no leading zero, so "0", "007" and an empty string all fail. The
 * largest match is 999999, which fits in an Int, so toInt() on a matching string cannot throw.
 */
private val inputRegex = """^[1-9][0-9]{0,5}${'$'}""".toRegex()

@Composable
fun UpdateItemCountDialog(
    config: ManualCountEditDialog,
    dialogState: ManualEditDialogData,
    onCancelClick: () -> Unit,
    onUpdateClick: (Int) -> Unit,
) {
    val focusRequester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Focus is requested first, which triggers the select-all below. The soft keyboard is shown
    // 100 ms later, so the show runs after the focus request.
    LaunchedEffect(focusRequester) {
        focusRequester.requestFocus()
        delay(100)
        keyboard?.show()
    }
    // remember has no key here, so the text survives recomposition but is not reseeded if
    // dialogState.count changes while this composable stays in the composition.
    var inputState by remember {
        mutableStateOf(TextFieldValue(dialogState.count.toString()))
    }
    // Drives both the field's error outline and the update button's enabled state. It is
    // recomputed on each edit and set directly when the text is cleared.
    var isError by remember { mutableStateOf(false) }
    // Resolved once per composition and reused for the focused border, the slightly faded
    // unfocused border and the separator line below the field.
    val dividerColor = config.dividerColor.colorOrPalette()
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The spacer sits inside the visibility check, so a hidden title leaves no gap above
            // the info text or the field.
            if (config.title.visible) {
                Text(
                    text = config.title.textValue,
                    color = config.title.color.colorOrPalette(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = LocalGalleroTheme.current.typography.title.withShadow(config.title),
                )
                Spacer(modifier = Modifier.height(6.dp))
            }
            if (config.info.visible) {
                Text(
                    text = config.info.textValue,
                    color = config.info.color.colorOrPalette(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = LocalGalleroTheme.current.typography.body.withShadow(config.info),
                )
                Spacer(modifier = Modifier.height(6.dp))
            }
            OutlinedTextField(
                value = inputState,
                onValueChange = {
                    isError = if (it.text.matches(inputRegex)) {
                        if (it.text.isNotBlank()) {
                            val count = it.text.toInt()
                            count < 0 || count > dialogState.maxCount
                        } else {
                            false
                        }
                    } else {
                        true
                    }
                    inputState = it
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .focusRequester(focusRequester)
                    .onFocusChanged {
                        // Selecting the whole text on focus means the first digit typed replaces
                        // the seeded count instead of being appended to it.
                        if (it.isFocused) {
                            inputState = inputState.copy(
                                selection = TextRange(0, inputState.text.length)
                            )
                        }
                    },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(onDone = {
                    if (inputState.text.matches(inputRegex) && inputState.text.isNotBlank()) {
                        val count = inputState.text.toInt()
                        if (count in 0..dialogState.maxCount) {
                            onUpdateClick(inputState.text.toInt())
                        }
                    }
                }),
                singleLine = true,
                maxLines = 1,
                trailingIcon = {
                    if (inputState.text.isNotEmpty() && config.clearTextButton.visible) {
                        // The box fills the height of the trailing slot, so the full height beside
                        // the text is tappable, not just the icon.
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .clickable {
                                    // The error flag is set here directly because this assignment
                                    // does not pass through onValueChange. An empty string would
                                    // fail the regex in any case.
                                    isError = true
                                    inputState = TextFieldValue("") //set empty input
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                imageVector = Icons.Default.Clear,
                                contentDescription = null,
                                tint = config.clearTextButton.color.colorOrPalette(),
                            )
                        }
                    }
                },
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    textColor = config.title.color.colorOrPalette(),
                    focusedBorderColor = dividerColor,
                    unfocusedBorderColor = dividerColor.copy(alpha = dividerColor.alpha * 0.9f),
                ),
                isError = isError,
            )
        }
        // A 1 dp line in the divider color separates the input area from the button row.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(color = dividerColor)
        )
        Column(
            modifier = Modifier.padding(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Both buttons use weight(1f), so the row splits evenly on either side of the 8 dp
                // gap.
                GalleroButton(
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp),
                    config = config.cancelButton,
                    onClick = onCancelClick,
                )
                Spacer(modifier = Modifier.width(8.dp))
                // enabled follows isError, but the click handler still re-checks the current text
                // before calling onUpdateClick.
                GalleroButton(
                    modifier = Modifier
                        .height(48.dp)
                        .weight(1f),
                    config = config.updateButton,
                    enabled = !isError,
                    onClick = {
                        if (inputState.text.matches(inputRegex) && inputState.text.isNotBlank()) {
                            val count = inputState.text.toInt()
                            if (count in 0..dialogState.maxCount) {
                                onUpdateClick(inputState.text.toInt())
                            }
                        }
                    },
                )
            }
        }
    }
}

@Preview(heightDp = 400, widthDp = 360)
@Composable
fun UpdateItemCountDialogPreview() {
    // Takes the manual count edit dialog config from a freshly built MultipleScanningMode, so the
    // preview shows its default texts and colors.
    val manualCountEditDialogConfig = MultipleScanningMode().manualCountEditDialog
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .padding(16.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(manualCountEditDialogConfig.sheetColor.colorOrPalette()),
        ) {
            // With count 7 and maxCount 9, the field opens with "7" selected. Typing "10" would
            // then flag an error and disable the update button.
            UpdateItemCountDialog(
                config = manualCountEditDialogConfig,
                dialogState = ManualEditDialogData(
                    uuid = "",
                    count = 7,
                    maxCount = 9,
                ),
                onCancelClick = {},
                onUpdateClick = {},
            )
        }
    }
}
