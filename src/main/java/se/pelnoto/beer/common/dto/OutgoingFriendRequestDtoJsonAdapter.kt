/*
 * Reads and writes OutgoingFriendRequestDto as a JSON object with Moshi, using one shared adapter
 * per value type: intAdapter for id, stringAdapter for the required strings and
 * nullableStringAdapter for username. fromJson matches each key against options by index, keeps
 * the last value seen for each property and builds the DTO once the object ends. toJson writes the
 * four keys in a fixed order. Every field is a val, so one instance can serve many calls.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class OutgoingFriendRequestDtoJsonAdapter(moshi: Moshi) : JsonAdapter<OutgoingFriendRequestDto>() {
    /**
     * selectName returns a position in this list, so the when branches in fromJson must keep the
     * same order: id is 0, name 1, username 2, email 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "username", "email")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "username")

    /**
     * The capacity 46 is the exact length: 21 characters of prefix, 24 of the class name and 1 for
     * the closing parenthesis.
     */
    public override fun toString(): String =
        buildString(46) {
            append("GeneratedJsonAdapter(").append("OutgoingFriendRequestDto").append(')')
        }

    public override fun fromJson(reader: JsonReader): OutgoingFriendRequestDto {
        var id: Int? = null
        var name: String? = null
        var username: String? = null
        var email: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for id, name or email throws at once, while a key that is absent
                    // is only caught after the loop, when the DTO is built.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                            "name", reader)
                }
                2 -> {
                    // username accepts both an explicit null and a missing key, and either way it
                    // stays null.
                    username = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email",
                            "email", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return OutgoingFriendRequestDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            username = username,
            email = email ?: throw Util.missingProperty("email", "email", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: OutgoingFriendRequestDto?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("username")
        nullableStringAdapter.toJson(writer, value_.username)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.endObject()
    }
}
