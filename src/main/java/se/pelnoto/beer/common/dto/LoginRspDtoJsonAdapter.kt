/*
 * Converts LoginRspDto to and from a JSON object with Moshi. fromJson reads keys in any order into
 * local variables and skips unknown keys. It builds the DTO only after the object is closed.
 * toJson writes all six fields in a fixed order. id, token, email and sessionId are required and
 * non-null, while name and username may be absent or null. The three delegate adapters are fetched
 * once from the Moshi instance at construction and reused on every call.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class LoginRspDtoJsonAdapter(moshi: Moshi) : JsonAdapter<LoginRspDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "token", "email", "name", "username", "sessionId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "id")

    /**
     * Shared by token, email and sessionId; the "token" argument only labels this lookup.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "token")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Capacity 33 is the exact length of the resulting text "GeneratedJsonAdapter(LoginRspDto)".
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("LoginRspDto").append(')')
    }

    override fun fromJson(reader: JsonReader): LoginRspDto {
        reader.beginObject()
        var id: Int? = null
        var token: String? = null
        var email: String? = null
        var name: String? = null
        var username: String? = null
        var sessionId: String? = null
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for a key not listed; a repeated
            // key simply overwrites the earlier value.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    // The elvis throw turns a JSON null for a required field into an error naming
                    // that field, before the missing-property checks run.
                    token = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token", reader)
                }
                2 -> {
                    email = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email", reader)
                }
                3 -> {
                    // Nullable fields accept JSON null and stay null when the key is absent, so
                    // they need no check after the loop.
                    name = this.nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    username = this.nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    sessionId = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)
                }
            }
        }
        reader.endObject()
        // Required fields still null here were never in the object, e.g.
        // {"id":1,"token":"t","email":"e"} fails on sessionId.
        return LoginRspDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            token = token ?: throw Util.missingProperty("token", "token", reader),
            email = email ?: throw Util.missingProperty("email", "email", reader),
            name = name,
            username = username,
            sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LoginRspDto?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        this.intAdapter.toJson(writer, value_.id)
        writer.name("token")
        this.stringAdapter.toJson(writer, value_.token)
        writer.name("email")
        this.stringAdapter.toJson(writer, value_.email)
        // name and username are passed through even when null; how a null value appears in the
        // output depends on the writer's settings.
        writer.name("name")
        this.nullableStringAdapter.toJson(writer, value_.name)
        writer.name("username")
        this.nullableStringAdapter.toJson(writer, value_.username)
        writer.name("sessionId")
        this.stringAdapter.toJson(writer, value_.sessionId)
        writer.endObject()
    }
}
