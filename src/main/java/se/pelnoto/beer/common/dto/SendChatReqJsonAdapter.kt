/*
 * Converts SendChatReq to and from JSON with the keys to, message and answerOptions. fromJson
 * reads the keys in any order into nullable locals, using Int, String and List<String> adapters
 * from Moshi. It skips unknown keys and builds the object once the closing brace is read. The keys
 * to and message are mandatory and must be non-null, while answerOptions may be absent or null.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SendChatReqJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SendChatReq>() {
  /**
   * Index 0 is to, 1 is message and 2 is answerOptions, and the when cases rely on these
   * positions.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("to", "message", "answerOptions")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "to")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "answerOptions")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("SendChatReq").append(')') }

  override fun fromJson(reader: JsonReader): SendChatReq {
    var to: Int? = null
    var message: String? = null
    var answerOptions: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          to = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("to", "to", reader)
        }
        1 -> {
          message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message",
              reader)
        }
        // There is no null check here. A JSON null and a missing key both leave answerOptions
        // null, and a repeated key overwrites the earlier list.
        2 -> answerOptions = nullableListOfStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The list is passed on without a fallback, so an absent key gives answerOptions null, not an
    // empty list.
    return SendChatReq(
        to = to ?: throw Util.missingProperty("to", "to", reader),
        message = message ?: throw Util.missingProperty("message", "message", reader),
        answerOptions = answerOptions
    )
  }

  override fun toJson(writer: JsonWriter, value_: SendChatReq?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("to")
    intAdapter.toJson(writer, value_.to)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("answerOptions")
    // A null list is handed to the list adapter as it is. Whether the key then appears depends on
    // the writer's serializeNulls setting.
    nullableListOfStringAdapter.toJson(writer, value_.answerOptions)
    writer.endObject()
  }
}
