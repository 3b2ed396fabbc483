/*
 * Renders the document review screen. A view-model entry point collects state flows and adds the
 * top bar, back handling, a zoom overlay and a dropdown menu around a stateless layout. That
 * layout shows either one page or a horizontal pager of pages above a bottom bar. Taps, swipes and
 * back presses never change state here; each becomes a ReviewUiAction passed to onUiAction, and
 * the screen redraws from the collected flows. Rotation requests arrive on one shared flow that
 * every composed page collects, and each page keeps its own PageReviewRotationState whose rotation
 * and zoom drive a graphics layer.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.components.sharedZoomImage
import io.gallero.sdk.ui_v2.common.utils.ImageUriModel
import io.gallero.sdk.ui_v2.common.utils.LocalNavControllerProvider
import io.gallero.sdk.ui_v2.common.utils.galleroImageFetcherFactory
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.GalleroLocalTopBar
import io.gallero.sdk.ui_v2.document.configuration.TopBar
import io.gallero.sdk.ui_v2.document.screen.ProgressType
import io.gallero.sdk.ui_v2.document.screen.ScanScreenRoute
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Base size for the pager's side gutters and the page spacing, so the spacing stays tied to the
 * gutter width.
 */
private const val BUTTON_SIZE = 44

private val ButtonSize = BUTTON_SIZE.dp

/**
 * Half the button size, rounded: 44 / 2.0 = 22.0, so pages sit 22.dp apart.
 */
private val PageSpacing: Dp = (BUTTON_SIZE / 2.0).roundToInt().dp

/**
 * Vertical content padding of the pager, applied above and below each page.
 */
private val PagePaddingVertical: Dp = 16.dp

/**
 * Shows one page full size without a pager; it is used only when the list holds exactly one page,
 * so its index is always 0. It keeps its own rotation state and rotates on every rotation event
 * with no current-page check. On entry it reports page 0 once.
 */
