/*
 * Maps IncomingFriendRequestDto to and from JSON. fromJson collects each known key into a nullable
 * local and then builds the DTO, which is where absent required keys are reported. toJson writes
 * all five fields in declaration order. username is written even when it is null.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Reads and writes IncomingFriendRequestDto; id, email, name and dismissed must be present and
 * non-null, while username may be null or absent.
 */
class IncomingFriendRequestDtoJsonAdapter(moshi: Moshi) : JsonAdapter<IncomingFriendRequestDto>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "email", "name", "username", "dismissed")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "email")

    /**
     * This is the same String adapter type as stringAdapter, but it is typed nullable, so a JSON
     * null username is kept instead of rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "username")

    /**
     * The capacity is 46, the length of "GeneratedJsonAdapter(IncomingFriendRequestDto)": 21 + 24
     * + 1.
     */
    override fun toString(): String =
        buildString(46) {
            append("GeneratedJsonAdapter(").append("IncomingFriendRequestDto").append(')')
        }

    override fun fromJson(reader: JsonReader): IncomingFriendRequestDto {
        var id: Int? = null
        var email: String? = null
        var name: String? = null
        var username: String? = null
        var dismissed: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present but null value fails here with unexpectedNull. For example, {"id":
                // null} throws before any other key is read, while a missing "id" is only detected
                // in the constructor call below.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email",
                        "email", reader)
                2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                // A null username and an absent one both end as null, so the DTO cannot tell them
                // apart.
                3 -> username = nullableStringAdapter.fromJson(reader)
                4 -> dismissed = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dismissed",
                        "dismissed", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // When a key repeats, a later matching entry overwrites the earlier value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The required fields are checked in the order id, email, name, dismissed, so only the
        // first one missing is reported. For example, JSON holding only "email" fails on id.
        return IncomingFriendRequestDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            email = email ?: throw Util.missingProperty("email", "email", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            username = username,
            dismissed = dismissed ?: throw Util.missingProperty("dismissed", "dismissed", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: IncomingFriendRequestDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("username")
        nullableStringAdapter.toJson(writer, value_.username)
        writer.name("dismissed")
        intAdapter.toJson(writer, value_.dismissed)
        writer.endObject()
    }
}
