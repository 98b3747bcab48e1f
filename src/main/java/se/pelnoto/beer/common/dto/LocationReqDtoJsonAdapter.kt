/*
 * Converts LocationReqDto to and from a JSON object holding longitude, latitude and accuracy as
 * numbers. fromJson gathers the members in any order into nullable locals and builds the object
 * only when all three have arrived. toJson always emits all three in one fixed order through a
 * single shared Double adapter.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class LocationReqDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LocationReqDto>() {
  /**
   * Position in this list is the value selectName returns, so it must stay aligned with the
   * branches 0, 1 and 2 below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("longitude", "latitude",
      "accuracy")

  private val doubleAdapter: JsonAdapter<Double> =
      moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "longitude")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("LocationReqDto").append(')')
    }

  override fun fromJson(reader: JsonReader): LocationReqDto {
    var longitude: Double? = null
    var latitude: Double? = null
    var accuracy: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // For the input {"accuracy":5,"longitude":1}, branches 2 and 0 run, latitude stays null, and
      // the missingProperty check below throws.
      when (reader.selectName(options)) {
        0 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
            "longitude", reader)
        1 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
            "latitude", reader)
        2 -> accuracy = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accuracy",
            "accuracy", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LocationReqDto(
        longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
        latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
        accuracy = accuracy ?: throw Util.missingProperty("accuracy", "accuracy", reader)
    )
  }

  /**
   * A null value is rejected here rather than written as JSON null; wrapping the adapter with
   * nullSafe handles that case before this method is reached.
   */
  override fun toJson(writer: JsonWriter, value_: LocationReqDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("longitude")
    doubleAdapter.toJson(writer, value_.longitude)
    writer.name("latitude")
    doubleAdapter.toJson(writer, value_.latitude)
    writer.name("accuracy")
    doubleAdapter.toJson(writer, value_.accuracy)
    writer.endObject()
  }
}
