/*
 * Parses and writes SendEmailRspDto as a JSON object holding one required email string. Unknown
 * keys are skipped, and a repeated email key keeps the last value. A null or absent email makes
 * fromJson throw rather than return a partial object.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SendEmailRspDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SendEmailRspDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("email")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "email")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("SendEmailRspDto").append(')') }

  override fun fromJson(reader: JsonReader): SendEmailRspDto {
    var email: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The unmatched name was skipped just above, and skipValue then discards its whole
          // value, including nested objects or arrays.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SendEmailRspDto(
        email = email ?: throw Util.missingProperty("email", "email", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SendEmailRspDto?) {
    // toJson refuses a null value outright, so it never writes JSON null for the object.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.endObject()
  }
}
