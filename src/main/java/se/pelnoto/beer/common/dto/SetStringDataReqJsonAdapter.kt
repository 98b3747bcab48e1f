/*
 * Reads and writes SetStringDataReq as a one-field JSON object with Moshi's streaming API.
 * fromJson skips unknown names and needs data to be present and non-null. With no defaulted
 * parameters, it always calls the constructor directly, with no mask or reflection.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SetStringDataReqJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SetStringDataReq>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "data")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("SetStringDataReq").append(')')
    }

  public override fun fromJson(reader: JsonReader): SetStringDataReq {
    var data: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for data fails here with unexpectedNull; the error names the property
        // "data_".
        0 ->
          data = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data",
              reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the key never appeared, data is still null after the loop, and missingProperty is thrown.
    return SetStringDataReq(
        data = data ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  /**
   * Throws on a null value instead of writing JSON null.
   */
  public override fun toJson(writer: JsonWriter, value_: SetStringDataReq?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    stringAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
