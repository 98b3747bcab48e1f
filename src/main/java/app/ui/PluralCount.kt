package app.ui

/**
 * Quantity that selects the plural form of a [UiText.PluralResource].
 */
@JvmInline
value class PluralCount(val value: Int)
