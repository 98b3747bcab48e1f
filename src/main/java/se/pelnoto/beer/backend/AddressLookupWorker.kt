/*
 * Fills in readable addresses for friends and history entries in the background, resolving each
 * location through the address repository, then the address cache, then the platform Geocoder.
 * doWork either handles the one friend named by the "friend_id" input and returns, or sweeps all
 * friends without an address and then all history entries without one. Lookups share
 * LocationCache, both for address strings under a location's cache key and for the time of the
 * last Geocoder call. The Launcher companion builds the work request and enqueues it.
 */
package se.pelnoto.beer.backend

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import b4.l_2
import b4.m_2
import b4.u_2
import cache.LocationCache
import friends.FriendRepository
import geo.toCacheKey
import hh.b3_2
import hh.d1_2
import hh.h_2
import hh.y0_2
import history.HistoryRepository
import logging.Logger
import notification.NotificationManager
import se.pelnoto.beer.app.friends.Friend
import se.pelnoto.beer.app.history.History
import venues.AddressRepository
import venues.AddressResult
import java.util.Locale

class AddressLookupWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params), ui.a_2 {

    // Dependencies are resolved lazily from the Koin scope of this component
    private val friendRepository: FriendRepository by lazy(hj.a_2.a.b()) {
        // All four lazy properties repeat this pattern: a ui.b_2 component supplies the scope
        // through its own a(), and any other component goes through getKoin().
        val component: ui.a_2 = this
        (if (component is ui.b_2) component.a() else component.getKoin().d().b())
            .c(FriendRepository::class, null, null)
    }
    private val addressRepository: AddressRepository by lazy(hj.a_2.a.b()) {
        val component: ui.a_2 = this
        (if (component is ui.b_2) component.a() else component.getKoin().d().b())
            .c(AddressRepository::class, null, null)
    }
    private val historyRepository: HistoryRepository by lazy(hj.a_2.a.b()) {
        val component: ui.a_2 = this
        (if (component is ui.b_2) component.a() else component.getKoin().d().b())
            .c(HistoryRepository::class, null, null)
    }
    private val notificationManager: NotificationManager by lazy(hj.a_2.a.b()) {
        val component: ui.a_2 = this
        (if (component is ui.b_2) component.a() else component.getKoin().d().b())
            .c(NotificationManager::class, null, null)
    }


    override suspend fun doWork(): Result {
        val geocoder: Geocoder?

        Logger.log("starting AddressLookupWorker")
        // Without a Geocoder backend the job reports success, not failure, so WorkManager does not
        // retry it, and no friend or history entry is touched.
        if (Geocoder.isPresent()) {
            geocoder = Geocoder(applicationContext, Locale.getDefault())
        } else
            return Result.success()

        // When the address cache reports zero, each history entry with both a location and an
        // address is passed to it under its location's cache key. lookupAddress can then reuse
        // earlier results before calling the Geocoder.
        if (LocationCache.getAddressCache().i() == 0) {
            (historyRepository.getAll()
                .filter { entry -> entry.location != null && entry.address != null }
                .forEach { history ->
                    LocationCache.getAddressCache().f(history.location!!.toCacheKey(), history.address!!)
                })
            Logger.log("populating address cache done, size: ${LocationCache.getAddressCache().i()} ")
        }
        // A missing "friend_id" reads as 0, and if getFriend returns null for it, control goes on
        // to the full sweep.
        val singleId = inputData.getInt("friend_id", 0)
        // In single-friend mode the job returns success even when the friend has no location, and
        // both sweeps are skipped.
        friendRepository.getFriend(singleId)?.let {
            it.location?.let { loc ->
                b3_2.c(10000) {
                    lookupAddress(geocoder, addressRepository, loc).also { res ->
                        friendRepository.updateAddress(it, res?.address)
                        // The friend is read again after the update, so the notification is
                        // refreshed only if it is showing at that moment, and it is given the new
                        // record.
                        friendRepository.getFriend(singleId)?.let { fr2 ->
                            if (fr2.isNotificationShowing) {
                                notificationManager.updateNotification(fr2, false, res)
                            }
                        }
                    }
                }
            }

            return Result.success()
        }
        // A friend whose lookup returns null is updated with a null address, so it still matches
        // this filter on the next run.
        friendRepository.getFriends().filter { it.hasValidLocation() && it.address == null }
            .forEach { isp ->
                isp.location?.let { loc ->
                    lookupAddress(geocoder, addressRepository, loc).also { res ->
                        friendRepository.updateAddress(isp, res?.address)
                    }
                }
            }

        // Entries without a location go to emptyList and the rest to fullList, keeping the order
        // given by sorted().
        val (emptyList, fullList) = historyRepository.getWithoutAddress().sorted()
            .partition { it.location == null }

        val result = mutableListOf<History>()
        emptyList.forEach {
            // A location-less entry can never be looked up, so it gets the literal "no_address"
            // instead.
            it.address = "no_address"
            result.add(it)
        }
        // An entry whose lookup returns null is left out of result and keeps its missing address.
        fullList.forEach {
            it.location?.let { loc ->
                lookupAddress(geocoder, addressRepository, loc)?.let { res ->
                    it.address = res.address
                    result.add(it)
                }
            }
            // Writes go in batches of 50, and the markers count toward them. With 3 location-less
            // entries and 100 resolved ones, updateAll receives 50, then 50, then 3 after the
            // loop.
            if (result.size >= 50) {
                historyRepository.updateAll(result)
                result.clear()
            }
        }
        historyRepository.updateAll(result)
        return Result.success()
    }

