/*
 * Hosts the app's main screen, where a navigation drawer swaps one fragment at a time into a
 * single content container. It also sends launch intents (notification targets, group dismissals
 * and invite links) to the right screen, and walks the user through picking a nickname and
 * granting location. onCreate registers fragment result listeners, wires the views and collects
 * the view model flows; on a fresh start it selects home and handles the launch intent, and
 * onNewIntent repeats the intent handling. Selecting a drawer item goes through navigateToId,
 * which retries a failed fragment commit once after a short delay. Back-stack depth and friend
 * count drive the drawer lock state and the floating action button. The name-change dialog result
 * triggers the permission check. That check may show a rationale dialog, and its result in turn
 * requests the permissions under request code 1.
 */
package se.pelnoto.beer

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import app.about.AboutFragment
import app.analytics.AnalyticsEvents
import app.analytics.CrashlyticsLogger
import app.analytics.FlagSource
import app.analytics.Outcome
import account.UserRepository
import app.contact.AlertDialogFragment
import app.contact.ChangeNameDialogFragment
import app.contact.LocationActivity
import app.contact.MainFragment
import app.contact.SignalViewModel
import app.converters.Logger
import app.di2.clearBackStack
import app.di2.setResultListener
import app.lanrorel.LanroRelFragment
import app.feed.FeedFragment
import app.friend_request.list.FriendRequestsFragment
import app.friends.AddFriendFragment
import app.friends.db.FriendInfoFragment
import app.friends.db.FriendsViewModel
import app.history.HistoryFragment
import app.map.FriendMapFragment
import app.ui.UiHelper
import app.username.MainViewModel
import app.username.ProfileFragment
import se.pelnoto.beer.app.friends.FriendListFragment
import se.pelnoto.beer.app.login.gms.LoginActivity
import se.pelnoto.beer.app.login.rest.RestLoginActivity
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.internal.NavigationMenuView
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Registers itself as the drawer's item listener, so performIdentifierAction on the navigation
 * menu is also routed through onNavigationItemSelected and navigateToId.
 */
