/*
 * Expandable FAQ row: inflates faq_item into itself, fills the question and answer texts, and lets
 * taps on the click area flip the answer between GONE and VISIBLE.
 */
package app.about

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import se.pelnoto.beer.R

@SuppressLint("ViewConstructor")
internal class FaqItemView(
    context: Context,
    question: String,
    answer: String
) : FrameLayout(context) {

    init {
        inflate(context, R.layout.faq_item, this)

        val questionView: TextView = findViewById(R.id.faq_question)
        val answerView: TextView = findViewById(R.id.faq_answer)
        findViewById<View>(R.id.faq_click_area).setOnClickListener { view ->
            toggleVisibility(answerView, view)
        }

        questionView.text = question
        answerView.text = answer
    }

    private fun toggleVisibility(
        view: TextView,
        @Suppress("UNUSED_PARAMETER") anchor: View
    ) {
        // Any state other than GONE, including INVISIBLE, becomes GONE; the anchor argument is
        // ignored.
        view.visibility = if (view.visibility == GONE) VISIBLE else GONE
    }
}
