/*
 * Shows the user's drink history as a summary of glass counts per drink type above a scrollable
 * list, with an opt-in panel and an empty panel as other states. onViewCreated binds the views,
 * then collects the view model's listItems, viewState, loading and summaryText flows on the view
 * lifecycle scope; each emission re-renders the summary, switches panels, drives the refresh
 * spinner or re-applies the title. Clicking a row opens a map child fragment for that history id,
 * and deleting a row goes through the view model with snackbar feedback. An options menu, active
 * only while resumed, changes the interval and triggers opt-out, refresh and share. The adapter
 * listener is attached in onResume and cleared in onPause, so onViewCreated must have created the
 * adapter first.
 */
package app.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.BaseFragment
import app.analytics.Outcome
import app.contact.FragmentProvider
import app.history.HistoryViewModel.Interval
import app.history.HistoryViewModel.ViewState
import app.ui.UiHelper
import app.util.viewLifecycleScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import se.pelnoto.beer.R
import se.pelnoto.beer.app.history.History
import se.pelnoto.beer.common.button.glasses.Glass

class HistoryFragment : BaseFragment(), HistoryAdapter.OnHistoryItemListener {
    private lateinit var optInButton: View
    private lateinit var optInGroup: Group
    private lateinit var emptyView: TextView
    private lateinit var glassContainer: ViewGroup
    private lateinit var summaryGroup: Group
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView

    /**
     * Created in onViewCreated; onPause and onResume dereference it, so they rely on the view
     * having been created before them.
     */
    private lateinit var adapter: HistoryAdapter

    /**
     * These menu item references are filled in onPrepareMenu and stay null until the menu is first
     * prepared. onMenuItemSelected uses them to set the interval check marks.
     */
    private var menuItemDay: MenuItem? = null
    private var menuItemWeek: MenuItem? = null
    private var menuItemMonth: MenuItem? = null
    private var menuItemYear: MenuItem? = null
    private var menuItemTotal: MenuItem? = null

    /**
     * Scoped to the hosting activity, so this instance is shared with other users of the same
     * activity and outlives a recreated fragment view.
     */
    private val viewModel: HistoryViewModel by activityViewModel()
    private val mapFragmentFactory: FragmentProvider by inject()

    companion object {
        fun newInstance(): HistoryFragment {
            return HistoryFragment()
        }
    }

    /**
     * Reads the current summaryText value; the summaryText collector in onViewCreated re-applies
     * the title whenever that value changes.
     */
    override fun getTitle(context: Context): String = viewModel.summaryText.value

    override fun getSubtitle(context: Context): String = context.getString(R.string.history_title)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onPause() {
        // Clearing the listener while paused means row clicks and deletes are not handled until
        // onResume attaches it again.
        adapter.setOnItemListener(null)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adapter.setOnItemListener(this)
    }

    override fun onStart() {
        super.onStart()
        // Reloads the history each time the fragment becomes visible.
        viewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        optInButton = view.findViewById(R.id.history_opt_in_button)
        optInGroup = view.findViewById(R.id.history_opt_in_group)
        emptyView = view.findViewById(R.id.history_empty_view)
        glassContainer = view.findViewById(R.id.history_summary_glass_container)
        summaryGroup = view.findViewById(R.id.history_summary_glass_group)
        refreshLayout = view.findViewById(R.id.history_swipe_refresh)
        recyclerView = view.findViewById(R.id.history_summary_recycler_view)
        val layoutManager = LinearLayoutManager(context)

        // The swipe gesture is off; the layout serves only as a spinner, driven by the loading
        // flow below.
        refreshLayout.isEnabled = false
        recyclerView.layoutManager = layoutManager
        optInButton.setOnClickListener {
            UiHelper.showShortResSnackbar(optInButton, R.string.ios_history_opting_in)
            // Tied to the view lifecycle, so the call is cancelled if the view is destroyed. Only
            // a non-success outcome shows a second snackbar.
            viewLifecycleScope.launch {
                val result = viewModel.loadUserSettings()
                if (result !is Outcome.Success) {
                    UiHelper.showShortResSnackbar(optInButton, R.string.ios_history_opting_in_failed)
                }
            }
        }
        adapter = HistoryAdapter(requireContext())
        adapter.setHasStableIds(true)
        recyclerView.adapter = adapter

        recyclerView.addItemDecoration(SpacingItemDecoration())

        // All four collectors stop when the view is destroyed and are started again for each new
        // view.
        viewModel.listItems.onEach { filteredItems ->
            renderItems(filteredItems)
        }.launchIn(viewLifecycleScope)
        viewModel.viewState.onEach { state ->
            activity?.invalidateOptionsMenu()
            when (state) {
                ViewState.NOT_OPTED_IN -> showOptInState()
                ViewState.SHOW_HISTORY -> showHistoryState()
                ViewState.EMPTY -> showEmptyState()
            }
        }.launchIn(viewLifecycleScope)
        viewModel.loading.onEach { isLoading ->
            refreshLayout.isRefreshing = isLoading
        }.launchIn(viewLifecycleScope)
        viewModel.summaryText.onEach {
            applyTitle(requireActivity())
        }.launchIn(viewLifecycleScope)
        setupMenu()
    }

