/*
 * Reads and writes DeleteReqDto as a JSON object with the single key idToken. Unknown keys are
 * skipped while reading. An idToken that is null or absent makes reading fail.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util as AdapterSupport

class DeleteReqDtoJsonAdapter(moshi: Moshi) : JsonAdapter<DeleteReqDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("idToken")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "idToken")
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("DeleteReqDto").append(')') }
  override fun fromJson(reader: JsonReader): DeleteReqDto {
    var idToken: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
      // A JSON null throws unexpectedNull here, which is a different error from the
      // missingProperty thrown when the key is absent.
      0 -> idToken = stringAdapter.fromJson(reader) ?: throw AdapterSupport.unexpectedNull("idToken",
          "idToken", reader)
      -1 -> {
        // Unknown name, skip it.
        reader.skipName()
        reader.skipValue()
      }
      }
    }
    reader.endObject()
    // Reaching here with idToken still null means the key never appeared.
    return DeleteReqDto(
        idToken = idToken ?: throw AdapterSupport.missingProperty("idToken", "idToken", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: DeleteReqDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("idToken")
    stringAdapter.toJson(writer, value.idToken)
    writer.endObject()
  }
}
