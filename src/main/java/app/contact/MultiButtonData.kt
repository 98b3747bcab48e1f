/*
 * Text, id and colour style for one button, defaulting to id 0 and yellow.
 */
package app.contact

data class MultiButtonData(
    val text: String,
    val id: Int = 0,
    val style: ButtonColor = ButtonColor.Yellow
)
