/*
 * Reads and writes UpdateDismissReq as a JSON object holding one integer field, dismissed, with
 * Moshi. fromJson skips any other key and rejects a null or missing dismissed. toJson writes only
 * that key.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonUtil

class UpdateDismissReqJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UpdateDismissReq>() {
    private val options: JsonReader.Options = JsonReader.Options.of("dismissed")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "dismissed")

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("UpdateDismissReq").append(')')
    }

    override fun fromJson(reader: JsonReader): UpdateDismissReq {
        // This stays null until the key is read, so the end of fromJson can tell that the key was
        // missing.
        var dismissed: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    dismissed = intAdapter.fromJson(reader)
                    // A JSON null is rejected here because the field is a non-null Int.
                    if (dismissed == null) {
                        throw JsonUtil.unexpectedNull("dismissed", "dismissed", reader)
                    }

                }
            }
        }
        reader.endObject()
        // A body without dismissed, such as {}, throws a missing-property error after the object
        // is closed.
        return UpdateDismissReq(dismissed ?: throw JsonUtil.missingProperty("dismissed", "dismissed", reader))
    }

    override fun toJson(writer: JsonWriter, value: UpdateDismissReq?) {
        // Null values are refused; callers that need to write null must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dismissed")
        intAdapter.toJson(writer, value.dismissed)
        writer.endObject()
    }
}
