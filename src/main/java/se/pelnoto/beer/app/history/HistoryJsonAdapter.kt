/*
 * Reads and writes History as a JSON object with the keys id, timestamp, glassType, longitude,
 * latitude, accuracy and address, handing each value to an adapter taken from the given Moshi.
 * fromJson walks the object once, keeping the last value seen for each key and tracking in an int
 * mask which of the four optional keys appeared. It throws unless id, timestamp and glassType are
 * present and non-null. When every optional key appeared it calls the primary constructor;
 * otherwise it reflectively finds, caches and calls Kotlin's default-argument constructor, passing
 * the mask. toJson writes all seven keys in a fixed order.
 */
package se.pelnoto.beer.app.history

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.joda.time.DateTime
import se.pelnoto.beer.common.button.glasses.Glass

class HistoryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<History>() {
    /**
     * This order fixes the index that selectName returns: 0 for id through 6 for address, and -1
     * for any key not listed.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "timestamp",
            "glassType",
            "longitude",
            "latitude",
            "accuracy",
            "address")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "id")

    private val dateTimeAdapter: JsonAdapter<DateTime> = moshi.adapter(DateTime::class.java,
            emptySet(), "timestamp")

    private val drinkTypeAdapter: JsonAdapter<Glass.DrinkType> = moshi.adapter(Glass.DrinkType::class.java,
            emptySet(), "lastGlassType")

    /**
     * One nullable adapter serves all three coordinates.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
            emptySet(), "longitude")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "address")

    @Volatile
    private var constructorRef: Constructor<History>? = null

    override fun fromJson(reader: JsonReader): History {
        // A bit is cleared for each optional value that was read.
        var mask = -1
        // Locals are nullable so an absent key can be told apart, and the required ones are
        // checked only after the whole object has been read.
        var id: Int? = null
        var timestamp: DateTime? = null
        var lastGlassType: Glass.DrinkType? = null
        var longitude: Double? = null
        var latitude: Double? = null
        var accuracy: Double? = null
        var address: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required key throws at once through unexpectedNull, naming
                // both the property and its JSON key.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> timestamp = dateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
                        "timestamp", reader)
                2 -> lastGlassType = drinkTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastGlassType",
                        "glassType", reader)
                3 -> {
                    // An explicit JSON null still clears the bit, which yields the same null the
                    // default would.
                    longitude = nullableDoubleAdapter.fromJson(reader)
                    // Bits 0x8 through 0x40 are bits 3 to 6, matching the constructor parameter
                    // positions of longitude, latitude, accuracy and address.
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    latitude = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    accuracy = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    address = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x40.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName drops the unmatched key and skipValue its value, including any
                    // nested object or array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -121 is -1 with 0x78 cleared, i.e. all four optional bits. If only address is absent,
        // the mask ends at -57, bit 0x40 is still set, and the reflective path below runs.
        if (mask == -121) {
            // All optional values were read.
            return History(
                    id = id ?: throw Util.missingProperty("id", "id", reader),
                    timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp",
                            reader),
                    lastGlassType = lastGlassType ?: throw Util.missingProperty("lastGlassType",
                            "glassType", reader),
                    longitude = longitude,
                    latitude = latitude,
                    accuracy = accuracy,
                    address = address)
        }
        // Use the default-arguments constructor so missing values get their defaults.
        val localConstructor: Constructor<History> = this.constructorRef
                ?: History::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                        DateTime::class.java,
                        Glass.DrinkType::class.java,
                        Double::class.javaObjectType,
                        Double::class.javaObjectType,
                        Double::class.javaObjectType,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The trailing arguments are the mask, whose set bits make the constructor use that
        // parameter's default (null for all four optionals), and null for the marker parameter.
        return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
                lastGlassType ?: throw Util.missingProperty("lastGlassType", "glassType", reader),
                longitude,
                latitude,
                accuracy,
                address,
                mask,
                null)
    }

    /**
     * Keys go out in the same order as options, with lastGlassType under glassType, so the output
     * reads back through fromJson.
     */
    override fun toJson(writer: JsonWriter, value: History?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("timestamp")
        dateTimeAdapter.toJson(writer, value.timestamp)
        writer.name("glassType")
        drinkTypeAdapter.toJson(writer, value.lastGlassType)
        writer.name("longitude")
        nullableDoubleAdapter.toJson(writer, value.longitude)
        writer.name("latitude")
        nullableDoubleAdapter.toJson(writer, value.latitude)
        writer.name("accuracy")
        nullableDoubleAdapter.toJson(writer, value.accuracy)
        writer.name("address")
        nullableStringAdapter.toJson(writer, value.address)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "History" + ")"
    }
}
