package dimens

import androidx.compose.ui.unit.dp

/**
 * The sizes shared by the SDK's Compose screens.
 */
object Dimens {
    /** Corner radius of cards, dialogs and list cells. */
    object Corners {
        val radius = 8.dp

        /** Corners of an image shown in a dialog. */
        val image = 8.dp
    }

    /** Buttons of the camera and cropping bars. */
    object Buttons {
        /** Width and height of a round icon button. */
        val size = 48.dp

        /** Least height of a text button. */
        val minHeight = 48.dp
    }

    /** The review screen's bottom bar. */
    object BottomBar {
        /** Least height of its buttons. */
        val minButtonHeight = 48.dp
    }

    /** The bottom sheet's top corners. */
    object Sheet {
        val cornerRadius = 16.dp
    }

    /** Height of the camera action bar (flash, zoom, camera switch). */
    object ActionBar {
        val height = 56.dp
    }

    /** Height of the top bar. */
    object TopBar {
        val height = 56.dp
    }

    /** Insets of a scanner screen's content. */
    object Screen {
        /** Space kept free above the screen's bottom edge. */
        val baseBottomInset = 16.dp

        /** Space kept free above a collapsed bottom sheet. */
        val collapsedSheetInset = 24.dp

        /** Extra space between the finder and the content below it. */
        val extraFinderInset = 24.dp
    }

    /** The finder of a scanner screen. */
    object Finder {
        /** Least space kept free above and below the finder. */
        val minVerticalInset = 16.dp
    }
}
