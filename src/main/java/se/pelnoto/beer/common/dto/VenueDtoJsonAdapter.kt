/*
 * Converts a VenueDto to and from a JSON object with Moshi. Field adapters are looked up once from
 * the Moshi instance at construction and reused on every call. fromJson matches each key against a
 * fixed name table, keeps values in nullable locals, then builds the DTO, throwing on an explicit
 * null or a missing key. toJson writes all nine fields in a fixed order.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VenueDtoJsonAdapter(moshi: Moshi) : JsonAdapter<VenueDto>() {
    /**
     * selectName returns a name's index in this table, so the branches 0 to 8 in fromJson must
     * follow this exact order; reordering one side without the other puts values into the wrong
     * fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "name", "city", "country", "description", "modified", "logo", "location",
        "enabled"
    )

    /**
     * Uses the primitive int type and is used only for id.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType, emptySet(), "id"
    )

    /**
     * One adapter serves name, city, country, description and logo; "name" is just the label it
     * was requested with.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "name"
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType, emptySet(), "modified"
    )

    /**
     * location is parsed and written by whatever adapter Moshi supplies for LocationDto.
     */
    private val locationDtoAdapter: JsonAdapter<LocationDto> = moshi.adapter(
        LocationDto::class.java, emptySet(), "location"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType, emptySet(), "enabled"
    )

    override fun toString(): String {
        // 30 is only the builder's starting capacity; the result is always
        // "GeneratedJsonAdapter(VenueDto)".
        val sb = StringBuilder(30)
        sb.append("GeneratedJsonAdapter(").append("VenueDto").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): VenueDto? {
        // Every local starts as null so that, after the loop, a key that never appeared can be
        // told apart from one that did.
        var id: Int? = null
        var name: String? = null
        var city: String? = null
        var country: String? = null
        var description: String? = null
        var modified: Long? = null
        var logo: String? = null
        var location: LocationDto? = null
        var enabled: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Gives the index of the name in options, or -1 for any name not in it; if a key
            // repeats, its later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for this non-null property throws here, before the object is
                    // finished, rather than being treated as missing.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "id", "id", reader
                    )
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "name", "name", reader
                    )
                }
                2 -> {
                    city = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "city", "city", reader
                    )
                }
                3 -> {
                    country = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "country", "country", reader
                    )
                }
                4 -> {
                    description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "description", "description", reader
                    )
                }
                5 -> {
                    modified = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "modified", "modified", reader
                    )
                }
                6 -> {
                    logo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "logo", "logo", reader
                    )
                }
                7 -> {
                    location = locationDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "location", "location", reader
                    )
                }
                8 -> {
                    enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "enabled", "enabled", reader
                    )
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped too, so the reader stops at the next name; an
                    // extra pair such as "rating": 5 is dropped.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, so the reader ends right after this object.
        reader.endObject()
        // Checks run in argument order, so the first absent key decides the error; an object that
        // lacks only "logo" fails with missingProperty for logo.
        return VenueDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            city = city ?: throw Util.missingProperty("city", "city", reader),
            country = country ?: throw Util.missingProperty(
                "country",
                "country",
                reader
            ),
            description = description ?: throw Util.missingProperty(
                "description",
                "description",
                reader
            ),
            modified = modified ?: throw Util.missingProperty("modified", "modified", reader),
            logo = logo ?: throw Util.missingProperty("logo", "logo", reader),
            location = location ?: throw Util.missingProperty("location", "location", reader),
            enabled = enabled ?: throw Util.missingProperty("enabled", "enabled", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: VenueDto?) {
        // A null value is rejected; to write nulls, callers must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Since every property is non-null, all nine names are always written, in the same order
        // as options.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("city")
        stringAdapter.toJson(writer, value.city)
        writer.name("country")
        stringAdapter.toJson(writer, value.country)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("modified")
        longAdapter.toJson(writer, value.modified)
        writer.name("logo")
        stringAdapter.toJson(writer, value.logo)
        writer.name("location")
        locationDtoAdapter.toJson(writer, value.location)
        writer.name("enabled")
        booleanAdapter.toJson(writer, value.enabled)
        writer.endObject()
    }
}
