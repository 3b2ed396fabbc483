/*
 * Argument-builder lambda that declares a navigation argument's type as NavType.StringType and
 * sets nothing else.
 */
package io.gallero.sdk.ui_v2.document.screen

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object NavArgumentSetup : (NavArgumentBuilder) -> Unit {
    override operator fun invoke(builder: NavArgumentBuilder) {
        builder.type = NavType.StringType
    }
}
