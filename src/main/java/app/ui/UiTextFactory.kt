package app.ui

import androidx.annotation.StringRes

fun resource(@StringRes id: Int): UiText = UiText.StringResource(id)

/**
 * Arguments are copied into a list, so equality compares their values.
 */
fun resourceWithArgs(@StringRes id: Int, vararg args: Any): UiText = UiText.StringResource(id, args.toList())

fun dynamic(string: String): UiText = UiText.DynamicString(string)
