package se.pelnoto.beer.app.login.rest

private const val BUNDLE_IS_UI_LOCKED = "bundle_is_locked"

/**
 * Compares ignoring case, so "Abc" equals "aBC".
 */
private fun String.equalsIgnoreCase(other: String) = this.equals(other, true)
