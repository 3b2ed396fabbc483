/*
 * Shows a screen where the user changes the order of document pages by dragging thumbnails in an
 * adaptive grid. ReorderScreenView builds a top bar whose confirm action calls the view model's
 * onSave, collects the view model's pages and hands them down through ReorderPagesScreen to
 * DraggablePagesGrid. The grid's reorderable state reports each move as a from/to index pair to
 * movePage, and a new pages list then recomposes the grid in the new order. While a drag is
 * active, a second copy of the dragged page is drawn above the grid and follows the finger.
 * PageReorderPreview draws both the grid cells and that floating copy.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package io.gallero.sdk.ui_v2.document.screen.reorder

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.ImageUriModel
import io.gallero.sdk.ui_v2.common.utils.galleroImageFetcherFactory
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.components.DraggableItem
import io.gallero.sdk.ui_v2.document.components.reorderableVerticalGrid
import io.gallero.sdk.ui_v2.document.components.rememberLazyVerticalGridReorderableState
import io.gallero.sdk.ui_v2.document.configuration.TopBar
import io.gallero.sdk.ui_v2.document.configuration.ReorderPagesScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.GalleroLocalTopBar
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview

/**
 * Used both as the adaptive column minimum and as the lower width bound of each preview, so a grid
 * 400dp wide gets floor(400 / 150) = 2 columns.
 */
private val minPreviewSize = 150.dp
private val maxPreviewSize = 250.dp
/**
 * Half-transparent tint drawn behind a preview only while isDragged is true; other previews get a
 * transparent background.
 */
private val draggedBackgroundColor = Color.Black.copy(alpha = 0.5f)

/**
 * Lays out the pages in a reorderable lazy grid and overlays the dragged page, keeping both in
 * step through one shared reorderable state.
 */
@Composable
private fun DraggablePagesGrid(
    modifier: Modifier = Modifier,
    onPageOrderChanged: (Int, Int) -> Unit,
    paddings: PaddingValues,
    config: StyledText,
    pages: List<PageItem>,
) {
    val paddingValues = paddings

    Box(modifier = modifier) {
        // This one state instance is passed to the grid modifier, the grid's scroll state, each
        // DraggableItem and the overlay, so all of them agree on which item is dragged and where
        // it is.
        val reorderableGridState = rememberLazyVerticalGridReorderableState(onPageOrderChanged = onPageOrderChanged)

        Box(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize(),
        ) {
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minPreviewSize),
                modifier = Modifier
                    .fillMaxSize()
                    .reorderableVerticalGrid(Unit, reorderableGridState),
                state = reorderableGridState.gridState,
                contentPadding = getSaveAreaPadding(includeTop = false),
            ) {
                // Items are addressed by position, so once movePage yields a reordered list, each
                // index shows the page now at that position.
                items(pages.size) { index ->
                    val page = pages[index]
                    // The index passed back by DraggableItem is used for the page number, so the
                    // label shows the page's current position.
                    DraggableItem(reorderableGridState, index, Modifier) { isDragged, itemIndex ->
                        PageReorderPreview(
                            config = config,
                            page = page,
                            index = itemIndex,
                            isDragged = isDragged
                        )
                    }
                }
            }

            //draw floating page preview on top of the grid if any
            val draggedItemInfo = reorderableGridState.draggedItem.value

            // The overlay exists only while draggedItem is non-null; info.index must lie within
            // the current pages list, or the lookup throws.
            draggedItemInfo?.let { info ->
                val page = pages[info.index]
                val density = LocalDensity.current
                // Converts the measured pixel size of the grid cell to dp, so the floating copy
                // matches the cell it was lifted from.
                val width = with(density) { info.size.width.toDp() }
                val height = with(density) { info.size.height.toDp() }
                // Remembered without a key, so the start position is fixed for the whole drag.
                // When the drag ends, this block leaves composition, and the next drag remembers a
                // new start.
                val offset = remember { info.offset }
                PageReorderPreview(
                    modifier = Modifier
                        .zIndex(1.2F)
                        .size(width = width, height = height)
                        .offset {
                            IntOffset(
                                x = offset.x + reorderableGridState.animatedOffsetX.value.toInt(),
                                y = offset.y + reorderableGridState.animatedOffsetY.value.toInt()
                            )
                        },
                    config = config,
                    page = page,
                    index = info.index,
                    isDragged = true,
                )
            }
        }
    }
}

