/*
 * Wraps a string resource id, with optional format arguments, or a literal string as UiText.
 */
package app.ui

import androidx.annotation.StringRes

fun @receiver:StringRes Int.resource(): UiText = UiText.StringResource(this)

fun @receiver:StringRes Int.resourceWithArgs(vararg args: Any): UiText = UiText.StringResource(this, args.toList())

fun String.dynamic(): UiText = UiText.DynamicString(this)