    override fun isActive(): Boolean {
        // Returns true only when a map fragment was found and removed, otherwise false.
        return removeMapFragment()
    }

    override fun onItemClick(history: History) {
        // Once state is saved, commit() would throw, so the click is ignored.
        if (childFragmentManager.isStateSaved) {
            return
        }
        // replace keeps at most one map in the container, and the tag lets removeMapFragment find
        // it later.
        val mapFragment = mapFragmentFactory.createFragmentForId(history.id)
        childFragmentManager.beginTransaction()
            .replace(R.id.history_map_container, mapFragment, "HistoryMapFragment")
            .commit()
    }

    override fun onDeleteItem(history: History) {
        viewLifecycleScope.launch {
            when (val result = viewModel.removeHistory(history)) {
                is Outcome.Success -> {
                    UiHelper.showShortResSnackbar(optInButton, R.string.history_delete_item_success)
                }
                is Outcome.Failure -> {
                    UiHelper.showShortResSnackbar(optInButton, R.string.history_delete_item_fail)
                }
            }
        }
    }

    private fun launchActivity(intent: Intent) {
        // Wraps the intent in a chooser titled with the export string; shareHistory receives this
        // function as its callback.
        startActivity(Intent.createChooser(intent, getString(R.string.action_export)))
    }

    private fun renderItems(filteredItems: List<HistoryListItem>) {
        val context = context ?: return
        // LinkedHashMap keeps types in first-seen order, and the descending sort is stable, so
        // ties keep that order. For example, items of types A, B, A, C give A=2, B=1, C=1, and the
        // rows come out as A, B, C.
        val groupCount = LinkedHashMap<Glass.DrinkType, Int>()
        // Only Item entries are counted; any other list item kind is skipped.
        filteredItems.mapNotNull { it as? HistoryListItem.Item }
            .forEach {
                groupCount[it.history.lastGlassType] = (groupCount[it.history.lastGlassType] ?: 0) + 1
            }
        val layoutInflater = LayoutInflater.from(context)
        // The summary rows are rebuilt from scratch on every emission.
        glassContainer.removeAllViews()
        val sorted = groupCount.asIterable().sortedByDescending { (_, count) -> count }
        sorted.forEach { (type, count) ->
            addGlassRow(layoutInflater, Glass.fromType(type), count)
        }
        // An empty list puts the interval-empty placeholder into the summary container instead of
        // rows.
        if (filteredItems.isEmpty()) {
            layoutInflater.inflate(R.layout.history_interval_empty, glassContainer)
        }
        adapter.replaceEntries(filteredItems)
        // Sets the same adapter again without first removing and recycling the existing item
        // views.
        recyclerView.swapAdapter(adapter, false)
    }

    private fun showEmptyState() {
        // This is the only state method that clears the glass rows.
        glassContainer.removeAllViews()
        optInGroup.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
        summaryGroup.visibility = View.GONE
        recyclerView.visibility = View.GONE
    }

    private fun showOptInState() {
        // Entering the opt-in state also closes any open map.
        removeMapFragment()
        optInGroup.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
        summaryGroup.visibility = View.GONE
        recyclerView.visibility = View.GONE
    }

    private fun showHistoryState() {
        optInGroup.visibility = View.GONE
        emptyView.visibility = View.GONE
        summaryGroup.visibility = View.VISIBLE
        recyclerView.visibility = View.VISIBLE
    }

