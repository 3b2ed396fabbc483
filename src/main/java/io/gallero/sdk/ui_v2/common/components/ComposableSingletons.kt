/*
 * Holds single shared instances of composable lambdas, kept in four nested objects. Each lambda is
 * built once by composableLambdaInstance with its own integer key and the flag false, then cast to
 * a plain function type that takes its parameters, a Composer and a changed bit set. Every lambda
 * first tests the changed bits against a mask. When they show nothing new and the composer is
 * skipping, it calls skipToGroupEnd; otherwise it runs its body between trace start and end calls
 * that fire only while tracing is on. Most bodies emit nothing; one draws a fixed-size box and one
 * shows a snackbar host.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.n1_2
import androidx.compose.foundation.layout.size
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.s_2

// Shared composable lambdas; each one skips its body when nothing changed and the composer is skipping.
internal object ComposableSingletons {

    /**
     * Three lambdas that each take an n1_2 value and ignore it. The first two only open and close
     * a trace section, and the third also draws a box.
     */
    object GalleroCommonTopBarKt {
        /**
         * The key passed to composableLambdaInstance is repeated in traceEventStart, so a trace
         * entry can be matched to this lambda.
         */
        internal val lambda1: (n1_2, Composer, Int) -> Unit =
            composableLambdaInstance(-157697681, false) { _: n1_2, composer: Composer?, changed: Int ->
                if ((changed and 81) !== 16 || !composer!!.skipping) {
                    if (isTraceInProgress()) {
                        // The label string passed here names the lambda in trace output. It has no
                        // effect on what is composed.
                        traceEventStart(
                                -157697681,
                                changed,
                                -1,
                                "io.gallero.sdk.ui_v2.common.components.ComposableSingletons\$GalleroCommonTopBarKt.lambda-1.<anonymous> (GalleroCommonTopBar.kt:57)"
                        )
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    // This branch is reached only after composer!! ran in the condition, so
                    // composer is already known to be non-null. The group keeps whatever it
                    // emitted last time.
                    composer.skipToGroupEnd()
                }
            } as (n1_2, Composer, Int) -> Unit

        /**
         * Same shape as lambda1, with its own key and trace label. Its body emits nothing.
         */
        internal val lambda2: (n1_2, Composer, Int) -> Unit =
            composableLambdaInstance(1852438151, false) { _: n1_2, composer: Composer?, changed: Int ->
                if ((changed and 81) !== 16 || !composer!!.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                                1852438151,
                                changed,
                                -1,
                                "io.gallero.sdk.ui_v2.common.components.ComposableSingletons\$GalleroCommonTopBarKt.lambda-2.<anonymous> (GalleroCommonTopBar.kt:108)"
                        )
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            } as (n1_2, Composer, Int) -> Unit

        /**
         * The only lambda in this object whose body emits UI.
         */
        internal val lambda3: (n1_2, Composer, Int) -> Unit =
            composableLambdaInstance(104823628, false) { _: n1_2, composer: Composer?, changed: Int ->
                if ((changed and 81) !== 16 || !composer!!.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                                104823628,
                                changed,
                                -1,
                                "io.gallero.sdk.ui_v2.common.components.ComposableSingletons\$GalleroCommonTopBarKt.lambda-3.<anonymous> (GalleroCommonTopBar.kt:271)"
                        )
                    }
                    // Draws a 24 dp square with a transparent background, so nothing is visible
                    // but the square still takes up layout space.
                    Box(
                            modifier = Modifier
                                .size(24.dp)
                                .background(
                                        color = Color.Transparent
                                ),
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            } as (n1_2, Composer, Int) -> Unit
    }

    /**
     * Five lambdas, all with empty bodies. Two take an s_2 value that they ignore, and three take
     * only the composer and the changed bits.
     */
    object GalleroFinderKt {
        internal val lambda1: (s_2, Composer, Int) -> Unit =
            composableLambdaInstance(-1038166400, false) { _: s_2, composer: Composer?, changed: Int ->
                if ((changed and 81) !== 16 || !composer!!.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                                -1038166400,
                                changed,
                                -1,
                                "io.gallero.sdk.ui_v2.common.components.ComposableSingletons\$GalleroFinderKt.lambda-1.<anonymous> (GalleroFinder.kt:47)"
                        )
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            } as (s_2, Composer, Int) -> Unit

        /**
         * Differs from lambda1 only in its key and trace label.
         */
        internal val lambda2: (s_2, Composer, Int) -> Unit =
            composableLambdaInstance(436166474, false) { _: s_2, composer: Composer?, changed: Int ->
                if ((changed and 81) !== 16 || !composer!!.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                                436166474,
                                changed,
                                -1,
                                "io.gallero.sdk.ui_v2.common.components.ComposableSingletons\$GalleroFinderKt.lambda-2.<anonymous> (GalleroFinder.kt:48)"
                        )
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            } as (s_2, Composer, Int) -> Unit

        /**
         * This lambda has no value parameter, so it uses a different mask test from the lambdas
         * above.
         */
        internal val lambda3: (Composer, Int) -> Unit =
            composableLambdaInstance(-22371403, false) { composer: Composer?, changed: Int ->
                if ((changed and 11) === 2 && composer!!.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                                -22371403,
                                changed,
                                -1,
                                "io.gallero.sdk.ui_v2.common.components.ComposableSingletons\$GalleroFinderKt.lambda-3.<anonymous> (GalleroFinder.kt:49)"
                        )
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            } as (Composer, Int) -> Unit

        /**
         * Same test and empty body as lambda3, with its own key.
         */
        internal val lambda4: (Composer, Int) -> Unit =
            composableLambdaInstance(1971339429, false) { composer: Composer?, changed: Int ->
                if ((changed and 11) === 2 && composer!!.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                                1971339429,
                                changed,
                                -1,
                                "io.gallero.sdk.ui_v2.common.components.ComposableSingletons\$GalleroFinderKt.lambda-4.<anonymous> (GalleroFinder.kt:50)"
                        )
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            } as (Composer, Int) -> Unit

        /**
         * Same test and empty body as lambda3, with its own key.
         */
        internal val lambda5: (Composer, Int) -> Unit =
            composableLambdaInstance(601834208, false) { composer: Composer?, changed: Int ->
                if ((changed and 11) === 2 && composer!!.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                                601834208,
                                changed,
                                -1,
                                "io.gallero.sdk.ui_v2.common.components.ComposableSingletons\$GalleroFinderKt.lambda-5.<anonymous> (GalleroFinder.kt:51)"
                        )
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            } as (Composer, Int) -> Unit
    }

    /**
     * Two lambdas that take only the composer and the changed bits, and whose bodies emit nothing.
     */
    object GalleroModalBottomSheetDialogKt {
        internal val lambda1: (Composer, Int) -> Unit =
            composableLambdaInstance(1955461572, false) { composer: Composer?, changed: Int ->
                if ((changed and 11) === 2 && composer!!.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                                1955461572,
                                changed,
                                -1,
                                "io.gallero.sdk.ui_v2.common.components.ComposableSingletons\$GalleroModalBottomSheetDialogKt.lambda-1.<anonymous> (GalleroModalBottomSheetDialog.kt:97)"
                        )
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            } as (Composer, Int) -> Unit

        /**
         * Identical to lambda1 apart from its key and trace label.
         */
        internal val lambda2: (Composer, Int) -> Unit =
            composableLambdaInstance(1922149978, false) { composer: Composer?, changed: Int ->
                if ((changed and 11) === 2 && composer!!.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                                1922149978,
                                changed,
                                -1,
                                "io.gallero.sdk.ui_v2.common.components.ComposableSingletons\$GalleroModalBottomSheetDialogKt.lambda-2.<anonymous> (GalleroModalBottomSheetDialog.kt:116)"
                        )
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            } as (Composer, Int) -> Unit
    }

    /**
     * Holds one lambda that takes a SnackbarHostState and is the only lambda here that reads its
     * argument.
     */
    object GalleroScaffoldKt {
        /**
         * The dirty copy of changed gains a bit that reports whether the host state differs from
         * the previous composition. Only then is the skip test made.
         */
        internal val lambda1: (SnackbarHostState, Composer, Int) -> Unit =
            composableLambdaInstance(199072827, false) { it: SnackbarHostState, composer: Composer?, changed: Int ->
                var dirty = changed
                // Record whether the host state changed since the last composition
                if ((changed and 14) === (0 and 14)) {
                    composer!!
                    // Runs only when the caller's bits masked with 14 are zero. In that case
                    // composer.changed(it) is asked: it adds 4 when the state differs and 2 when
                    // it is the same. Any other value already set in those bits is kept, and no
                    // query is made.
                    dirty = dirty or if (composer.changed(it)) 4 else 2
                }
                // With changed = 16 and an unchanged state, dirty = 18, which masked with 91 gives
                // 18, so the body is skipped if the composer is skipping. With a changed state,
                // dirty = 20, which masked gives 16, so the body runs. With changed = 0, dirty is
                // 2 or 4, so the body always runs.
                if ((dirty and 91) !== 18 || !composer!!.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                                199072827,
                                dirty,
                                -1,
                                "io.gallero.sdk.ui_v2.common.components.ComposableSingletons\$GalleroScaffoldKt.lambda-1.<anonymous> (GalleroScaffold.kt:332)"
                        )
                    }
                    // Passes the received state straight through, so the snackbar host shows
                    // whatever that state currently holds.
                    SnackbarHost(
                            hostState = it,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    // The composer was already dereferenced in the condition above, so
                    // skipToGroupEnd can be called on it directly. The previously emitted snackbar
                    // host is left in place.
                    composer.skipToGroupEnd()
                }
            } as (SnackbarHostState, Composer, Int) -> Unit
    }
}
