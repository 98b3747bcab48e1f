/*
 * Shows chat templates in a vertical list where rows can be reordered by dragging a handle, opened
 * for editing by tapping, or created from a floating button. Each template list emitted by the
 * view model replaces the adapter's contents sorted by id, unless a drag is in progress. During a
 * drag the touch callback reorders the adapter's own list, and when the drag ends it hands the
 * whole list to the view model. The binding exists only between onCreateView and onDestroyView,
 * while the adapter and the lazily built touch helper live as long as the fragment and are
 * reattached to each new view.
 */
package app.chat.dao

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ManageTemplatesBinding
import app.util.viewLifecycleScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.analytics.BaseFragment
import se.pelnoto.beer.R
import se.pelnoto.beer.app.chat.ChatTemplate

class ManageTemplatesFragment : BaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; requiredBinding throws if it is read
     * outside that window.
     */
    private var binding: ManageTemplatesBinding? = null
    private val viewModel: ChatViewModel by viewModel()
    /**
     * Created with the fragment rather than the view, so its list survives view recreation until
     * the next flow emission replaces it.
     */
    private val adapter = TemplateRecyclerViewAdapter()
    /**
     * Read by the template collector so that an emission cannot overwrite the list while a row is
     * mid-drag.
     */
    private var dragging: Boolean = false

    private val requiredBinding: ManageTemplatesBinding
        get() = binding!!

    override fun getSubtitle(context: Context): String =
        context.getString(R.string.chat_messages_title)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ManageTemplatesBinding.inflate(inflater, container, false)
        return requiredBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching stops the fragment-lifetime helper from holding the destroyed RecyclerView;
        // onViewCreated attaches it to the new one.
        touchHelper.attachToRecyclerView(null)
        // Clearing the adapter drops the link between the long-lived adapter and the destroyed
        // view's RecyclerView.
        requiredBinding.templatesRecyclerView.adapter = null
        binding = null
    }

    private val touchHelper: ItemTouchHelper by lazy {
        // Only up and down drags are enabled and the swipe flags are 0, so swiping gives no
        // gesture to handle.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // The list is updated before the notification, e.g. dragging row 0 onto row 2
                // turns [A, B, C] into [B, C, A].
                val templateAdapter = (recyclerView.adapter as TemplateRecyclerViewAdapter)
                templateAdapter.moveTemplate(viewHolder.adapterPosition, target.adapterPosition)
                templateAdapter.notifyItemMoved(
                    viewHolder.adapterPosition,
                    target.adapterPosition
                )
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

            // Persists the new order once the drag has ended
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // Undoes the 0.5 alpha set in onSelectedChanged when the drag started.
                viewHolder.itemView.alpha = 1.0f
                viewModel.saveTemplates(adapter.templates)
            }

            override fun onSelectedChanged(
                viewHolder: RecyclerView.ViewHolder?,
                actionState: Int
            ) {
                super.onSelectedChanged(viewHolder, actionState)
                // Any state other than drag, including idle at the end of a gesture, clears the
                // flag.
                dragging = actionState == ItemTouchHelper.ACTION_STATE_DRAG
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder?.itemView?.alpha = 0.5f
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        touchHelper.attachToRecyclerView(requiredBinding.templatesRecyclerView)
        requiredBinding.templatesRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@ManageTemplatesFragment.adapter
        }
        requiredBinding.createNewFab.setOnClickListener(this::openNewTemplate)
        viewModel.observeTemplates()
            .onEach {
                // Updates are ignored while a row is being dragged
                if (!dragging) {
                    // The list is sorted by id, so any order not reflected in the ids is replaced
                    // by id order on every emission.
                    adapter.setTemplates(it.sortedBy { it.id })
                }
            }
            .launchIn(viewLifecycleScope)
    }

    /**
     * Opens the editor with no id argument; the back stack entry lets the back button return to
     * this list.
     */
    private fun openNewTemplate(view: View) {
        parentFragmentManager.beginTransaction()
            .replace(
                R.id.content_main_fragment_container,
                ChatTemplateFragment.newInstance()
            )
            .addToBackStack(null)
            .commit()
    }

    private fun startDrag(viewHolder: RecyclerView.ViewHolder) {
        touchHelper.startDrag(viewHolder)
    }

    inner class TemplateRecyclerViewAdapter :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Mutated in place by moveTemplate and setTemplates, and passed as is to saveTemplates.
         */
        val templates = mutableListOf<ChatTemplate>()

        override fun getItemCount(): Int = templates.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val template = templates[position]
            (holder as TemplateViewHolder).apply {
                // Stores the template's id, not its adapter position; openTemplateEditor passes
                // this value to the editor.
                templatePosition = template.id
                questionView.text = template.question
                // Shows one answer per line; null answers set null text, which a TextView shows as
                // empty.
                answerView.text = template.answers?.joinToString("\n")
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return TemplateViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_template, parent, false)
            ).apply {
                // Set once per holder, but templatePosition is read at click time, so a recycled
                // holder opens whichever template it is currently bound to.
                itemView.setOnClickListener { openTemplateEditor(this) }
                handleView.setOnTouchListener { _, event -> onTemplateTouch(this, event) }
            }
        }

        fun moveTemplate(from: Int, to: Int) {
            val template = templates[from]
            templates.removeAt(from)
            // e.g. from = 2 and to = 0 on [A, B, C] removes C and reinserts it at the front,
            // giving [C, A, B].
            templates.add(to, template)
        }

        fun setTemplates(newTemplates: List<ChatTemplate>) {
            templates.clear()
            templates.addAll(newTemplates.sortedBy { it.id })
            // Refreshes every row at once, so no per-item animations run.
            notifyDataSetChanged()
        }
    }

    private fun openTemplateEditor(holder: TemplateViewHolder) {
        parentFragmentManager.beginTransaction()
            .replace(
                R.id.content_main_fragment_container,
                ChatTemplateFragment.newInstance(holder.templatePosition)
            )
            .addToBackStack(null)
            .commit()
    }

    // Touching the handle starts dragging the row
    private fun onTemplateTouch(holder: TemplateViewHolder, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            startDrag(holder)
        }
        // Returning true consumes every event on the handle, so touching the handle never fires
        // the row's click listener.
        return true
    }

    class TemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val questionView: TextView = itemView.findViewById(R.id.textView)
        val answerView: TextView = itemView.findViewById(R.id.answerList)
        val handleView: View = itemView.findViewById(R.id.handleView)
        /**
         * Stays 0 until onBindViewHolder assigns the bound template's id.
         */
        var templatePosition: Int = 0
    }
}
