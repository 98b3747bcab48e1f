/*
 * Converts DrinkReqDto to and from JSON. While reading, mask0 records which defaulted parameters
 * had a key present. When both were present, the normal constructor is used. Otherwise Kotlin's
 * synthetic defaults constructor is found by reflection, cached in constructorRef, and given the
 * mask so it applies the defaults.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

import com.squareup.moshi.internal.Util as AdapterSupport

@Suppress("UNCHECKED_CAST", "RedundantExplicitType", "LocalVariableName",
    "RedundantVisibilityModifier")
class DrinkReqDtoJsonAdapter(moshi: Moshi) : JsonAdapter<DrinkReqDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("drinkStatus",
      "durationMinutes", "location", "drinkName", "venueId")
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "drinkStatus")
  private val nullableLocationReqDtoAdapter: JsonAdapter<LocationReqDto?> =
      moshi.adapter(LocationReqDto::class.java, emptySet(), "location")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "drinkName")
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "venueId")
  @Volatile
  private var constructorRef: Constructor<DrinkReqDto>? = null
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("DrinkReqDto").append(')') }
  override fun fromJson(reader: JsonReader): DrinkReqDto {
    var drinkStatus: Int? = null
    var durationMinutes: Int? = null
    var location: LocationReqDto? = null
    var drinkName: String? = null
    var venueId: Int? = null
    // Every bit starts set. Bit n stands for constructor parameter n, and a set bit means "use the
    // default" in the synthetic constructor.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
      // A JSON null for a primitive int field throws unexpectedNull.
      0 -> drinkStatus = intAdapter.fromJson(reader) ?: throw AdapterSupport.unexpectedNull("drinkStatus",
          "drinkStatus", reader)
      1 -> durationMinutes = intAdapter.fromJson(reader) ?: throw AdapterSupport.unexpectedNull("durationMinutes",
          "durationMinutes", reader)
      2 -> {
        location = nullableLocationReqDtoAdapter.fromJson(reader)
        // location is parameter 2, so this clears bit 2 (0x4) and marks location as supplied, even
        // when its value is null.
        mask0 = mask0 and 0xfffffffb.toInt()
      }
      3 -> drinkName = stringAdapter.fromJson(reader) ?: throw AdapterSupport.unexpectedNull("drinkName",
          "drinkName", reader)
      4 -> {
        venueId = nullableIntAdapter.fromJson(reader)
        // venueId is parameter 4, so this clears bit 4 (0x10).
        mask0 = mask0 and 0xffffffef.toInt()
      }
      -1 -> {
        // Unknown name, skip it.
        reader.skipName()
        reader.skipValue()
      }
      }
    }
    reader.endObject()
    // 0xffffffeb is all ones with bits 2 and 4 cleared, so it matches only when both keys
    // appeared. For example, JSON without venueId leaves mask0 at 0xfffffffb and takes the
    // reflective path.
    if (mask0 == 0xffffffeb.toInt()) {
      // All parameters with defaults are present.
      return DrinkReqDto(
          drinkStatus = drinkStatus ?: throw AdapterSupport.missingProperty("drinkStatus", "drinkStatus", reader),
          durationMinutes = durationMinutes ?: throw AdapterSupport.missingProperty("durationMinutes",
              "durationMinutes", reader),
          location = location,
          drinkName = drinkName ?: throw AdapterSupport.missingProperty("drinkName", "drinkName", reader),
          venueId = venueId
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("DEPRECATION")
      val localConstructor: Constructor<DrinkReqDto> = this.constructorRef ?:
          DrinkReqDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, LocationReqDto::class.java, String::class.java,
          Int::class.javaObjectType, Int::class.javaPrimitiveType, AdapterSupport.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Missing required fields still throw here. The mask makes the constructor replace location
      // or venueId with its default when its bit is set, and the trailing null fills the marker
      // slot.
      return localConstructor.newInstance(
          drinkStatus ?: throw AdapterSupport.missingProperty("drinkStatus", "drinkStatus", reader),
          durationMinutes ?: throw AdapterSupport.missingProperty("durationMinutes", "durationMinutes", reader),
          location,
          drinkName ?: throw AdapterSupport.missingProperty("drinkName", "drinkName", reader),
          venueId,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: DrinkReqDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("drinkStatus")
    intAdapter.toJson(writer, value.drinkStatus)
    writer.name("durationMinutes")
    intAdapter.toJson(writer, value.durationMinutes)
    writer.name("location")
    // Keys are written for the nullable fields too. Whether a null value actually appears in the
    // output depends on the writer's serializeNulls setting.
    nullableLocationReqDtoAdapter.toJson(writer, value.location)
    writer.name("drinkName")
    stringAdapter.toJson(writer, value.drinkName)
    writer.name("venueId")
    nullableIntAdapter.toJson(writer, value.venueId)
    writer.endObject()
  }
}
