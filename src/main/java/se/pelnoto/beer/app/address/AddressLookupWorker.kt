/*
 * Background WorkManager job that turns stored map locations into display addresses, using
 * services injected through Koin. doWork first seeds an empty address cache from saved history. It
 * then refreshes the address of the one friend named by the friend_id input, or, failing that,
 * fills in every friend still lacking an address and geocodes saved history entries in batches.
 * enqueue schedules a single run that waits for a connected network, passing the friend's id when
 * one is given.
 */
package se.pelnoto.beer.app.address

import android.content.Context
import android.location.Geocoder
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.geocode.AddressCache
import app.geocode.AddressResolver
import app.history.HistoryRepository
import kotlinx.coroutines.withTimeout
import app.converters.Logger
import app.notifications.FriendNotifier
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.pelnoto.beer.app.friends.Friend
import se.pelnoto.beer.app.friends.FriendsRepository
import app.util.toLatLng

class AddressLookupWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params), KoinComponent {

	private val cache by inject<AddressCache>()
	private val friends by inject<FriendsRepository>()
	private val addresses by inject<HistoryRepository>()
	private val notifications by inject<FriendNotifier>()
	private val geocoder by inject<AddressResolver>()

	override suspend fun doWork(): Result {
		Logger.log("starting AddressLookupWorker")

		// Without a geocoding backend the run ends as a success, so WorkManager does not retry it.
		if (!Geocoder.isPresent()) return Result.success()

		// The cache is seeded only when empty, from history entries holding both a location and an
		// address.
		if (cache.getSize() == 0) {
			addresses.getAllHistory()
				.filter { it.location != null && it.address != null }
				.forEach { cache.putAddress(it.location!!.toLatLng(), it.address!!) }
			Logger.log("populating address cache done, size: ${cache.getSize()} ")
		}

		// 0 is the fallback when enqueue set no input data; if no friend matches the id, the bulk
		// path below runs instead.
		val friendId = inputData.getInt("friend_id", 0)
		friends.getFriendById(friendId)?.let { friend ->
			val loc = friend.getLocation() ?: return Result.success()

			// The lookup, the address update and the notification refresh share one 10-second
			// limit.
			withTimeout(10_000) {
				val address = geocoder.resolveAddress(loc)
				friends.updateAddress(friend, address?.displayAddress)
				// Reads the friend again after the update so the notification gets the stored
				// record with its new address.
				friends.getFriendById(friendId)?.let { f ->
					if (f.isNotificationShowing) {
						notifications.showDrinkingNotification(f, false, address)
					}
				}
			}
			return Result.success()
		} ?: run {
			friends.getAllFriends().filter { it.hasValidLocation() && it.address == null }
				.forEach {
					it.getLocation()?.let { loc ->
						val address = geocoder.resolveAddress(loc)
						friends.updateAddress(it, address?.displayAddress)
					}
				}

			val (h1, h2) = addresses.getHistory()
				.sorted()
				.partition { it.location == null }
			val onlyLocationList = h2

			// Entries without a location get the no_address marker and start the save batch.
			val bulk = h1.mapTo(mutableListOf()) {
				it.address = "no_address"
				it
			}

			onlyLocationList
				.forEach {
					it.location?.let { loc ->
						geocoder.resolveAddress(loc)?.let { address ->
							it.address = address.displayAddress
							bulk.add(it)
						}
					}

					// save in batches
					if (bulk.size >= 50) {
						addresses.saveHistory(bulk)
						bulk.clear()
					}
				}
			// Saves what remains, which may be an empty list.
			addresses.saveHistory(bulk)
		}

		return Result.success()
	}

	companion object {

		/**
		 * With no friend, no input data is set and doWork reads the friend_id fallback of 0.
		 */
		fun enqueue(context: Context, friend: Friend? = null) {
			val request =
				OneTimeWorkRequestBuilder<AddressLookupWorker>().apply {
					friend?.let {
						setInputData(workDataOf("friend_id" to it.id))
					}
					setConstraints(
						Constraints.Builder()
							.setRequiredNetworkType(NetworkType.CONNECTED)
							.build()
					)
					addTag("AddressLookupWorker")
				}.build()

			WorkManager
				.getInstance(context)
				.enqueue(request)
		}
	}
}
