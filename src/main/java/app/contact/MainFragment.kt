/*
 * Runs the main drink screen: a revolver of glasses, a Compose venue picker and the child lists of
 * indicators and friends. A drink picked on the revolver goes through revolverListener to checkIn,
 * which plays a sound, reads the current venue from venueViewModel and asks checkinViewModel to
 * record the check-in. Views are reached through bindingRef, which is valid only from onCreateView
 * until onDestroyView. Flow collectors and the options menu are tied to the view lifecycle and set
 * up in onViewCreated.
 */
package app.contact

import android.Manifest
import android.content.Context
import android.content.res.Configuration
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import app.analytics.AnalyticsEvents
import app.analytics.BaseFragment
import app.analytics.CrashlyticsLogger
import app.analytics.Outcome
import app.binding.MainBinding
import app.converters.Logger
import app.converters.PreferenceStore
import app.lanrorel.DrinkOrderViewModel
import app.nearby.NearbyVenuesViewModel
import app.nearby.VenueState
import app.nearby.Venues
import app.ui.UiHelper
import app.username.MainViewModel
import app.util.activityScope
import app.util.isViewCreated
import app.util.viewLifecycleScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.pelnoto.beer.R
import se.pelnoto.beer.app.friends.FriendListFragment
import se.pelnoto.beer.common.button.Revolver
import se.pelnoto.beer.common.button.config.Drink
import se.pelnoto.beer.common.button.glasses.Glass
import theme.AppTheme

/**
 * The main screen for beer selection and buddy list.
 */
class MainFragment : BaseFragment() {

    /**
     * Read both for the sound setting and by Logger.hasLocationPermission.
     */
    private val drinkSettings: PreferenceStore by inject()

    private val appService: AnalyticsEvents by inject()
    /**
     * The activity-scoped view models are shared with other fragments of the same activity, while
     * venueViewModel belongs to this fragment alone.
     */
    private val checkinViewModel: MainViewModel by activityViewModel()
    private val viewModel: SignalViewModel by activityViewModel()
    private val venueViewModel: NearbyVenuesViewModel by viewModel()
    private val drinkOrderViewModel: DrinkOrderViewModel by activityViewModel()

    /**
     * Holds at most one player, which is replaced on each playback and set back to null when
     * playback completes.
     */
    private var mediaPlayer: MediaPlayer? = null

    private var bindingRef: MainBinding? = null
    /**
     * checkNotNull throws IllegalStateException when this is read before onCreateView or after
     * onDestroyView.
     */
    private val binding get() = checkNotNull(bindingRef)

