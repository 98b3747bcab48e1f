/*
 * Reads and writes ReplyChatReq as a JSON object with the single key message. fromJson scans every
 * key and keeps the last message value it sees. It skips all other keys and throws if message is
 * null or never appears. toJson rejects a null ReplyChatReq and emits just that one key.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReplyChatReqJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ReplyChatReq>() {
  private val options: JsonReader.Options = JsonReader.Options.of("message")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ReplyChatReq").append(')') }

  override fun fromJson(reader: JsonReader): ReplyChatReq {
    var message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message",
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
    // Input without a message key, for example {} or {"other":1}, throws here instead of building
    // the request.
    return ReplyChatReq(
        message = message ?: throw Util.missingProperty("message", "message", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ReplyChatReq?) {
    // A null request is refused rather than written as JSON null, so this adapter has no output
    // path for null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