class MainActivity : LocationActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * These views are assigned in onCreate right after setContentView. Any earlier use, including
     * from a coroutine, throws UninitializedPropertyAccessException.
     */
    private lateinit var fab: FloatingActionButton
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navigationView: NavigationView
    private lateinit var nameView: TextView
    private lateinit var drawerToggle: ActionBarDrawerToggle

    /**
     * Koin view models scoped to this activity, so they outlive configuration changes while the
     * views above are rebuilt.
     */
    private val userViewModel: MainViewModel by viewModel()
    private val notificationViewModel: FriendsViewModel by viewModel()
    private val locationViewModel: SignalViewModel by viewModel()

    /**
     * Resolved lazily by Koin on first access.
     */
    private val beerAuth: UserRepository by inject()

    /**
     * The rationale dialog shown last. Its isAdded flag stops a second one being stacked while it
     * is still displayed.
     */
    private var permissionDialog: AlertDialogFragment? = null
    /**
     * Holds at most one scheduled navigation retry. A new failure cancels any retry already
     * waiting before scheduling its own.
     */
    private var pendingJob: Job? = null

    companion object {
        fun start(fromActivity: AppCompatActivity) {
            fromActivity.startActivity(Intent(fromActivity, MainActivity::class.java))
        }
    }

    /**
     * Runs in lifecycleScope, so the invite is cancelled if the activity is destroyed. Both
     * outcomes show a snackbar anchored to the FAB, and the failure text includes the friend's
     * name.
     */
    private fun sendFriendRequest(email: String, name: String): Job = lifecycleScope.launch {

        when (val result =
            notificationViewModel.inviteFriend(email, name, AnalyticsEvents.FriendMethod.URL)) {
            is Outcome.Success -> {
                UiHelper.instance.showShortSnackbar(
                    fab,
                    getString(R.string.add_friend_request_sent)
                )
            }
            is Outcome.Failure -> {
                UiHelper.instance.showShortSnackbar(
                    fab,
                    getString(R.string.add_friend_add_contact_failed, name)
                )
            }
        }
    }

    /**
     * Does nothing once permission is held. Otherwise it either shows an in-app rationale dialog
     * first or goes straight to the system permission prompt.
     */
    private fun checkLocationPermission() {
        if (!Logger.hasLocationPermission(this, appPreferences)) {
            if (permissionDialog?.isAdded == true) {
                // We are already displaying the location permission dialog
                return
            }
            Logger.log(this, "Permission not yet granted")
            // The rationale is shown when the system asks for one or when the stored preference
            // still allows it. The preference is cleared right away, so that route yields at most
            // one app-driven rationale.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                appPreferences.showLocationRationale()
            ) {
                appPreferences.setShowLocationRationale(false)
                // The tag lookup catches a dialog restored after recreation, when permissionDialog
                // has been reset to null but the fragment still exists.
                val previousFragment = supportFragmentManager.findFragmentByTag("permission_tag")
                if (previousFragment == null) {
                    val bundle = Bundle().apply {
                        putString("title", getString(R.string.main_location_permission_rationale_title))
                        putString("body", getString(R.string.main_location_permission_rationale_body))
                        putString("button_positive", getString(R.string.action_continue))
                        // This key matches the listener registered in onCreate, which calls
                        // requestLocationPermission when the dialog reports success.
                        putString("request_key", "MainActivity.permission_dialog")
                    }
                    val dialog = AlertDialogFragment.newInstance(bundle)
                    dialog.show(supportFragmentManager, "permission_tag")
                    permissionDialog = dialog
                }
            } else {
                requestLocationPermission()
            }
        }
    }

    private fun disableNavigationScrollBar(navigationView: NavigationView?) {
        // The nullable cast gives null only when there is no first child; a first child of another
        // type would throw ClassCastException.
        val view = navigationView?.getChildAt(0) as NavigationMenuView?
        view?.isVerticalScrollBarEnabled = false
    }

    private fun handleAddFriendUri(intent: Intent): Boolean {
        // The app's own invite links (buildFriendLink) carry the request in the fragment:
        // https://link.app.example/#addfriend?name=..&email=..
        val uri = intent.data?.let { link -> link.encodedFragment?.takeIf { it.startsWith("addfriend") }?.let { Uri.parse("https://$it") } ?: link }
        // A missing link, or one for another host, is not an invite; the caller then leaves
        // navigation alone.
        if (uri == null || uri.host != "addfriend") {
            return false
        }
        val name = uri.getQueryParameter("name")
        val email = uri.getQueryParameter("email")
        Logger.log(this, "start URI: $uri")
        Logger.log(this, "AddFriend:name: $name")
        Logger.log(this, "AddFriend:email: $email")
        // A missing or blank email or name is recorded as an exception and no request is sent.
        // Email is checked first, so a link lacking both only reports "Empty email".
        val emailToUse = email?.ifBlank { null } ?: run {
            crashlytics.recordException(RuntimeException("Empty email"))
            return false
        }
        val nameToUse = name?.ifBlank { null } ?: run {
            crashlytics.recordException(RuntimeException("Empty name"))
            return false
        }
        // Fire and forget: true is returned before the invite finishes, and the snackbar arrives
        // later.
        sendFriendRequest(emailToUse, nameToUse)
        return true
    }

    /**
     * Reads the target screen from the intent's extras, dismisses the matching notification and
     * then navigates. Only the tags below are handled; any other non-empty target is ignored.
     */
    private fun handleIntentTarget(intent: Intent) {
        val target = intent.getStringExtra("extra_target_fragment")
        // Whenever extras exist, getInt yields 0 for a missing "id", so 0 is dismissed and passed
        // on. id is therefore null only when the intent has no extras at all.
        val id = intent.extras?.let {
            val id = it.getInt("id")
            notificationViewModel.dismissNotification(id)
            id
        }
        if ("se.pelnoto.beer.action.DISMISS_GROUP" == intent.action) {
            Logger.log(this, "dismissing all notifications in database")
            notificationViewModel.dismissAllNotifications()
        }

        // With no target, only an invite link can cause navigation. On success the friend list is
        // shown so the sent request has context.
        if (target.isNullOrEmpty()) {
            if (handleAddFriendUri(intent)) {
                supportFragmentManager.clearBackStack()
                navigationView.setCheckedItem(R.id.nav_friends)
                navigationView.menu.performIdentifierAction(R.id.nav_friends, 0)
            }
            return
        }

        when (target) {
            "BeerMatesListFragment" -> {
                supportFragmentManager.clearBackStack()
                navigationView.setCheckedItem(R.id.nav_friends)
                navigationView.menu.performIdentifierAction(R.id.nav_friends, 0)
            }
            "FriendInfoFragment" -> {
                // The friend list is selected first so that popping the info screen lands there.
                supportFragmentManager.clearBackStack()
                navigationView.setCheckedItem(R.id.nav_friends)
                navigationView.menu.performIdentifierAction(R.id.nav_friends, 0)
                // Stops here only when the intent had no extras, as id is non-null otherwise.
                id ?: return
                // An existing fragment under this tag is reused as is, so its friend stays the one
                // it was created with rather than this id.
                val fragment =
                    supportFragmentManager.findFragmentByTag("FriendInfoFragment")
                        ?: FriendInfoFragment.newInstance(id, true)
                supportFragmentManager.beginTransaction().apply {
                    setCustomAnimations(R.anim.enter_slide, R.anim.exit_slide, R.anim.pop_enter_slide, R.anim.pop_exit_slide)
                    replace(R.id.content_main_fragment_container, fragment, "FriendInfoFragment")
                    // Being on the back stack makes updateDrawerState lock the drawer and switch
                    // to an up arrow.
                    addToBackStack(null)
                    commit()
                }
            }
            "BeerMapOverlayFragment" -> {
                supportFragmentManager.clearBackStack()
                navigationView.setCheckedItem(R.id.nav_map)
                navigationView.menu.performIdentifierAction(R.id.nav_map, 0)
            }
        }
    }

    /**
     * Each guard below logs and returns without scheduling a retry, because a commit would throw
     * in those states.
     */
    private fun navigateToId(id: Int, retryIfFailing: Boolean) {
        if (supportFragmentManager.isStateSaved) {
            crashlytics.log("Skipping navigateToId, isStateSaved is true. State: ${lifecycle.currentState}")
            return
        }
        if (isChangingConfigurations) {
            crashlytics.log("Skipping navigation - isChangingConfigurations")
            return
        }
        if (isFinishing) {
            crashlytics.log("Skipping navigation - isFinishing")
            return
        }

        // This transaction, with slide animations, is shared by every branch except home and
        // add-friend.
        val tx = supportFragmentManager.beginTransaction()
        tx.setCustomAnimations(R.anim.enter_slide, R.anim.exit_slide, R.anim.pop_enter_slide, R.anim.pop_exit_slide)

        try {
            when (id) {
                // Home builds its own transaction with a fade instead of the slide animations set
                // on tx.
                R.id.nav_home -> {
                    val myFragment = supportFragmentManager.findFragmentByTag("MainFragment")
                        ?: MainFragment.newInstance()
                    supportFragmentManager.beginTransaction().apply {
                        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        replace(R.id.content_main_fragment_container, myFragment, "MainFragment")
                            .commit()
                    }
                }
                R.id.nav_friends -> {
                    val myFragment = supportFragmentManager.findFragmentByTag("BeerMatesListFragment")
                        ?: FriendListFragment.newInstance(false)
                    tx.replace(R.id.content_main_fragment_container, myFragment, "BeerMatesListFragment")
                        .commit()
                }
                R.id.nav_map -> {
                    // A target id of zero or less becomes null, meaning no friend is focused. The
                    // extra is removed so a later map selection does not reuse it.
                    val targetIdSet = intent.getIntExtra("target_id", 0).takeIf { it > 0 }
                    intent.removeExtra("target_id")
                    // A map fragment already under this tag is reused, and targetIdSet is then not
                    // applied to it.
                    val myFragment = supportFragmentManager.findFragmentByTag("BeerMapOverlayFragment")
                        ?: FriendMapFragment.newInstance(targetIdSet)
                    tx.replace(R.id.content_main_fragment_container, myFragment, "BeerMapOverlayFragment")
                        .commit()
                }
                R.id.nav_feed -> {
                    tx.replace(
                        R.id.content_main_fragment_container,
                        supportFragmentManager.findFragmentByTag("FeedFragment") ?: FeedFragment.newInstance(),
                        "FeedFragment"
                    )
                        .commit()
                }
                R.id.nav_friend_requests -> {
                    tx.replace(
                        R.id.content_main_fragment_container,
                        supportFragmentManager.findFragmentByTag("FriendRequestsFragment")
                            ?: FriendRequestsFragment.newInstance(),
                        "FriendRequestsFragment"
                    )
                        .commit()
                }
                R.id.nav_history -> {
                    tx.replace(
                        R.id.content_main_fragment_container,
                        supportFragmentManager.findFragmentByTag("HistoryFragment") ?: HistoryFragment.newInstance(),
                        "HistoryFragment"
                    )
                        .commit()
                }
                // This opens a dialog instead of replacing the content, but the drawer is still
                // closed below.
                R.id.nav_add_friend -> {
                    showAddFriendDialog(supportFragmentManager)
                }
                R.id.nav_about -> {
                    tx.replace(
                        R.id.content_main_fragment_container,
                        supportFragmentManager.findFragmentByTag("AboutFragment") ?: AboutFragment.newInstance(),
                        "AboutFragment"
                    )
                        .commit()
                }
                R.id.nav_profile -> {
                    tx.replace(
                        R.id.content_main_fragment_container,
                        supportFragmentManager.findFragmentByTag("UserFragment") ?: ProfileFragment.newInstance(),
                        "UserFragment"
                    )
                        .commit()
                }
                R.id.nav_drink_config -> {
                    tx.replace(
                        R.id.content_main_fragment_container,
                        supportFragmentManager.findFragmentByTag("LanroRelFragment")
                            ?: LanroRelFragment.create(),
                        "LanroRelFragment"
                    )
                        .commit()
                }
            }
            // commit is asynchronous, so updateFabState waits before checking which fragment is
            // visible.
            updateFabState(notificationViewModel.friendCount.value)
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        } catch (e: IllegalStateException) {
            val state = lifecycle.currentState
            val isStateSaved = supportFragmentManager.isStateSaved
            when {
                !retryIfFailing -> {
                    CrashlyticsLogger.log(
                        crashlytics, Log.ERROR, "BeerTime",
                        "Skipping navigation - state: $state, isStateSaved: $isStateSaved"
                    )
                    crashlytics.recordException(e)
                    throw e
                }
                else -> {
                    pendingJob?.cancel()
                    pendingJob = lifecycleScope.launch {
                        delay(100)
                        navigateToId(id, false)
                    }
                    CrashlyticsLogger.log(
                        crashlytics, Log.ERROR, "BeerTime",
                        "Failed navigation, state: $state, isStateSaved: $isStateSaved, will retry"
                    )
                    crashlytics.recordException(e)
                }
            }
        }
        // Reached only on success, as a failing retry rethrows. For the retry call this records a
        // marker exception so successful second attempts can be counted.
        if (!retryIfFailing) {
            crashlytics.recordException(RuntimeException("Second navigation attempt succeeded"))
        }
    }

    /**
     * friendId is used only when no FriendInfoFragment already exists under its tag.
     */
    private fun showFriendInfo(friendId: Int) {
        if (supportFragmentManager.isStateSaved) {
            crashlytics.log("Skipping onContactClicked, isStateSaved is true. State: ${lifecycle.currentState}")
            return
        }
        val myFragment = supportFragmentManager.findFragmentByTag("FriendInfoFragment")
            ?: FriendInfoFragment.newInstance(friendId, true)
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.enter_slide, R.anim.exit_slide, R.anim.pop_enter_slide, R.anim.pop_exit_slide)
            replace(R.id.content_main_fragment_container, myFragment, "FriendInfoFragment")
            addToBackStack(null)
            commit()
        }
    }

    /**
     * Request code 1 is matched in onRequestPermissionsResult. Fine location is first in the
     * array, which is why grantResults[0] is the one checked there.
     */
    private fun requestLocationPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS),
            1
        )
    }

    /**
     * Showing a DialogFragment after state is saved would throw, so it is skipped with a log line.
     */
    private fun showAddFriendDialog(fragmentManager: FragmentManager) {
        if (fragmentManager.isStateSaved) {
            crashlytics.log("Skipping setAddFriendFragment, isStateSaved is true. State: ${lifecycle.currentState}")
            return
        }
        AddFriendFragment.newInstance().show(fragmentManager, "AddFriendFragment")
    }

    /**
     * Shows a snackbar for either outcome of the name update. Like other lifecycleScope work, it
     * is cancelled if the activity is destroyed.
     */
    private fun updateNickname(username: String): Job = lifecycleScope.launch {

        when (userViewModel.setUserName(username)) {
            is Outcome.Success -> UiHelper.instance.showShortResSnackbar(fab, R.string.main_nickname_updated)
            is Outcome.Failure -> UiHelper.instance.showShortResSnackbar(fab, R.string.main_nickname_update_failed)
        }
    }

    /**
     * The dialog cannot be cancelled, so a result always arrives on "MainActivity.name_change".
     * That listener then runs the location permission check.
     */
    private fun askForUserName(nameSuggestion: String) {
        Logger.log(this, "Ask user for user name, nameSuggestion: $nameSuggestion")
        val changeNickDialog = ChangeNameDialogFragment.newInstance(
            "MainActivity.name_change",
            getString(R.string.profile_change_friendly_name_title),
            getString(R.string.profile_change_name_friendly_name_body),
            nameSuggestion,
            nameSuggestion,
            getString(R.string.profile_change_name_friendly_name_help_text),
            null
        )
        changeNickDialog.isCancelable = false
        changeNickDialog.show(supportFragmentManager, "ChangeNameDialogFragment")
        // The drawer header shows the suggestion before it is confirmed; a later userFlow emission
        // overwrites it with the stored name.
        nameView.text = nameSuggestion
    }

    private fun startLoginFlow() {
        // Uses the GMS login when Play services are available and the REST login otherwise.
        when {
            UiHelper.instance.isGmsAvailable(this) -> LoginActivity.start(this)
            else -> RestLoginActivity.start(this)
        }
    }

    /**
     * With anything on the back stack, the hamburger becomes an up arrow and the drawer is locked
     * closed. At depth zero both are restored.
     */
    private fun updateDrawerState() {
        val stackDepth = supportFragmentManager.backStackEntryCount
        if (stackDepth > 0) {
            drawerToggle.isDrawerIndicatorEnabled = false
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        } else {
            drawerToggle.isDrawerIndicatorEnabled = true
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        }
        updateFabState(notificationViewModel.friendCount.value)
    }

    /**
     * The FAB shows on a visible MainFragment only while count is 0, and on a visible friend list
     * at any count; otherwise it is hidden. Calls are not coalesced: each launches its own
     * coroutine, and the last to finish decides.
     */
    private fun updateFabState(count: Int) {
        lifecycleScope.launch {
            // Gives pending fragment transactions time to settle, so isVisible reflects the screen
            // just committed.
            delay(200)
            // The FAB is shown on the main screen without friends and on the friend list
            var showFab = false
            if (supportFragmentManager.findFragmentByTag("MainFragment")?.isVisible == true && count == 0) {
                showFab = true
                fab.show()
            } else if (supportFragmentManager.findFragmentByTag("BeerMatesListFragment")?.isVisible == true) {
                showFab = true
                fab.show()
            }

            if (!showFab) {
                fab.hide()
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Always reports the item as handled, so the drawer keeps it checked even if navigation
        // was skipped or deferred.
        navigateToId(item.itemId, true)
        return true
    }

    override fun onBackPressed() {
        // An open drawer is closed first. Failing that, a content fragment that is a FlagSource
        // and whose isActive() returns true counts as having handled back.
        val handled = findViewById<DrawerLayout>(R.id.drawer_layout).run {
            if (isDrawerOpen(Gravity.START)) {
                closeDrawer(Gravity.START)
                true
            } else {
                false
            }
        } || (supportFragmentManager.findFragmentById(R.id.content_main_fragment_container) as? FlagSource)
            ?.isActive() == true

        // Ensure we always have a stable navigation state..
        if (!handled &&
            supportFragmentManager.findFragmentByTag("MainFragment")?.isVisible != true &&
            supportFragmentManager.backStackEntryCount == 0
        ) {
            // When nothing handled back, the back stack is empty and home is not visible, back
            // returns to home instead of leaving the activity.
            navigationView.setCheckedItem(R.id.nav_home)
            navigationView.menu.performIdentifierAction(R.id.nav_home, 0)
            // go to main instead
        } else if (!handled) {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Keeps the drawer toggle's indicator in step with the new configuration.
        drawerToggle.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The name is taken from the dialog, else the user's stored name, else the auth display
        // name, with blank values counted as missing. The permission check runs afterwards even if
        // the dialog did not report success.
        setResultListener("MainActivity.name_change") { _, bundle ->
            if (bundle.getBoolean("success")) {
                val nameChange = bundle.getString("name")?.takeIf { it.isNotBlank() }
                val user = userViewModel.userFlow.value
                (nameChange ?: user.name?.takeIf { it.isNotBlank() }
                ?: beerAuth.user?.displayName?.takeIf { it.isNotBlank() }
                )?.let { updateNickname(it) }
            }
            checkLocationPermission()
        }
        setResultListener("MainActivity.permission_dialog") { _, bundle ->
            if (bundle.getBoolean("success")) {
                requestLocationPermission()
            }
        }
        // Result listeners from child fragments switch drawer sections through the menu, so the
        // checked item and the content stay in sync.
        setResultListener("BeerIndicatorListFragment.beer_map") { _, _ ->
            navigationView.setCheckedItem(R.id.nav_map)
            navigationView.menu.performIdentifierAction(R.id.nav_map, 0)
        }
        setResultListener("MainFragment.friend_list") { _, _ ->
            navigationView.setCheckedItem(R.id.nav_friends)
            navigationView.menu.performIdentifierAction(R.id.nav_friends, 0)
        }
        // "friend_id" falls back to 0 if the result bundle lacks it.
        setResultListener("BeerMatesListFragment.friend_click") { _, bundle ->
            showFriendInfo(bundle.getInt("friend_id"))
        }
        beerAuth.user?.let {
            // Error reports get the signed-in user's uid when there is a user.
            crashlytics.setUserId(it.uid)
        }
        setContentView(R.layout.activity_main)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        fab = findViewById(R.id.fab)
        appBarLayout = findViewById(R.id.app_bar_layout)
        drawerLayout = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.nav_view)
        val headerLayout = navigationView.getHeaderView(0)
        nameView = headerLayout.findViewById(R.id.header_name)

        // Built without a toolbar argument. It is attached as a drawer listener in onResume and
        // synced in onPostCreate.
        drawerToggle = ActionBarDrawerToggle(
            this, drawerLayout, R.string.action_open, R.string.action_close
        )

        fab.setOnClickListener { showAddFriendDialog(supportFragmentManager) }

        // Every push or pop re-evaluates the drawer lock and the FAB.
        supportFragmentManager.addOnBackStackChangedListener {
            updateDrawerState()
        }

        navigationView.setNavigationItemSelectedListener(this)

        disableNavigationScrollBar(navigationView)

        // Each new friend count re-evaluates the FAB, which shows on the main screen only at zero
        // friends.
        notificationViewModel.friendCount.onEach {
            updateFabState(it)
        }.launchIn(lifecycleScope)

        userViewModel.userFlow.onEach {
            // A user without a JWT token is sent to login and this activity finishes. The check
            // runs on every emission, so a later sign-out has the same effect.
            if (!it.hasJwtToken()) {
                startLoginFlow()
                finish()
            } else {
                nameView.text = it.name
            }
        }.launchIn(lifecycleScope)

        if (savedInstanceState == null) {
            // Sync starts only on a fresh start, not when the activity is recreated.
            userViewModel.launchSync()
        }

        // distinctUntilChanged keeps an identical suggestion from opening the dialog twice in a
        // row.
        userViewModel.nameSuggestionFlow.distinctUntilChanged().onEach {
            askForUserName(it)
        }.launchIn(lifecycleScope)

        if (savedInstanceState == null) {
            // Home is selected first, and handleIntentTarget may then replace it with the intent's
            // target. After recreation, the fragment manager restores the previous screen instead.
            navigationView.setCheckedItem(R.id.nav_home)
            navigationView.menu.performIdentifierAction(R.id.nav_home, 0)
            handleIntentTarget(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent lets later reads, such as the map's "target_id", see this new intent rather
        // than the launch one.
        setIntent(intent)
        handleIntentTarget(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            // The toggle consumes the home button only while its drawer indicator is enabled. When
            // the back stack is non-empty, home falls through and acts as back.
            drawerToggle.onOptionsItemSelected(item) -> {
                true
            }
            item.itemId == android.R.id.home -> {
                if (supportFragmentManager.backStackEntryCount > 0) {
                    onBackPressed()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        // The drawer listener is removed here and added again in onResume, so it is only attached
        // while the activity is resumed.
        super.onPause()
        // Remove our custom Drawer Toggle
        drawerLayout.removeDrawerListener(drawerToggle)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after state restoration, so a restored back stack locks the drawer before the
        // toggle syncs its icon.
        updateDrawerState()
        drawerToggle.syncState()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        when (requestCode) {
            1 -> {
                // An empty result array, for example from an interrupted request, counts as a
                // denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.log(this, "Location permission accepted")
                    bindLocationService()
                } else {
                    Log.w("BeerTime", "Location permission denied")
                }
                // The signal is sent whether or not permission was granted.
                locationViewModel.sendSignal()
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        // Pairs with the removal in onPause.
        drawerLayout.addDrawerListener(drawerToggle) // Attach our custom Drawer Toggle
    }
}
