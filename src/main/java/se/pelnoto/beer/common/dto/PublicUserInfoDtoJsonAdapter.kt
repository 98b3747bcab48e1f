/*
 * Converts PublicUserInfoDto to and from a JSON object with Moshi. All three properties are
 * required, unknown keys are skipped, and toJson writes id, username and name in that order.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PublicUserInfoDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PublicUserInfoDto>() {
    /**
     * This order fixes the selectName indices used in fromJson: id is 0, username 1, name 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "username", "name")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "id")

    /**
     * The same adapter instance reads and writes both username and name.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "username")

    /**
     * 39 is the exact length: 21 for the prefix, 17 for the class name and 1 for the closing
     * parenthesis.
     */
    public override fun toString(): String =
        buildString(39) {
            append("GeneratedJsonAdapter(").append("PublicUserInfoDto").append(')')
        }

    public override fun fromJson(reader: JsonReader): PublicUserInfoDto {
        var id: Int? = null
        var username: String? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws unexpectedNull at once, naming the property;
                    // duplicate keys keep the last value read.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
                            "username", reader)
                }
                2 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                            reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that was never seen leaves its local variable null, and missingProperty throws
        // before construction, so a partly filled object is never returned.
        return PublicUserInfoDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            username = username ?: throw Util.missingProperty("username", "username", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: PublicUserInfoDto?): Unit {
        // Null input throws rather than writing a JSON null; wrapping the adapter with nullSafe
        // handles null before this method is reached.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("username")
        stringAdapter.toJson(writer, value_.username)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
