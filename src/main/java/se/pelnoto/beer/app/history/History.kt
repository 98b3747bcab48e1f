/*
 * Holds one history entry: an id, a time, a drink type, and an optional position and address. An
 * entry is built either from a HistoryDto or by Moshi from JSON, where the drink type sits under
 * the key glassType. The position fields become an Android Location, and from that a
 * LatLngWrapper, lazily on first access. Both stay null when any coordinate is missing or when all
 * three are zero. Sorting puts newer entries first, while equality checks only id and address, and
 * areContentsTheSame checks every field.
 */
package se.pelnoto.beer.app.history

import android.location.Location
import androidx.annotation.Keep
import androidx.core.util.ObjectsCompat
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.util.toLatLng
import app.map.LatLngWrapper
import org.joda.time.DateTime
import se.pelnoto.beer.common.button.glasses.Glass
import se.pelnoto.beer.common.dto.HistoryDto

@JsonClass(generateAdapter = true)
@Keep
class History(
    val id: Int,
    val timestamp: DateTime,
    @Json(name = "glassType")
    val lastGlassType: Glass.DrinkType,
    val longitude: Double? = null,
    val latitude: Double? = null,
    val accuracy: Double? = null,
    var address: String? = null
) : Comparable<History> {

    /**
     * The address always starts null here, and the DTO's drink status is mapped through
     * Glass.DrinkType.lookup.
     */
    constructor(historyDto: HistoryDto) : this(
        id = historyDto.id,
        timestamp = historyDto.time,
        lastGlassType = Glass.DrinkType.lookup(historyDto.drinkStatus),
        longitude = historyDto.longitude,
        latitude = historyDto.latitude,
        accuracy = historyDto.accuracy,
        address = null
    )

    val location: Location? by lazy {
        // Worked once and then kept: 0.0, 0.0 with accuracy 0.0 gives null, but 0.0, 0.0 with
        // accuracy 5.0 gives a Location at that point.
        if (longitude == null || latitude == null || accuracy == null || isFalseLocation()) {
            null
        } else {
            Location("no_provider").apply {
                // The !! cannot fail, since the null checks above read the same immutable
                // properties.
                latitude = this@History.latitude!!
                longitude = this@History.longitude!!
                accuracy = this@History.accuracy!!.toFloat()
            }
        }
    }

    private fun isFalseLocation(): Boolean {
        return longitude == 0.0 && latitude == 0.0 && accuracy == 0.0
    }

    val latLngWrapper: LatLngWrapper? by lazy {
        location?.toLatLng()
    }

    /**
     * Unlike equals, this also checks the timestamp, drink type and coordinates, so two entries
     * with the same id and address but a different time are equal yet differ in content.
     */
    fun areContentsTheSame(other: History?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null) {
            return false
        }
        if (id != other.id) {
            return false
        }
        if (timestamp != other.timestamp) {
            return false
        }
        if (lastGlassType != other.lastGlassType) {
            return false
        }
        if (longitude != other.longitude) {
            return false
        }
        if (latitude != other.latitude) {
            return false
        }
        if (accuracy != other.accuracy) {
            return false
        }
        if (address != other.address) {
            return false
        }
        return true
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is History) {
            return false
        }
        // Only address and id are compared.
        return ObjectsCompat.equals(this.address, other.address) && this.id == other.id
    }

    /**
     * Hashes id alone, which stays consistent with equals because equal entries always share an
     * id.
     */
    override fun hashCode(): Int {
        return ObjectsCompat.hash(id)
    }

    override fun toString(): String {
        return "History{id=$id, timestamp=$timestamp, lastGlassType=$lastGlassType, longitude=$longitude, " +
                "latitude=$latitude, accuracy=$accuracy, address='$address'}"
    }

    companion object {
        const val NO_ADDRESS = "no_address"
        const val TRY_AGAIN_LATER = "try_again_later"
    }

    /**
     * The operands are swapped, so a later timestamp sorts before an earlier one, giving
     * descending time order.
     */
    override fun compareTo(other: History): Int {
        return other.timestamp.compareTo(timestamp)
    }
}