@Composable
private fun ReviewOnePageView(
  modifier: Modifier = Modifier,
  config: ReviewScreenConfiguration,
  page: Page,
  imageVisible: Boolean,
  onUiAction: (ReviewUiAction) -> Unit,
  progressType: ProgressType?,
  rotatePage: SharedFlow<Unit>,
  fileIOProcessor: () -> FileIOProcessor
) {
  val localContext = LocalContext.current
  // hack to recompose after navigation back
  var data by remember { mutableStateOf(page.toString()) }
  val scope = rememberCoroutineScope()
  // Remembered without keys, so it keeps the page and FileIOProcessor from first composition for
  // as long as this view stays composed; fileIOProcessor is invoked only here, once.
  val reviewRotationState = remember {
    PageReviewRotationState(scope, 0, page, fileIOProcessor())
  }
  // refresh the page data and rotation params when the route shows up again
  val navListener = remember {
    // Runs on every destination change. Only when the last back stack entry's route contains the
    // camera route's string are the page data reset and the rotation parameters recalculated in
    // this view's scope; entries without a route are skipped.
    NavController.OnDestinationChangedListener { controller, _, _ ->
      val route = controller.currentBackStack.value.last().destination.route
      if (route != null && route.contains(ScanScreenRoute.CameraScreenRoute.toString())) {
        data = page.toString()
        scope.launch { reviewRotationState.calculateImageRotationParams() }
      }
    }
  }
  // Runs once per entry into composition, since a single page always sits at index 0.
  LaunchedEffect(Unit) {
    onUiAction(ReviewUiAction.PageChanged(0))
  }
  val navController = LocalNavControllerProvider.current
  // The listener is added for the controller provided through LocalNavControllerProvider and
  // removed in the DisposableEffect below when this view leaves composition, so it does not
  // outlive the view.
  LaunchedEffect(navController) {
    navController.addOnDestinationChangedListener(navListener)
  }
  DisposableEffect(Unit) {
    onDispose {
      navController.removeOnDestinationChangedListener(navListener)
    }
  }
  LaunchedEffect(Unit) {
    // The collector runs in this effect's scope and stops when the view leaves composition; every
    // emission rotates this one page.
    rotatePage.onEach {
      reviewRotationState.rotate()
    }.launchIn(this)
  }
  Box(
    modifier = modifier
      .fillMaxSize()
      .background(config.backgroundColor.colorOrPalette()),
  ) {
    // Both Coil caches are disabled, so each built request loads the image through
    // galleroImageFetcherFactory instead of reusing a cached bitmap for the same uri.
    AsyncImage(
      model = ImageRequest.Builder(localContext)
        .data(ImageUriModel(page.imageUri))
        .memoryCachePolicy(CachePolicy.DISABLED)
        .diskCachePolicy(CachePolicy.DISABLED)
        .fetcherFactory<ImageUriModel>(galleroImageFetcherFactory())
        .build(),
      contentDescription = "",
      modifier = Modifier
        .fillMaxSize()
        .pointerInput(Unit) {
          // A double tap sends the same action as the zoom button.
          detectTapGestures(onDoubleTap = { onUiAction(ReviewUiAction.ZoomButtonClicked) })
        }
        .graphicsLayer {
          // Rotation and zoom are read inside the layer block, so their changes redraw the layer
          // without recomposing the image. Alpha 0 below hides the image but keeps its layout, so
          // onGloballyPositioned still reports coordinates.
          rotationZ = reviewRotationState.rotation.value
          scaleX = reviewRotationState.zoom.value
          scaleY = reviewRotationState.zoom.value
        }
        .alpha(if (imageVisible) 1f else 0f)
        .padding(horizontal = 16.dp, vertical = 24.dp)
        .sharedZoomImage(page.uuid)
        .onGloballyPositioned { layoutCoordinates ->
          scope.launch { reviewRotationState.prepareImageRotationParams(layoutCoordinates) }
        },
      contentScale = ContentScale.Fit,
    )
    // The zoom button is drawn only when configured visible, and it is disabled whenever
    // progressType is non-null.
    if (config.zoomButton.visible) {
      ZoomButton(
        modifier = Modifier
          .padding(16.dp)
          .size(48.dp)
          .align(Alignment.BottomEnd),
        config = config.zoomButton,
        onZoom = { onUiAction(ReviewUiAction.ZoomButtonClicked) },
        isEnabled = progressType == null,
      )
    }
  }
}

/**
 * One slot of the pager, composed per index; it draws nothing when the index is past the end of
 * the list. Each page owns a PageReviewRotationState built for its index and listens for
 * navigation like the one-page view. It also shrinks as it scrolls away from the center. The pager
 * keys pages by uuid, so this state follows the page rather than the slot.
 */
