/*
 * Maps UserSettingsDto to and from a JSON object with the keys history and version. fromJson
 * records in a bit mask which keys it saw. When both appeared it calls the plain constructor;
 * otherwise it calls the cached defaulting constructor so Kotlin fills in the missing defaults.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

public class UserSettingsDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserSettingsDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("history", "version")

  /**
   * Uses the boxed Int type so a JSON null is accepted and kept as null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "history")

  @Volatile
  private var constructorRef: Constructor<UserSettingsDto>? = null

  override fun fromJson(reader: JsonReader): UserSettingsDto {
    var history: Int? = null
    var version: Int? = null
    // Bit 0 tracks history and bit 1 tracks version; a bit still set means use the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          history = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          version = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both bits cleared: -1 and 0xfffffffe and 0xfffffffd gives 0xfffffffc. With only history
    // present the mask is 0xfffffffe, and the constructor supplies the default for version.
    return if (mask0 == 0xfffffffc.toInt()) {
      UserSettingsDto(history, version)
    } else {
      // Looked up once and reused; the trailing null fills the marker parameter.
      val localConstructor: Constructor<UserSettingsDto> = this.constructorRef ?: UserSettingsDto::class.java.getDeclaredConstructor(Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(history, version, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: UserSettingsDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("history")
    nullableIntAdapter.toJson(writer, value_.history)
    writer.name("version")
    nullableIntAdapter.toJson(writer, value_.version)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("UserSettingsDto").append(')') }
}
