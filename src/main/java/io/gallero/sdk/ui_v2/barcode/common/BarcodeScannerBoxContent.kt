package io.gallero.sdk.ui_v2.barcode.common

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsKt
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.SnapshotStateKt
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.semantics.SemanticsModifierKt
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.ui_v2.barcode.components.BottomSheetToggleButtonKt
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeUseCase
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraKt
import io.gallero.sdk.ui_v2.common.camera.CameraViewFinderOverlay
import io.gallero.sdk.ui_v2.common.components.ArComposeView
import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import io.gallero.sdk.ui_v2.common.components.NavBarSpacerKt
import io.gallero.sdk.ui_v2.common.components.GalleroFinderKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Content of the barcode screen's box for the given paddingValues. It shows the camera preview
 * with its view finder overlay and, when arOverlayEnabled, an AR view. In MultipleScanningMode or
 * FindAndPickScanningMode whose sheet mode is BUTTON, it also adds a toggle button that shows the
 * current count.
 */
internal class BarcodeScannerBoxContent(
    private val modifier: Modifier,
    private val arOverlayEnabled: Boolean,
    private val context: Context,
    private val configuration: BarcodeScannerScreenConfiguration,
    private val safeArea: Float,
    private val hintHeight: State<Dp>,
    private val viewModel: BaseBarcodeViewModel,
    private val backgroundColor: Long,
    private val useCase: BarcodeUseCase,
    private val barcodesFlow: MutableSharedFlow<BarcodeScannerResult>,
    private val density: Density,
    private val previewMode: Boolean,
    private val barcodesArResultHandler: BarcodeScannerFrameHandler.ResultHandler,
    private val scope: CoroutineScope,
    private val bottomSheetState: BottomSheetState,


) : (PaddingValues, Composer, Int) -> Unit {
    /**
     * The body runs only when the check below does not take the d0() path, so what follows is
     * skipped on that path.
     */
    override fun invoke(paddingValues: PaddingValues, composer: Composer, changed: Int) {
        var changed = changed
        // Bits under mask 0xE hold the state of paddingValues. When they are all zero they are
        // filled from r0: 4 when it returns true, otherwise 2.
        if ((changed and 0xE) == 0) {
            changed = changed or if (composer.r0(paddingValues)) 4 else 2
        }
        // 0x5B masks bits 0, 1, 3, 4 and 6, and 18 needs exactly bits 1 and 4 of those set. For
        // example, 2 from the step above plus 16 gives 18.
        if ((changed and 0x5B) == 18 && composer.q()) {
            composer.d0()
        } else {
            // Every p0 opened under c0() is closed by the o0() at the end of this branch.
            if (ComposerKt.c0()) {
                ComposerKt.p0(
                    1595323436,
                    changed,
                    -1,
                    "io.gallero.sdk.ui_v2.barcode.common.BarcodeScannerViewInternal.<anonymous>.<anonymous>.<anonymous> (BarcodeScannerViewInternal.kt:182)"
                )
            }
            // The box passes its constraints to the lambda as boxScope, which the hint height and
            // alignments below depend on.
            BoxWithConstraintsKt.a(
                modifier,
                null,
                false,
                ComposableLambdaKt.e(
                    -1411433342,
                    true,
                    { boxScope: BoxWithConstraintsScope, composer: Composer, changed: Int ->
                        var changed = changed
                        // Same bit scheme as in invoke, applied here to boxScope.
                        if ((changed and 0xE) == 0) {
                            changed = changed or if (composer.r0(boxScope)) 4 else 2
                        }
                        if ((changed and 0x5B) == 18 && composer.q()) {
                            composer.d0()
                        } else {
                            if (ComposerKt.c0()) {
                                ComposerKt.p0(
                                    -1411433342,
                                    changed,
                                    -1,
                                    "io.gallero.sdk.ui_v2.barcode.common.BarcodeScannerViewInternal.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BarcodeScannerViewInternal.kt:184)"
                                )
                            }
                            // Paired with the k0() after hintHeightPx. Every s0 in this block has
                            // exactly one matching k0 on every path.
                            composer.s0(1900312837)
                            val localDensity = composer.w(CompositionLocalsKt.i())
                            // Top start corner of the large theme shape, measured on the available box size
                            val hintHeightPx = localDensity.c0(
                                MaterialTheme.a.b(composer, MaterialTheme.b)
                                    .c()
                                    .h()
                                    .a(
                                        n0.o_2.a(
                                            localDensity.W5(boxScope.b()),
                                            localDensity.W5(boxScope.f())
                                        ),
                                        composer.w(
                                            CompositionLocalsKt.i()
                                        )
                                    )
                            )
                            // hintHeightPx is recomputed from the box size, so it follows every
                            // change of constraints.
                            composer.k0()
                            val fillModifier = SizeKt.f(Modifier.k, 0.0f, 1, null)
                            val paddingBottom = paddingValues.a();
                            // The first two padding values stay 0. The third is resolved from
                            // paddingValues through a composition local, and the fourth is
                            // paddingValues.a().
                            val contentModifier =
                                PaddingKt.o(
                                    fillModifier,
                                    0.0f,
                                    0.0f,
                                    PaddingKt.h(paddingValues, composer.w(CompositionLocalsKt.q())),
                                    paddingBottom, 3, null
                                );
                            // This group is closed at the k0() below whether or not the AR view is
                            // created, so both cases keep the same structure.
                            composer.s0(1900372212)
                            var view: ArComposeView? = null
                            // view stays null when the AR overlay is disabled, and
                            // GalleroComposeCamera then receives null.
                            if (arOverlayEnabled) {
                                // A new ArComposeView is built from context each time this block
                                // runs with arOverlayEnabled.
                                view =
                                    ArComposeView(context)
                                // The AR content draws from barcodesFlow, so results emitted there
                                // reach this overlay.
                                view.setContent(
                                    ComposableLambdaKt.e(
                                        -596738082,
                                        true,
                                        `BarcodeScannerViewInternalKt$BarcodeScannerViewInternal$2$1$6$1$1$1`(
                                            viewModel,
                                            barcodesFlow,
                                            configuration,
                                            density
                                        ),
                                        composer,
                                        54
                                    )
                                )
                            }
                            composer.k0()

                            // The overlay's top offset is safeArea plus hintHeightPx. For example,
                            // 24 and 16 give 40.
                            val overlay: CameraViewFinderOverlay =
                                GalleroFinderKt.rememberViewFinderOverlay(
                                    configuration.getViewFinder(),
                                    Dp.q(safeArea + hintHeightPx),
                                    Dp.h(hintHeight.getValue().E()),
                                    paddingValues.d(),
                                    null, null,
                                    null,
                                    null,
                                    null,
                                    ComposableLambdaKt.e(
                                        2068007836,
                                        true,
                                        `BarcodeScannerViewInternalKt$BarcodeScannerViewInternal$2$1$6$1$2`(
                                            configuration
                                        ),
                                        composer,
                                        54
                                    ),
                                    null,
                                    composer,
                                    805306368,
                                    0,
                                    760
                                )

                            // Flags: overlay stableFlags shifted by 9, ORed with 0x40, then view
                            // stableFlags shifted by 12. With both stableFlags at 1 this is 512 +
                            // 64 + 4096 = 4672.
                            GalleroComposeCameraKt.GalleroComposeCamera(
                                contentModifier,
                                viewModel,
                                backgroundColor,
                                overlay,
                                view,
                                null,
                                `BarcodeScannerViewInternalKt$BarcodeScannerViewInternal$2$1$6$1$3`(
                                    previewMode,
                                    viewModel,
                                    arOverlayEnabled,
                                    barcodesArResultHandler
                                ),
                                null,
                                composer,
                                CameraViewFinderOverlay.stableFlags shl 9 or 0x40 or (ArComposeView.stableFlags shl 12),
                                160
                            )

                            // This group is closed at the k0() after the branch, so it is opened
                            // and closed even when no button is shown.
                            composer.s0(1900453543)
                            val buc = useCase

                            // Both the use case and the view model have to be the
                            // multiple-scanning types. Any mismatched pairing shows no button.
                            if (buc is MultipleScanningMode && viewModel is MultipleScanningUseCaseViewModel) {
                                if (buc.getSheet().getMode() == SheetMode.BUTTON) {
                                    val alignment = Alignment.a;
                                    // Aligned by alignment.c() within the box, independent of the
                                    // camera's padding.
                                    val sheetModifier = boxScope.g(Modifier.k, alignment.c())

                                    val buc = useCase
                                    val model = viewModel
                                    val scope = scope
                                    val state = bottomSheetState
                                    val columnPolicy =
                                        ColumnKt.b(Arrangement.a.r(), alignment.u(), composer, 0)
                                    val compositeKeyHash = ComposablesKt.j(composer, 0)
                                    val localMap = composer.A()

                                    val columnModifier =
                                        ComposedModifierKt.n(
                                            composer,
                                            sheetModifier
                                        )

                                    // Layout node of the column holding the toggle button and the nav bar spacer
                                    val factory = ComposeUiNode.q.a()
                                    // This check runs before the column node is started with W().
                                    if (composer.s() == null) {
                                        ComposablesKt.n()
                                    }
                                    composer.W()

                                    if (composer.l()) {
                                        composer.H(factory)
                                    } else {
                                        composer.B()
                                    }

                                    val updaterComposer = Updater.b(composer)
                                    Updater.j(
                                        updaterComposer,
                                        columnPolicy,
                                        ComposeUiNode.q.f()
                                    )
                                    Updater.j(
                                        updaterComposer,
                                        localMap,
                                        ComposeUiNode.q.h()
                                    );
                                    val setBlock = ComposeUiNode.q.b()
                                    // compositeKeyHash is written only when l() is true or when
                                    // Q() differs from it, so an unchanged hash is not set again.
                                    if ((updaterComposer.l() || !(updaterComposer.Q() == compositeKeyHash))) {
                                        updaterComposer.E(compositeKeyHash)
                                        updaterComposer.C(compositeKeyHash, setBlock)
                                    }
                                    Updater.j(
                                        updaterComposer,
                                        columnModifier,
                                        ComposeUiNode.q.g()
                                    );

                                    // The count is collected as state, so the button recomposes
                                    // whenever the view model's count changes.
                                    BottomSheetToggleButtonKt.BottomSheetToggleButton(
                                        SemanticsModifierKt.f(
                                            Modifier.k,
                                            false,
                                            `BarcodeScannerViewInternalKt$BarcodeScannerViewInternal$2$1$6$1$4$1`.INSTANCE,
                                            1,
                                            null
                                        ),
                                        (buc as MultipleScanningMode).getSheet().getListButton(),
                                        SnapshotStateKt.b(
                                            (model as MultipleScanningUseCaseViewModel).getCount(),
                                            null, composer, 8, 1
                                        ),
                                        `BarcodeScannerViewInternalKt$BarcodeScannerViewInternal$2$1$6$1$4$2`(scope, state),
                                        composer, 0, 0
                                    )
                                    // Placed after the button in the same column, so the spacer
                                    // sits below it.
                                    NavBarSpacerKt.NavBarSpacer(composer, 0)

                                    // Closes the node started with W(). It must run before the
                                    // k0() that ends the group.
                                    composer.G();
                                }
                            }
                            composer.k0()

                            // Unlike multiple scanning, the button here goes straight into the
                            // box, with no column, nav bar spacer or s0/k0 group.
                            if (useCase is FindAndPickScanningMode && viewModel is FindAndPickUseCaseViewModel) {
                                if ((useCase as FindAndPickScanningMode).getSheet().getMode() == SheetMode.BUTTON) {
                                    BottomSheetToggleButtonKt.BottomSheetToggleButton(
                                        SemanticsModifierKt.f(
                                            boxScope.g(Modifier.k, Alignment.a.c()),
                                            false,
                                            `BarcodeScannerViewInternalKt$BarcodeScannerViewInternal$2$1$6$1$5`.INSTANCE,
                                            1,
                                            null
                                        ),
                                        (useCase as FindAndPickScanningMode).getSheet().getListButton(),
                                        SnapshotStateKt.b(
                                            (viewModel as FindAndPickUseCaseViewModel).getCount(),
                                            null,
                                            composer,
                                            8,
                                            1
                                        ),
                                        `BarcodeScannerViewInternalKt$BarcodeScannerViewInternal$2$1$6$1$6`(
                                            scope,
                                            bottomSheetState
                                        ),
                                        composer,
                                        0,
                                        0
                                    )
                                }
                            }

                            // Closes the p0 opened at the start of this lambda.
                            if (ComposerKt.c0()) {
                                ComposerKt.o0()
                            }
                        }
                    },
                    composer,
                    54
                ), composer, 3072, 6
            )
            // Closes the p0 opened at the start of invoke.
            if (ComposerKt.c0()) {
                ComposerKt.o0()
            }
        }
    }
}
