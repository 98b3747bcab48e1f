/*
 * Holds a fixed table of 20 three-float entries, grouped in fives by the index markers, and
 * exposes it through static getters that Java callers can reach.
 */
package app.contact

object ColorPalette {

    /**
     * Returns the private array itself rather than a copy, so a change a caller makes to any entry
     * is seen by every later caller.
     */
    @kotlin.jvm.JvmStatic
    fun getPalette(): Array<FloatArray> = PALETTE

    @kotlin.jvm.JvmStatic
    fun getPaletteSize(): Int = PALETTE_SIZE

    private val PALETTE = arrayOf(
        // 0
        floatArrayOf(0.00f, 0.2f, 0.6f),
        floatArrayOf(0.40f, 0.3f, 0.6f),
        floatArrayOf(0.50f, 0.12f, 0.6f),
        floatArrayOf(0.70f, 0.2f, 0.6f),
        floatArrayOf(0.95f, 0.1f, 0.6f),
        // 5
        floatArrayOf(0.10f, 0.4f, 0.8f),
        floatArrayOf(0.23f, 0.41f, 0.8f),
        floatArrayOf(0.47f, 0.46f, 0.8f),
        floatArrayOf(0.77f, 0.35f, 0.8f),
        floatArrayOf(0.98f, 0.45f, 0.8f),
        // 10
        floatArrayOf(0.37f, 0.55f, 0.8f),
        floatArrayOf(0.05f, 0.70f, 1.0f),
        floatArrayOf(0.50f, 0.60f, 1.0f),
        floatArrayOf(0.69f, 0.66f, 1.0f),
        floatArrayOf(0.99f, 0.67f, 1.0f),
        // 15
        floatArrayOf(0.00f, 0.87f, 1.0f),
        floatArrayOf(0.30f, 0.90f, 1.0f),
        floatArrayOf(0.63f, 0.80f, 1.0f),
        floatArrayOf(0.80f, 0.71f, 1.0f),
        floatArrayOf(0.95f, 0.90f, 1.0f)
    )

    /**
     * Computed from PALETTE once, when the object is initialized, so it is 20 and never changes.
     */
    private val PALETTE_SIZE = PALETTE.size

}
