package io.gallero.sdk.ui_v2.common.activity

/**
 * Decides at start whether a screen must end at once instead of showing (see
 * [BaseActivity.performOnCreate]).
 */
interface TerminateCondition {
    val isTerminated: Boolean
}