@Composable
private fun ReviewPagerPage(
  modifier: Modifier,
  pagerIndex: Int,
  pages: List<Page>,
  pagerState: PagerState,
  rotatePage: SharedFlow<Unit>,
  onUiAction: (ReviewUiAction) -> Unit,
  fileIOProcessor: () -> FileIOProcessor
) {
  // each page is a separate view to be able to rotate each image independently
  val page = pages.getOrNull(pagerIndex) ?: return
  // hack to recompose after navigation back
  var data by remember { mutableStateOf(page.toString()) }
  val scope = rememberCoroutineScope()
  // Remembered without keys, so pageIndex stays the index seen at first composition even if
  // pagerIndex later changes.
  val reviewRotationState = remember {
    PageReviewRotationState(scope, pagerIndex, page, fileIOProcessor())
  }
  // refresh the page data and rotation params when the route shows up again
  val navListener = remember {
    // Same rule as the one-page view: only a route containing the camera route's string reloads
    // the data and rotation parameters.
    NavController.OnDestinationChangedListener { controller, _, _ ->
      val route = controller.currentBackStack.value.last().destination.route
      if (route != null && route.contains(ScanScreenRoute.CameraScreenRoute.toString())) {
        data = page.toString()
        scope.launch { reviewRotationState.calculateImageRotationParams() }
      }
    }
  }
  // Added once per controller and removed when this page leaves the pager's composition, so pages
  // dropped from the pager stop listening.
  val navController = LocalNavControllerProvider.current
  LaunchedEffect(navController) {
    navController.addOnDestinationChangedListener(navListener)
  }
  DisposableEffect(Unit) {
    onDispose {
      navController.removeOnDestinationChangedListener(navListener)
    }
  }
  // The collector below is launched only once; rememberUpdatedState lets it compare against the
  // latest pagerIndex instead of the value captured at launch.
  val currentPagerIndex by rememberUpdatedState(pagerIndex)
  LaunchedEffect(Unit) {
    rotatePage.onEach {
      // Every composed page receives each rotation event, but only the page the pager currently
      // shows rotates. For example, with currentPage 1, pages 0 and 2 ignore the event.
      if (pagerState.currentPage == currentPagerIndex) {
        reviewRotationState.rotate(reviewRotationState.pageIndex)
      }
    }.launchIn(this)
  }
  Box(
    modifier = modifier.graphicsLayer {
      // scale pages down while they are scrolled away from the center
      val scale = lerp(
        0.85f,
        1f,
        1f - abs(pagerState.currentPage - pagerIndex + pagerState.currentPageOffsetFraction).coerceIn(0f, 1f),
      )
      // The distance is currentPage - pagerIndex + offset, clamped to 0..1 and mapped onto
      // 0.85..1. With currentPage 2 and offset 0.3, page 2 has distance 0.3 and scale 0.85 + 0.15
      // × 0.7 = 0.955. Page 3 has |−0.7| = 0.7 and scale 0.895. A settled centered page has scale
      // 1.
      scaleX = scale
      scaleY = scale
    },
    contentAlignment = Alignment.Center,
  ) {
    // Same uncached request as in the one-page view, with the page's own rotation state driving
    // the layer.
    AsyncImage(
      model = ImageRequest.Builder(LocalContext.current)
        .data(ImageUriModel(page.imageUri))
        .memoryCachePolicy(CachePolicy.DISABLED)
        .diskCachePolicy(CachePolicy.DISABLED)
        .fetcherFactory<ImageUriModel>(galleroImageFetcherFactory())
        .build(),
      contentDescription = "",
      modifier = Modifier
        .fillMaxSize()
        .sharedZoomImage(page.uuid)
        .pointerInput(Unit) {
          detectTapGestures(onDoubleTap = { onUiAction(ReviewUiAction.ZoomButtonClicked) })
        }
        .graphicsLayer {
          // This inner layer's rotation and zoom apply on top of the scroll scale set by the outer
          // Box.
          rotationZ = reviewRotationState.rotation.value
          scaleX = reviewRotationState.zoom.value
          scaleY = reviewRotationState.zoom.value
        }
        .onGloballyPositioned { layoutCoordinates ->
          scope.launch { reviewRotationState.prepareImageRotationParams(layoutCoordinates) }
        },
      contentScale = ContentScale.Fit,
    )
  }
}

/**
 * Pager layout for zero or several pages: a HorizontalPager with previous and next buttons at its
 * sides, and a zoom button and page counter below. The pager and currentPageIndex are kept in step
 * both ways. Pager moves are reported as PageChanged, and a new currentPageIndex scrolls the pager
 * with an animation.
 */