    private fun addGlassRow(inflater: LayoutInflater, glassView: Glass, count: Int?): Boolean {
        // A null or non-positive count adds no row and returns false; renderItems ignores the
        // result.
        if (count == null || count < 1) {
            return false
        }
        val row = inflater.inflate(R.layout.history_glass, glassContainer, false)
        val glass = row.findViewById<ImageView>(R.id.history_glass)
        val amount = row.findViewById<TextView>(R.id.history_glass_count)
        glass.setImageResource(glassView.getIconRes(false))
        amount.text = count.toString()
        glassContainer.addView(row)
        return true
    }

    private fun setupMenu() {
        // Throws ClassCastException if the hosting activity is not a MenuHost.
        val activity = requireActivity() as MenuHost
        activity.addMenuProvider(
            object : MenuProvider {
                override fun onPrepareMenu(menu: Menu) {
                    val optOut = menu.findItem(R.id.menu_history_opt_out)
                    val share = menu.findItem(R.id.menu_history_share)
                    // True in both the SHOW_HISTORY and EMPTY states, so opt-out and share are
                    // hidden only before opt-in.
                    val optedOut = viewModel.viewState.value != ViewState.NOT_OPTED_IN
                    optOut.isVisible = optedOut
                    share.isVisible = optedOut
                    menuItemDay = menu.findItem(R.id.menu_history_interval_24h)
                    menuItemWeek = menu.findItem(R.id.menu_history_interval_week)
                    menuItemMonth = menu.findItem(R.id.menu_history_interval_month)
                    menuItemYear = menu.findItem(R.id.menu_history_interval_year)
                    menuItemTotal = menu.findItem(R.id.menu_history_interval_total)
                }

                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    menuInflater.inflate(R.menu.menu_history, menu)
                }

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    when (menuItem.itemId) {
                        // Opening the interval submenu checks the entry that matches the current
                        // interval. This branch does not return, so it ends in return false and
                        // the menu system carries on opening the submenu.
                        R.id.menu_history_interval -> {
                            // Prepare sub menu selection
                            val interval = viewModel.interval.value
                            menuItemDay?.isChecked = interval == Interval.DAY
                            menuItemWeek?.isChecked = interval == Interval.WEEK
                            menuItemMonth?.isChecked = interval == Interval.MONTH
                            menuItemYear?.isChecked = interval == Interval.YEAR
                            menuItemTotal?.isChecked = interval == Interval.TOTAL
                        }
                        R.id.menu_history_interval_24h -> {
                            viewModel.setInterval(Interval.DAY)
                            return true
                        }
                        R.id.menu_history_interval_week -> {
                            viewModel.setInterval(Interval.WEEK)
                            return true
                        }
                        R.id.menu_history_interval_month -> {
                            viewModel.setInterval(Interval.MONTH)
                            return true
                        }
                        R.id.menu_history_interval_year -> {
                            viewModel.setInterval(Interval.YEAR)
                            return true
                        }
                        R.id.menu_history_interval_total -> {
                            viewModel.setInterval(Interval.TOTAL)
                            return true
                        }
                        R.id.menu_history_opt_out -> {
                            UiHelper.showShortSnackbar(optInButton, getString(R.string.ios_history_opting_out))
                            viewLifecycleScope.launch {
                                // Opting out calls loadUserSettingsAlt; as with opting in, only a
                                // failure is reported.
                                if (viewModel.loadUserSettingsAlt() !is Outcome.Success) {
                                    UiHelper.showShortSnackbar(
                                        optInButton,
                                        getString(R.string.ios_history_opting_out_failed)
                                    )
                                }
                            }
                            return true
                        }
                        R.id.menu_history_refresh -> {
                            // The menu passes true here, whereas onStart calls refresh() without
                            // an argument.
                            viewModel.refresh(true)
                            return true
                        }
                        R.id.menu_history_share -> {
                            // Uses the fragment's lifecycleScope rather than the view's, so
                            // sharing survives the destruction of the view but not of the
                            // fragment.
                            lifecycleScope.launch {
                                viewModel.shareHistory(::launchActivity)
                            }
                            return true
                        }
                    }
                    return false
                }
            },
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
    }

    private fun removeMapFragment(): Boolean {
        return childFragmentManager.findFragmentByTag("HistoryMapFragment")?.let {
            childFragmentManager.beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
            true
        } ?: false
    }
}
