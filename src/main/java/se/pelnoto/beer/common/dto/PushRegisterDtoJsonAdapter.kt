/*
 * Converts PushRegisterDto to and from a JSON object with the keys device and pushId. fromJson
 * walks the object key by key and matches each name against the options table. It hands each value
 * to an Int or String adapter obtained from the Moshi instance. The object is only built after
 * endObject, so both fields must have appeared with non-null values. toJson writes the same two
 * keys, device first.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PushRegisterDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PushRegisterDto>() {
  /**
   * Option indexes follow this order: 0 is device and 1 is pushId, and the when branches in
   * fromJson depend on it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("device", "pushId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "device")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "pushId")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("PushRegisterDto").append(')') }

  override fun fromJson(reader: JsonReader): PushRegisterDto {
    var device: Int? = null
    var pushId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          device = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device", "device",
              reader)
        }
        1 -> {
          pushId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pushId", "pushId",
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
    // Input such as {"device":3} reaches here with pushId still null and throws instead of
    // returning a partial object.
    return PushRegisterDto(
        device = device ?: throw Util.missingProperty("device", "device", reader),
        pushId = pushId ?: throw Util.missingProperty("pushId", "pushId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PushRegisterDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("device")
    intAdapter.toJson(writer, value_.device)
    writer.name("pushId")
    stringAdapter.toJson(writer, value_.pushId)
    writer.endObject()
  }
}