@Composable
private fun ReviewPagesView(
  modifier: Modifier = Modifier,
  config: ReviewScreenConfiguration,
  pages: List<Page>,
  pagerVisible: Boolean,
  currentPageIndex: Int,
  onUiAction: (ReviewUiAction) -> Unit,
  fileIOProcessor: () -> FileIOProcessor,
  progressType: ProgressType?,
  rotatePage: SharedFlow<Unit>,
) {
  // Starts at the given index; pageCount is a lambda, so pages.size is read whenever the pager
  // asks for it.
  val pagerState = rememberPagerState(initialPage = currentPageIndex, pageCount = { pages.size })
  // Keyed on the pager's current page, so the initial page and every later change of it are
  // reported.
  LaunchedEffect(pagerState.currentPage) {
    onUiAction(ReviewUiAction.PageChanged(pagerState.currentPage))
  }
  LaunchedEffect(currentPageIndex) {
    // Skips the animation when the pager already shows the requested page.
    if (pagerState.currentPage != currentPageIndex) {
      pagerState.animateScrollToPage(currentPageIndex)
    }
  }
  Column(
    modifier = modifier,
  ) {
    Box(
      modifier = Modifier
        .fillMaxWidth()
        .weight(1f)
        .padding(top = 20.dp, bottom = 20.dp),
    ) {
      // Horizontal padding of ButtonSize leaves a 44.dp gutter on each side for the page buttons.
      // Swipes are blocked while progressType is non-null. Alpha 0 hides the pager without taking
      // it out of layout. The key lambda ties each page's composition to its uuid.
      HorizontalPager(
        state = pagerState,
        modifier = Modifier
          .pointerInput(Unit) {
            detectTapGestures(onDoubleTap = { onUiAction(ReviewUiAction.ZoomButtonClicked) })
          }
          .alpha(if (pagerVisible) 1f else 0f),
        contentPadding = PaddingValues(horizontal = ButtonSize, vertical = PagePaddingVertical),
        pageSpacing = PageSpacing,
        userScrollEnabled = progressType == null,
        key = { pages[it].uuid },
      ) { index ->
        ReviewPagerPage(
          modifier = Modifier.fillMaxSize(),
          pagerIndex = index,
          pages = pages,
          pagerState = pagerState,
          rotatePage = rotatePage,
          onUiAction = onUiAction,
          fileIOProcessor = fileIOProcessor,
        )
      }
      // True only while the pager is less than 5% of a page away from settled. Because of
      // derivedStateOf, readers recompose only when this boolean flips, not on every scroll frame.
      // Both side buttons need it to be true, so they disappear during a swipe.
      val hideButtons by remember {
        derivedStateOf { abs(pagerState.currentPageOffsetFraction) < 0.05f }
      }
      Box(
        modifier = Modifier
          .safeContentArea(false, false)
          .fillMaxSize(),
      ) {

        val switchPreviousPageButtonConfiguration = config.switchPreviousPageButton
        val switchNextPageButtonConfiguration = config.switchNextPageButton

        // Previous is shown from the second page on. With 3 pages, index 0 shows only the next
        // button and index 2 only the previous one. With an empty list both stay hidden, because 0
        // > 0 and 0 < -1 are both false.
        PageSideButton(
          modifier = Modifier
            .width(ButtonSize)
            .fillMaxHeight()
            .align(Alignment.CenterStart),
          iconStyle = switchPreviousPageButtonConfiguration,
          iconDrawableRes = R.drawable.ic_review_go_previous_page,
          isVisible = pagerState.currentPage > 0 && hideButtons,
          isEnabled = progressType == null,
          onClick = { onUiAction(ReviewUiAction.PreviousPageClicked) },
        )

        // Shown on every page but the last; the click goes to onUiAction as NextPageClicked
        // instead of scrolling the pager here.
        PageSideButton(
          modifier = Modifier
            .width(ButtonSize)
            .fillMaxHeight()
            .align(Alignment.CenterEnd),
          iconStyle = switchNextPageButtonConfiguration,
          iconDrawableRes = R.drawable.ic_review_go_next_page,
          isVisible = pagerState.currentPage < pages.size - 1 && hideButtons,
          isEnabled = progressType == null,
          onClick = { onUiAction(ReviewUiAction.NextPageClicked) },
        )
      }
    }
    // The strip under the pager holds the zoom button at the bottom end and the page counter at
    // the bottom center.
    Box(
      modifier = Modifier
        .safeContentArea(false, false)
        .fillMaxWidth()
        .wrapContentHeight(),
    ) {
      if (config.zoomButton.visible) {
        ZoomButton(
          modifier = Modifier
            .padding(16.dp)
            .size(48.dp)
            .align(Alignment.BottomEnd),
          config = config.zoomButton,
          onZoom = { onUiAction(ReviewUiAction.ZoomButtonClicked) },
          isEnabled = progressType == null,
        )
      }
      // The counter shows only with more than one page. The configured format gets the 1-based
      // page and the total: currentPage 1 of 3 pages gives the arguments 2 and 3.
      GalleroCameraHint(
        modifier = Modifier
          .wrapContentWidth()
          .sizeIn(minHeight = 24.dp)
          .padding(bottom = 16.dp)
          .align(Alignment.BottomCenter),
        visible = pages.size > 1 && config.pageCounter.visible,
        background = config.pageCounter.background,
        text = config.pageCounter.title
          .copy(
            text = String.format(
              config.pageCounter.title.textValue,
              pagerState.currentPage + 1,
              pages.size,
            ),
          ),
      )
    }
  }
}

