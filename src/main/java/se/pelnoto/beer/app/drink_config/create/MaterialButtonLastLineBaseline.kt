package se.pelnoto.beer.app.drink_config.create

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton

class MaterialButtonLastLineBaseline @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    MaterialButton(context, attrs, defStyleAttr) {

    /**
     * For buttons with multiline text the baseline is moved from the first line of the text
     * to its last line, so that multiline buttons align with adjacent buttons.
     */
    override fun getBaseline(): Int {
        // Without a text layout, the default baseline is kept.
        val layout = layout ?: return super.getBaseline()
        // Shifts by last minus first line baseline: 40 - 20 + 68 gives 88.
        return super.getBaseline() - layout.getLineBaseline(0) +
                layout.getLineBaseline(layout.lineCount - 1)
    }
}
