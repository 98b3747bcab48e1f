/*
 * Converts SendMessageReq to and from a JSON object with the keys data and type. fromJson matches
 * keys through the options table and uses String and Int adapters from Moshi. It ignores unknown
 * keys and throws if either field is null or missing. toJson writes data and then type. The type
 * number is copied as it is, so values other than MSG_TYPE_CHEERS or MSG_TYPE_SIT_TIGHT pass
 * through unchecked.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SendMessageReqJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SendMessageReq>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data", "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "data")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "type")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("SendMessageReq").append(')') }

  override fun fromJson(reader: JsonReader): SendMessageReq {
    var data: String? = null
    var type: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          data = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data",
              reader)
        }
        1 -> {
          // A value such as {"type":2} yields type 2, while a JSON null here ends in an exception
          // rather than a default.
          type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Input such as {"data":"x"} reaches here with type still null and throws, since type has no
    // default value.
    return SendMessageReq(
        data = data ?: throw Util.missingProperty("data_", "data", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SendMessageReq?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    stringAdapter.toJson(writer, value_.data)
    writer.name("type")
    intAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