/**
 * Stateless layout: the page area takes the height the bottom bar leaves. It uses the one-page
 * view for exactly one page and the pager otherwise, including for an empty list.
 */
@Composable
private fun ReviewScreenView(
  modifier: Modifier = Modifier,
  config: ReviewScreenConfiguration,
  pagesLimit: Int,
  bottomBarBackground: GalleroColor,
  pages: List<Page>,
  pagerVisible: Boolean,
  currentPageIndex: Int,
  onUiAction: (ReviewUiAction) -> Unit,
  fileIOProcessor: () -> FileIOProcessor,
  progressType: ProgressType?,
  rotatePage: SharedFlow<Unit>
) {
  Box(
    modifier = modifier
      .fillMaxSize()
      .background(config.backgroundColor.colorOrPalette()),
  ) {

    Column(
      modifier = Modifier
        .fillMaxSize(),
    ) {
      // Only exactly one page gets the one-page view. Zero pages fall through to the pager, which
      // then composes no pages.
      if (pages.size == 1) {
        ReviewOnePageView(
          modifier = Modifier
            .fillMaxWidth()
            .weight(1f),
          config = config,
          page = pages[0],
          imageVisible = pagerVisible,
          onUiAction = onUiAction,
          progressType = progressType,
          rotatePage = rotatePage,
          fileIOProcessor = fileIOProcessor,
        )
      } else {
        ReviewPagesView(
          modifier = Modifier
            .fillMaxWidth()
            .weight(1f),
          config = config,
          pages = pages,
          pagerVisible = pagerVisible,
          currentPageIndex = currentPageIndex,
          onUiAction = onUiAction,
          fileIOProcessor = fileIOProcessor,
          progressType = progressType,
          rotatePage = rotatePage,
        )
      }
      // The bottom bar gets the page count, the limit and progressType.
      ReviewBottomBar(
        modifier = Modifier
          .fillMaxWidth()
          .wrapContentHeight(),
        config = config.bottomBar,
        bottomBarBackground = bottomBarBackground,
        onUiAction = onUiAction,
        progressType = progressType,
        pagesCount = pages.size,
        pagesLimit = pagesLimit,
      )
    }
  }
}

/**
 * Entry point bound to ReviewViewModel: it collects the model's flows, builds the top bar once and
 * passes every user action to viewModel.onUiAction. moreButtonSize and toolbarMenuShown are handed
 * to both the more button in the top bar and the dropdown menu drawn after the screen. These two
 * states link the button to the menu's expansion and offset.
 */