/**
 * Maps the guidance configuration's visibility, background and title onto a full-width hint with a
 * rectangular shape and a height of at least 40dp.
 */
@Composable
private fun GuidanceBar(modifier: Modifier = Modifier, config: UserGuidanceConfiguration) {
    GalleroCameraHint(
        modifier = modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 40.dp),
        visible = config.visible,
        background = config.background,
        text = config.title,
        false,
        RectangleShape,
    )
}

/**
 * Draws one page thumbnail at a 0.75 width-to-height ratio, so a cell 160dp wide is about 213dp
 * tall. Semantics merges the children and announces the 1-based position: index 2 is read as "3".
 * Clip comes before background so the drag tint follows the rounded shape. The 24dp padding sits
 * inside the tint, so the tint frames the thumbnail.
 */
@Composable
private fun PageReorderPreview(
    modifier: Modifier = Modifier,
    config: StyledText,
    page: PageItem,
    index: Int,
    isDragged: Boolean,
) {
    Box(
        modifier = modifier
            .semantics(mergeDescendants = true) { contentDescription = (index + 1).toString() }
            .aspectRatio(0.75f)
            .clip(MaterialTheme.shapes.medium)
            .background((if (isDragged) draggedBackgroundColor else Color.Transparent))
            .padding(all = 24.dp)
            .sizeIn(
                minWidth = minPreviewSize,
                maxWidth = maxPreviewSize
            ),
        contentAlignment = Alignment.Center
    ) {

        // The image takes weight 1f, so it fills whatever height is left after the optional label
        // and spacers. ContentScale.Fit keeps the whole page visible. The page URI is wrapped in
        // ImageUriModel, and the request is given a fetcher factory registered for that model
        // class.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            //asynchronous image load
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(ImageUriModel(page.uri))
                    .fetcherFactory(galleroImageFetcherFactory(), ImageUriModel::class.java)
                    .build(),
                contentDescription = "",
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentScale = ContentScale.Fit,
            )

            // The label is drawn only when enabled. textValue is used as a format string with one
            // integer argument, so "Page %d" at index 2 gives "Page 3".
            if (config.visible) {
                Spacer(Modifier.height(6.dp))
                Box {
                    //page number
                    val text = config.textValue.format(index + 1)
                    Text(
                        text = text,
                        color = config.color.colorOrPalette(),
                        style = MaterialTheme.typography.body1.withShadow(config.useShadow)
                    )
                }
            }
            // This bottom gap is always present, whether or not the label is shown.
            Spacer(Modifier.height(3.dp))
        }
    }
}

/**
 * Stacks the guidance bar above the grid and gives the grid all remaining height through weight.
 * The grid gets zero padding because outer padding is applied by the caller.
 */
@Composable
private fun ReorderPagesScreen(
    modifier: Modifier = Modifier,
    config: ReorderPagesScreenConfiguration,
    pages: List<PageItem>,
    onPageOrderChanged: (Int, Int) -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(config.backgroundColor.colorOrPalette()),
        verticalArrangement = Arrangement.Top,
    ) {
        GuidanceBar(Modifier, config.guidance)

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        ) {
            DraggablePagesGrid(
                modifier = Modifier.fillMaxSize(),
                onPageOrderChanged = onPageOrderChanged,
                paddings = PaddingValues(0.dp),
                config = config.pageTextStyle,
                pages = pages,
            )
        }
    }
}

/**
 * Public entry point that connects the view model to the screen. The back action is forwarded to
 * the top bar, and saving and reordering are routed to the view model.
 */
