/*
 * Runs a screen for creating or editing a chat template made of one question and up to three
 * answers. A positive template id from the arguments makes the screen load that template from
 * ChatViewModel, while any other id fills in three default answers. Edits to the question or
 * answers re-check whether Save or Create can be enabled and whether the add button is shown. The
 * menu items write the template back through the view model or delete it, then pop the back stack.
 */
package app.chat.dao

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MenuItem.SHOW_AS_ACTION_ALWAYS
import android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import app.analytics.BaseFragment
import app.binding.ChatTemplatesBinding
import app.converters.Logger
import app.util.viewLifecycleScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.pelnoto.beer.R
import se.pelnoto.beer.app.chat.ChatTemplate

class ChatTemplateFragment : BaseFragment() {

    private val viewModel: ChatViewModel by viewModel()

    private var saveMenuItem: MenuItem? = null

    private var _binding: ChatTemplatesBinding? = null
    /**
     * Throws outside the span from onCreateView to onDestroyView, so it is only read while the
     * view exists.
     */
    private val binding get() = _binding!!

    /**
     * Set from the arguments in onViewCreated. It is -1 when the key is missing and 0 when
     * newInstance used its default id.
     */
    private var templateId: Int = 0

    override fun getSubtitle(context: Context): String? {
        return context.getString(R.string.chat_template_title)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = ChatTemplatesBinding.inflate(inflater, container, false)
        val rootView = binding.root
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        Logger.hideKeyboard(activity)
    }

    /**
     * Hides the add button once the list reaches ANSWER_SLOTS. For example, 2 answers keeps it
     * visible, while 3 makes it GONE.
     */
    private fun updateAddButton(answers: List<String>) {
        updateSaveEnabled()

        if (answers.size < ANSWER_SLOTS) {
            binding.addNewAnswerButton.visibility = View.VISIBLE
        } else {
            binding.addNewAnswerButton.visibility = View.GONE
        }
    }

    /**
     * Saving needs a non-empty question, where whitespace counts as text, plus at least one
     * non-blank answer. For example, "Hi" with answers ["", " "] leaves the item disabled. Before
     * the menu is created saveMenuItem is null, so this call changes nothing.
     */
    private fun updateSaveEnabled() {
        val text = binding.editMessageView.text
        val hasQuestion = text.isNotEmpty()
        val answers = binding.answerOptionView.getAnswers()
        val hasAnyNonEmptyAnswer = answers.any { it.isNotBlank() }
        val canSave = hasQuestion && hasAnyNonEmptyAnswer
        saveMenuItem?.isEnabled = canSave
    }

    /**
     * Appends a blank slot only below the limit. It is shared by the add button, the keyboard's
     * Next action on the question and onAnswerNext from the answer view.
     */
    private fun addEmptyAnswer() {
        if (binding.answerOptionView.getAnswers().size < ANSWER_SLOTS) {
            val currentAnswers = binding.answerOptionView.getAnswers().toMutableList()
            currentAnswers.add("")
            binding.answerOptionView.setAnswers(currentAnswers)
            updateAddButton(currentAnswers)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        templateId = arguments?.getInt("template_id", -1) ?: -1
        if (templateId > 0) {
            // Each emission from the flow overwrites the current question and answers. A null
            // template clears both, and collection stops with the view's lifecycle.
            viewModel.observeTemplate(templateId).onEach { template ->
                binding.editMessageView.setText(template?.question ?: "")
                binding.answerOptionView.setAnswers(template?.answers ?: emptyList())
                updateAddButton(binding.answerOptionView.getAnswers())
            }.launchIn(viewLifecycleScope)
        } else {
            // A new template starts with three default answers, which fills every slot and hides
            // the add button at once.
            val answers = listOf(Logger.firstDefaultAnswer(), Logger.secondDefaultAnswer(), Logger.thirdDefaultAnswer())
            binding.answerOptionView.setAnswers(answers)
            updateAddButton(answers)
            binding.editMessageView.requestFocus()
            Logger.showKeyboard(activity, binding.editMessageView)
        }
        binding.editMessageView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                addEmptyAnswer()
                true
            } else {
                false
            }
        }
        binding.run {
            addNewAnswerButton.setOnClickListener {
                addEmptyAnswer()
            }
            // Removing an answer can drop the count below the limit, so the add button's
            // visibility is checked again.
            answerOptionView.onAnswerRemoved = {
                updateAddButton(answerOptionView.getAnswers())
            }
            answerOptionView.onAnswersChanged = {
                updateSaveEnabled()
            }
            answerOptionView.onAnswerNext = {
                addEmptyAnswer()
            }
            // Listen for question text changes
            editMessageView.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    updateSaveEnabled()
                }
                override fun afterTextChanged(s: Editable?) {}
            })
        }
        setupMenu()
    }

    private fun setupMenu() {
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                // The item set depends on templateId != 0, whereas loading checks > 0. Create
                // starts disabled, but Save keeps its default enabled state until
                // updateSaveEnabled runs.
                if (templateId != 0) {
                    menu.add(0, 1, 0, R.string.action_save).setShowAsActionFlags(SHOW_AS_ACTION_ALWAYS).also { saveMenuItem = it }
                    menu.add(0, 3, 0, R.string.action_delete).setShowAsActionFlags(SHOW_AS_ACTION_IF_ROOM)
                } else {
                    menu.add(0, 2, 0, R.string.action_create).setShowAsActionFlags(SHOW_AS_ACTION_ALWAYS).also { saveMenuItem = it }.apply { isEnabled = false }
                }
            }

            // Ids 1 and 2 both save. Create passes templateId 0 into ChatTemplate.
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return when (menuItem.itemId) {
                    1, 2 -> {
                        val question = binding.editMessageView.text.toString()
                        val answers = binding.answerOptionView.getAnswers()
                        val template = ChatTemplate(id = templateId, question = question, answers = answers)
                        viewModel.saveTemplate(template)
                        parentFragmentManager.popBackStack()
                        true
                    }
                    3 -> {
                        viewModel.removeTemplate(templateId)
                        parentFragmentManager.popBackStack()
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    companion object {
        fun newInstance(id: Int = 0): androidx.fragment.app.Fragment {
            return ChatTemplateFragment().apply {
                arguments = Bundle().apply {
                    putInt("template_id", id)
                }
            }
        }

        /**
         * Upper bound on the number of answers, used by both updateAddButton and addEmptyAnswer.
         */
        private const val ANSWER_SLOTS = 3
    }
}
