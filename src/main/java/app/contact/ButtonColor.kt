package app.contact

/**
 * Colour of a MultiButtonView button: each picks its own button layout.
 */
enum class ButtonColor {
    Yellow,
    Blue
}