    /**
     * The enter set animates the up arrow and the exit set animates the down arrow, each as its
     * own instance.
     */
    private val enterAnimation = FragmentAnimations.createFadeAnimationSet()
    private val exitAnimation = FragmentAnimations.createFadeAnimationSet()

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            onLocationPermissionResult(granted)
        }

    private fun checkIn(drink: Drink) {
        // Returns without a sound or a check-in while the fragment is detached and activity is
        // null.
        val activity = activity as LocationActivity? ?: return
        playDrinkSound(activity, drink.glass)

        // Runs outside the view lifecycle scope, so the view may be gone when it finishes, which
        // is why isViewCreated is checked before binding is touched.
        activityScope.launch {
            val currentState = venueViewModel.state.value
            // A venue is attached only in the near and selected states, and every other state
            // checks in with a null venue.
            val venue = when (currentState) {
                is VenueState.NearState -> currentState.venue.venue
                is VenueState.SelectedState -> currentState.venue.venue
                else -> null
            }
            val outcome = checkinViewModel.checkInDrink(drink, venue)
            if (outcome is Outcome.Failure && isViewCreated) {
                // After a failure the revolver goes back to the user's current glass before the
                // snackbar is shown.
                binding.beerButton.revolver.selectGlassForUser(checkinViewModel.userFlow.value)
                UiHelper.showLongResSnackbar(binding.beerButton.revolver, R.string.main_checkin_failed)
            }
        }
    }

    private val revolverListener = object : Revolver.RevolverListener {

        override fun onDrinkSelected(drink: Drink) {
            val context = requireContext()
            // The request does not block: checkIn runs at once whatever the user answers, and the
            // result is only logged.
            if (!Logger.hasLocationPermission(context, drinkSettings)) {
                permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }

            checkIn(drink)
        }

        override fun onSubGlassPicked(drink: Drink) {
            drinkOrderViewModel.setMainDrink(drink)
        }

        override fun onSubGlassOpened() {
            binding.beerButton.revolver.updateSubGlassForUser(checkinViewModel.userFlow.value)
        }

        // Each arrow is shown with its animation only when a sub glass exists in that direction.
        // The drink stored in drinkSelection then drives the subtitle through the collector set up
        // in onViewCreated.
        override fun onSubGlassAvailability(
            hasUpperSubGlass: Boolean,
            hasDownerSubGlass: Boolean,
            drink: Drink?
        ) {
            if (hasUpperSubGlass) {
                binding.beerButton.arrowUp.isVisible = true
                binding.beerButton.arrowUp.startAnimation(enterAnimation)
            } else {
                binding.beerButton.arrowUp.isVisible = false
            }
            if (hasDownerSubGlass) {
                binding.beerButton.arrowDown.isVisible = true
                binding.beerButton.arrowDown.startAnimation(exitAnimation)
            } else {
                binding.beerButton.arrowDown.isVisible = false
            }
            checkinViewModel.drinkSelection.value = drink
        }

        override fun onGlassFocused(type: Glass.DrinkType) {
            // Clearing the selection makes getSubtitle return an empty string until a sub glass
            // reports a drink again.
            checkinViewModel.drinkSelection.value = null
            appService.logImpressionButton(type)
        }
    }

    private fun playDrinkSound(context: Context, glass: Glass) {
        // Sounds are only played when the setting is enabled
        if (!drinkSettings.isSecondaryFlagSet) return
        try {
            // The old player is detached and released before a new one is created, so no more than
            // one player is held.
            mediaPlayer?.setOnCompletionListener(null)
            mediaPlayer?.release()
            mediaPlayer =
                MediaPlayer.create(context, R.raw.beer_opening)?.apply {
                    setOnCompletionListener {
                        mediaPlayer = null
                        it.release()
                    }
                    start()
                }
        } catch (e: RuntimeException) {
            // A RuntimeException from create or start is logged and swallowed, so a sound failure
            // never stops the check-in.
            CrashlyticsLogger.logError(crashlytics, "Caught an exception when trying to play drink sound", e)
        }
    }

    private fun onLocationPermissionResult(granted: Boolean?) {
        Logger.log(
            this,
            "Location permission granted [$granted]"
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        bindingRef = MainBinding.inflate(layoutInflater, container, false)

        val composeView = binding.root.findViewById<ComposeView>(
            R.id.venue_pin
        )
        // findViewById may return null, and then no Compose content is set.
        composeView?.setContent {
            val venueState by venueViewModel.state.collectAsState()
            val venueList by venueViewModel.venues.collectAsState()

            // Keyed on Unit, so the refresh runs once each time this content enters composition.
            LaunchedEffect(Unit) {
                venueViewModel.refreshVenues()
            }

            AppTheme {
                Venues(
                    state = venueState,
                    nearbyVenues = venueList,
                    onVenueClick = { venueViewModel.selectVenue(it) },
                    onDismiss = { venueViewModel.searchNearby() }
                )
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference means binding throws from here on, until the next onCreateView.
        this.bindingRef = null
    }

    override fun getSubtitle(context: Context): String {
        return checkinViewModel.drinkSelection.value?.getDrinkLabel(context) ?: ""
    }

    override fun onResume() {
        super.onResume()
        // Resyncs the revolver with the user's current glass each time the screen comes back to
        // the foreground.
        binding.beerButton.revolver.selectGlassForUser(checkinViewModel.userFlow.value)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.beerButton.revolver.listener = revolverListener

        // Whatever result arrives here is passed on unchanged under the same request key through
        // this fragment's setFragmentResult.
        FragmentAnimations.listenForResult(this, "BeerIndicatorListFragment.beer_map") { requestKey, bundle ->
            setFragmentResult(requestKey, bundle)
        }

        // Each event starts a fling, and the event's value is ignored.
        viewModel.events.onEach {
            binding.beerButton.revolver.startFling()
        }.launchIn(viewLifecycleScope)

        // Every emission rebinds all visible groups together with the user's current value.
        drinkOrderViewModel.visibleDrinkGroups.onEach { groups ->
            binding.beerButton.revolver.bindDrinks(groups, checkinViewModel.userFlow.value)
        }.launchIn(viewLifecycleScope)

        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()

        // Child fragments are restored after recreation, so the tag check keeps a second indicator
        // list from being added.
        if (fragmentManager.findFragmentByTag("BeerIndicatorListFragment") == null) {
            transaction.replace(
                R.id.fragmentBeerIndicators,
                BeerIndicatorListFragment.createFragment(),
                "BeerIndicatorListFragment"
            )
        }

        val friendListFragment =
            fragmentManager.findFragmentByTag("BeerMatesListFragment")
        // In landscape the friend list is added if it is absent. In portrait, one restored from an
        // earlier landscape layout is removed, for example after a rotation from landscape to
        // portrait.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (friendListFragment == null) {
                transaction.setCustomAnimations(
                    R.anim.enter_slide,
                    R.anim.exit_slide,
                    R.anim.pop_enter_slide,
                    R.anim.pop_exit_slide
                )

                transaction.add(
                    R.id.fragmentBeerMatesList,
                    FriendListFragment.newInstance(true),
                    "BeerMatesListFragment"
                )
            }
        } else if (friendListFragment != null) {
            transaction.remove(friendListFragment)
        }

        // One commit covers every operation above, and it may contain none.
        transaction.commit()

        // Refreshes the activity subtitle on every selection change, but only while an activity is
        // attached.
        checkinViewModel.drinkSelection.onEach {
            activity?.let { applySubtitle(it) }
        }.launchIn(viewLifecycleScope)

        setupMenu()
    }

    override fun isActive(): Boolean = binding.beerButton.revolver.endSubGlass()

    private fun setupMenu() {
        val activity = requireActivity() as MenuHost
        // Bound to viewLifecycleOwner at RESUMED, so the menu shows only while the view is resumed
        // and is removed when the view is destroyed.
        activity.addMenuProvider(
            object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    menuInflater.inflate(R.menu.menu_fragment_main, menu)
                }

                override fun onPrepareMenu(menu: Menu) {
                }

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    return if (menuItem.itemId == R.id.menu_friends) {
                        // The friends item publishes an empty bundle under this key and returns
                        // true to consume the click, while any other item is left to other
                        // handlers.
                        setFragmentResult(
                            "MainFragment.friend_list",
                            bundleOf()
                        )
                        true
                    } else {
                        false
                    }
                }
            },
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
    }

    companion object {

        fun newInstance(): Fragment {
            return MainFragment()
        }
    }
}
