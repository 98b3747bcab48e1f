/*
 * Shows a title and a value from an inflated two-view layout. Both can come from KeyValueView XML
 * attributes or be set later through the title and text properties.
 */
package se.pelnoto.beer.app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.binding.KeyValueBinding
import se.pelnoto.beer.R

class KeyValueView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  defStyleRes: Int = 0
) :
  LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
  /**
   * The getter returns text.toString(), so it yields an empty string rather than null despite the
   * nullable type.
   */
  var title: String?
    get() = binding.keyView.text.toString()
    set(value) = binding.keyView.setText(value)

    var text: String?
    get() = binding.valueView.text.toString()
    set(value) = binding.valueView.setText(value)

  /**
   * Must be initialized before init reads it; Kotlin runs property initializers and init blocks in
   * declaration order.
   */
  private val binding: KeyValueBinding =
    KeyValueBinding.inflate(LayoutInflater.from(context), this, true)

  init {
    context.obtainStyledAttributes(attrs, R.styleable.KeyValueView, 0, 0).run {
        // index 1 holds the title, index 0 the value text
        binding.keyView.setText(getString(1))
        binding.valueView.setText(getString(0))
        // Returns the TypedArray to the system, as Android requires after reading attributes.
        recycle()
    }
  }
}
