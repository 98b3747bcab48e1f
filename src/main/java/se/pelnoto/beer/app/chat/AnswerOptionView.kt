/*
 * Shows a scrolling list of editable, numbered answer rows, each inflated from a template and kept
 * in answerFields in display order. setAnswers rebuilds every row from a list of strings. Removing
 * a row reads all fields back, drops one and calls setAnswers again. Listeners set by the owner
 * hear about text edits, removals and the Next key on the last row.
 */
package se.pelnoto.beer.app.chat

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.converters.Logger
import se.pelnoto.beer.R

class AnswerOptionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ScrollView(context, attrs, defStyleAttr, defStyleRes) {

    var onAnswersChanged: (() -> Unit)? = null
    var onAnswerRemoved: (() -> Unit)? = null
    var onAnswerNext: (() -> Unit)? = null

    private val answersLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private var answerFields: MutableList<EditText> = mutableListOf()

    init {
        addView(
            answersLayout,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )

        // Fills the layout preview with sample rows.
        if (isInEditMode) {
            setAnswers(listOf("First answer", "Second answer", "Third answer"))
        }
    }

    fun setAnswers(answers: List<String>) {
        Logger.log(this, "replace answers with $answers")
        answersLayout.removeAllViews()
        answerFields.clear()
        var i = 0

        for (answer in answers) {
            // i is the 1-based label shown in numberView, and index is the 0-based position used
            // for removal.
            i++
            val index = i - 1
            val view =
                LayoutInflater.from(context).inflate(R.layout.quick_answer_template, this, false)

            val field = view.findViewById<EditText>(R.id.answerText)

            field.background = null
            field.imeOptions = EditorInfo.IME_ACTION_NEXT
            field.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_NEXT && index == answers.size - 1) {
                    onAnswerNext?.invoke()
                    return@setOnEditorActionListener true
                }
                false
            }

            field.setText(answer)
            // Each row takes focus in turn, so the last row ends up focused.
            field.requestFocus()

            // The listener is added after setText, so filling the fields here does not fire
            // onAnswersChanged.
            field.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    onAnswersChanged?.invoke()
                }

            })

            answerFields.add(field)
            view.findViewById<TextView>(R.id.numberView).text = i.toString()
            view.findViewById<View>(R.id.clearButton).setOnClickListener {
                removeAnswer(index, it)
            }

            answersLayout.addView(view)
        }
    }

    /**
     * Blank rows are skipped, so the result can be shorter than the number of rows.
     */
    fun getAnswers(): List<String> {
        return answerFields.filter { it.text.isNotBlank() }.map { it.text.toString() }
    }

    private fun removeAnswer(index: Int, v: View) {

        // all fields, blank ones included, so that the index matches the field
        val ans = answerFields.map { it.text.toString() }.toMutableList()
        // For example, fields "A", "", "C" with index 1 give ["A", "C"], which are shown again as
        // rows 1 and 2.
        ans.removeAt(index)
        setAnswers(ans)

        onAnswerRemoved?.invoke()
    }
}
