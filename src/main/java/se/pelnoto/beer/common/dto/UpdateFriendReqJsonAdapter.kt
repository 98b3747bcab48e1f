/*
 * Reads and writes UpdateFriendReq as a JSON object with a single string field, alias, through
 * Moshi. fromJson ignores any other key and fails on a null or missing alias. toJson emits just
 * that key.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonUtil

class UpdateFriendReqJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UpdateFriendReq>() {
    private val options: JsonReader.Options = JsonReader.Options.of("alias")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "alias")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("UpdateFriendReq").append(')')
    }

    override fun fromJson(reader: JsonReader): UpdateFriendReq {
        // This stays null until the alias key is read, so an absent key is caught after the loop.
        var alias: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    alias = stringAdapter.fromJson(reader)
                    // An explicit null for alias fails at once instead of being taken as missing.
                    if (alias == null) {
                        throw JsonUtil.unexpectedNull("alias", "alias", reader)
                    }

                }
            }
        }
        reader.endObject()
        // An object such as {"other":1} ends the loop with alias still null, so this line throws.
        return UpdateFriendReq(alias ?: throw JsonUtil.missingProperty("alias", "alias", reader))
    }

    override fun toJson(writer: JsonWriter, value: UpdateFriendReq?) {
        // Writing a null value throws; wrap the adapter with nullSafe() to allow it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("alias")
        stringAdapter.toJson(writer, value.alias)
        writer.endObject()
    }
}