@Composable
fun ReorderScreenView(
    modifier: Modifier = Modifier,
    viewModel: ReorderViewModel,
    paddingValues: PaddingValues,
    onBackClicked: () -> Unit = {},
) {
    // Remembered without keys, so the top bar object is built once. Title, cancel button and
    // actions are lambdas that read viewModel.config each time they run, but color is taken from
    // the view model only when the top bar is built.
    val topBar = remember {
        GalleroLocalTopBar(
            title = { viewModel.config.topBarTitle },
            cancelButton = { viewModel.config.topBarBackButton },
            color = viewModel.topBarBackground,
            actions = {
                if (viewModel.config.topBarConfirmButton.visible) {
                    // Read once per run of actions and applied to whichever confirm variant is
                    // shown, so both variants expose the same spoken label and button role.
                    val accessibilityDescription = viewModel.config.topBarConfirmButton.accessibilityDescription.textValue
                    // Chooses between a check-mark icon button and a fully styled text button,
                    // based on the confirm button's foreground configuration.
                    if (viewModel.config.topBarConfirmButton.foreground.iconVisible) {
                        // Provides full content alpha to the icon button's content.
                        CompositionLocalProvider(LocalContentAlpha provides 1.0f) {
                            // Both confirm variants call viewModel::onSave; the screen does no
                            // saving itself.
                            IconButton(onClick = viewModel::onSave,
                                modifier = Modifier.semantics {
                                    this.contentDescription = accessibilityDescription
                                    this.role = Role.Button
                                }) {
                                // The icon has an empty description, so only the enclosing
                                // button's semantics are announced.
                                Icon(
                                    Icons.Filled.Check,
                                    contentDescription = "",
                                    tint = viewModel.config.topBarConfirmButton.foreground.color.colorOrPalette()
                                )
                            }
                        }
                    } else {
                        // The text button uses the theme's button typography, while its other
                        // styling comes from the confirm button configuration.
                        GalleroButton(
                            modifier = Modifier
                            .semantics {
                                this.contentDescription = accessibilityDescription
                                this.role = Role.Button
                            },
                            config = viewModel.config.topBarConfirmButton,
                            onClick = viewModel::onSave,
                            textStyle = LocalGalleroTheme.current.typography.button,
                        )
                    }
                }
            }
        )
    }

    // The screen background and the page area below both use the configured background colour.
    Column(
        modifier = modifier
            .background(viewModel.config.backgroundColor.colorOrPalette()),
        verticalArrangement = Arrangement.Top,
    ) {
        // The top bar stays outside paddingValues; only the page area below it is padded.
        TopBar(config = topBar, goBack = onBackClicked)

        // Collected as state, so every new pages list from the view model recomposes the grid in
        // the new order.
        val pages by viewModel.pages.collectAsState()
        ReorderPagesScreen(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(paddingValues),
            config = viewModel.config,
            pages = pages,
            onPageOrderChanged = viewModel::movePage,
        )
    }
}

/**
 * Previews the full page area with a default configuration, five pages sharing one sample image,
 * and a reorder callback that does nothing.
 */
@Preview
@Composable
private fun ReorderScreenViewPreview() {
    val sampleUri =
        Uri.parse("https://blog-imprimerie-en-ligne.com/wp-content/uploads/2015/02/format-a4-a5-a6-dl-a3-a2-a1-a0.png")
    GalleroDocumentPreview {
        val configuration = ReorderPagesScreenConfiguration()
        ReorderPagesScreen(
            modifier = Modifier,
            config = configuration,
            pages = listOf(
                PageItem(id = "0", uri = sampleUri),
                PageItem(id = "1", uri = sampleUri),
                PageItem(id = "2", uri = sampleUri),
                PageItem(id = "3", uri = sampleUri),
                PageItem(id = "4", uri = sampleUri),
            ),
            onPageOrderChanged = { _, _ -> }
        )
    }
}

/**
 * Previews a single thumbnail with a "Page %d" label at index 0, which formats to "Page 1".
 */
@Preview(showBackground = true)
@Composable
private fun PageReorderPreviewPreview() {
    val sampleUri =
        Uri.parse("https://blog-imprimerie-en-ligne.com/wp-content/uploads/2015/02/format-a4-a5-a6-dl-a3-a2-a1-a0.png")
    GalleroDocumentPreview {
        PageReorderPreview(
            modifier = Modifier,
            config = StyledText(
                visible = true,
                text = "Page %d",
                color = GalleroColor(Color.Transparent),
            ),
            page = PageItem(id = "1", uri = sampleUri),
            index = 0,
            isDragged = false
        )
    }
}