@Composable
internal fun ReviewScreenView(
  modifier: Modifier = Modifier,
  viewModel: ReviewViewModel,
  navController: NavController,
  paddingValues: PaddingValues = PaddingValues(),
) {
  // Handed to the more button content and read for the dropdown offset; it stays 0 unless
  // something writes to it.
  val moreButtonSize = remember {
    mutableIntStateOf(0)
  }
  val toolbarMenuShown = remember {
    mutableStateOf(false)
  }
  // Read at first composition, and the remembered top bar below keeps this format. The page count
  // is read from the view model each time the title lambda runs.
  val toolbarTitleFormat = viewModel.config.topBarTitle.textValue
  // Built once; its lambdas read the view model when called, so the title, button and visibility
  // come from current values without rebuilding the bar.
  val galleroLocalTopBar = remember {
    GalleroLocalTopBar(
      title = {
        viewModel.config.topBarTitle.copy(
          text = String.format(toolbarTitleFormat, viewModel.pageCount),
        )
      },
      cancelButton = { viewModel.config.topBarBackButton },
      color = viewModel.topBarBackground,
      actions = {
        val topBarMoreButtonVisible = viewModel.moreButtonVisible.collectAsState()
        AnimatedVisibility(
          visible = viewModel.config.topBarMoreButton.visible && topBarMoreButtonVisible.value,
          enter = fadeIn(),
          exit = fadeOut(),
        ) {
          // Created when the button fades in. AnimatedVisibility drops it after fading out, so
          // each reappearance builds a new one that shares the same size and menu state.
          val moreButton = remember {
            MoreButtonVisibilityContent(viewModel, moreButtonSize, toolbarMenuShown)
          }
          with(moreButton) { Content() }
        }
      },
    )
  }
  // The system back press sends the same BackClicked action as the top bar's back button.
  BackHandler {
    viewModel.onUiAction(ReviewUiAction.BackClicked)
  }
  // The page views read this local to add and remove their navigation listeners.
  CompositionLocalProvider(
    LocalNavControllerProvider provides navController,
  ) {
    Box {
      Column(
        modifier = modifier
          .background(viewModel.config.backgroundColor.colorOrPalette())
          .clipToBounds(),
      ) {
        // The back button is enabled only while scanState is null.
        TopBar(
          config = galleroLocalTopBar,
          backButtonEnabled = viewModel.scanState.collectAsState().value == null,
          goBack = { viewModel.onUiAction(ReviewUiAction.BackClicked) },
        )
        // Each collectAsState follows one view model flow, so new values recompose the layout with
        // fresh pages, index, visibility and progress. fileIOProcessor is passed as a lambda, so
        // the model's processor is read only when a page builds its rotation state.
        ReviewScreenView(
          modifier = Modifier
            .weight(1f)
            .fillMaxWidth()
            .padding(paddingValues),
          config = viewModel.config,
          pagesLimit = viewModel.totalPages,
          bottomBarBackground = viewModel.bottomBarBackground,
          pages = viewModel.pages.collectAsState().value,
          currentPageIndex = viewModel.pageIndex.collectAsState().value,
          pagerVisible = viewModel.pageVisible.collectAsState().value,
          onUiAction = viewModel::onUiAction,
          fileIOProcessor = { viewModel.fileIOProcessor },
          progressType = viewModel.scanState.collectAsState().value,
          rotatePage = viewModel.rotationEvents,
        )
      }
      // Whenever a page is selected, the zoom overlay is drawn over the screen in the same Box;
      // closing it sends ClearSelectionClicked.
      if (viewModel.selectedPage.collectAsState().value != null) {
        viewModel.selectedPage.collectAsState().value?.let { page ->
          ReviewZoomedPageView(
            config = viewModel.config.zoomOverlay,
            page = page,
            maxScale = 18f,
            onClose = { viewModel.onUiAction(ReviewUiAction.ClearSelectionClicked) },
          )
        }
      }
    }
  }
  // Fills the area and aligns the menu to the top end. Its offset is the negated button size, so a
  // size of 132 gives Offset(0f, -132f).
  Box(
    modifier = Modifier
      .fillMaxSize()
      .wrapContentSize(Alignment.TopEnd),
  ) {
    ReviewDropDownMenu(
      config = viewModel.config.morePopup,
      offset = Offset(0f, (-1 * moreButtonSize.intValue).toFloat()),
      expanded = toolbarMenuShown,
      onUiAction = viewModel::onUiAction,
    )
  }
}

@Preview
@Composable
private fun ReviewScreenViewPreview() {
  // The stateless screen with the default configuration and no pages: previews have no document.
  val flow = remember { DocumentScanningFlow.default_() }
  GalleroDocumentPreview {
    // With an empty list the pager composes no pages, so fileIOProcessor is never called and its
    // error is never thrown.
    ReviewScreenView(
      config = flow.screens.review,
      pagesLimit = 0,
      bottomBarBackground = flow.appearance.bottomBarBackgroundColor,
      pages = emptyList(),
      pagerVisible = true,
      currentPageIndex = 0,
      onUiAction = {},
      fileIOProcessor = { error("no files in previews") },
      progressType = null,
      rotatePage = MutableSharedFlow(),
    )
  }
}
