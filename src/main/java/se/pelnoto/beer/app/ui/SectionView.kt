/*
 * Shows a single section title from an inflated layout, taken from the first SectionView XML
 * attribute or set through text.
 */
package se.pelnoto.beer.app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.binding.SectionViewBinding
import se.pelnoto.beer.R

class SectionView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  defStyleRes: Int = 0
) :
  LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
  var text: String?
    get() = binding.sectionTitle.text.toString()
    set(value) = binding.sectionTitle.setText(value)
  /**
   * Declared before init, since init reads it and initializers run in declaration order.
   */
  private val binding = SectionViewBinding.inflate(LayoutInflater.from(context), this, true)

  init {
    context.obtainStyledAttributes(attrs, R.styleable.SectionView, 0, 0).run {
        binding.sectionTitle.setText(getString(0))
        // Releases the TypedArray once the title has been read.
        recycle()
    }
  }
}