    /**
     * Stops at the first source that answers: the repository, then the cache, then the Geocoder.
     * Only a string built from a Geocoder result is passed to the cache, and null means no address
     * text could be built.
     */
    private suspend fun lookupAddress(
        geocoder: Geocoder,
        db: AddressRepository,
        loc: Location
    ): AddressResult? {
        var result = db.findAddress(applicationContext, loc)
        if (result != null)
            return result
        LocationCache.getAddressCache().d(loc.toCacheKey())?.let {
            Logger.log("Address found in cache")
            return AddressResult(it)
        }
        var adrs: List<Address>? = null
        h_2.e(d1_2.b()) {
            // Compares the time since the last successful Geocoder call with 100 ms; after a 30 ms
            // delta, y0_2.a receives 70.
            val delta = System.currentTimeMillis() - LocationCache.getLastLookupTime()
            if (delta < 100L)
                y0_2.a(100L - delta)

            try {
                // Asks for up to 6 results. If the call throws, adrs stays null and the last
                // lookup time keeps its old value.
                adrs = geocoder.getFromLocation(loc.latitude, loc.longitude, 6)
                LocationCache.setLastLookupTime(System.currentTimeMillis())
            } catch (e: Exception) {
            }
        }

        adrs?.let { addresses ->
            val fixedLocality = addresses.firstOrNull { it.locality != null }?.locality
            val sb = StringBuilder()
            if (addresses.isNotEmpty()) {
                val address = addresses[0]
                val thoroughfare = address.thoroughfare
                val subThoroughfare = address.subThoroughfare
                val countryName = address.countryName
                // For "Main St", "5", locality "Town" and country "Land", sb becomes "Main St
                // 5\nTown Land". A known locality also clears needsFallback.
                var needsFallback = thoroughfare == null
                if (thoroughfare != null) {
                    sb.append(thoroughfare)
                    subThoroughfare?.let { sb.append(" ").append(subThoroughfare) }
                    sb.append("\n")
                }
                fixedLocality?.let { sb.append(fixedLocality).append(" "); needsFallback = false }
                countryName?.let { sb.append(countryName) }
                // Fall back to the first address line when neither thoroughfare nor locality is known
                if (needsFallback) {
                    // The first address line is split on commas, each piece is trimmed and put on
                    // its own line, and the trailing newline is removed, so "A, B" becomes "A\nB".
                    // If getAddressLine throws, sb keeps its earlier text, such as only the
                    // country.
                    try {
                        val lines: String = address.getAddressLine(0)
                        val fragments = lines.split(",")
                        sb.setLength(0)
                        fragments.forEach { sb.append(it.trim { c -> c <= ' ' }).append("\n") }
                        sb.deleteCharAt(sb.length - 1)
                    } catch (e: Exception) {
                        Log.e("BeerTime", "Failed to create fallback address", e)
                    }
                }
            }

            // An empty builder, for instance from an empty result list, gives null.
            sb.toString().takeIf { it.isNotEmpty() }?.let {
                LocationCache.getAddressCache().f(loc.toCacheKey(), it)
                return AddressResult(it)
            }
            return null
        }
        return null
    }


    companion object Launcher {

        /**
         * When single is given, its id goes in as "friend_id", so doWork takes the single-friend
         * path.
         */
        fun enqueue(context: Context, single: Friend? = null) {
            val address = m_2.a_2(AddressLookupWorker::class.java)
            single?.let {
                val b = Data.Builder()
                b.put("friend_id", single.id)
                val input = b.build()
                address.f(input)
            }
            val constr = b4.b_2.a_2()
                .b(l_2.CONNECTED)
                .a()
            address.e(constr)
            address.a("AddressLookupWorker")
            val longWork = address.b()
            u_2.c(context)
                .a((longWork) as m_2)
        }
    }
}
