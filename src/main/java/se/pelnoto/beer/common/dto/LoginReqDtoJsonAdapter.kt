/*
 * Converts LoginReqDto to and from a JSON object with three optional strings and a boolean.
 * fromJson records in a bit mask which members appeared. When every member is present, it calls
 * the primary constructor directly. Otherwise it uses reflection to call the constructor Kotlin
 * offers for default arguments, so absent members get their declared defaults. toJson writes all
 * four members, nulls included.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

import com.squareup.moshi.internal.Util

class LoginReqDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LoginReqDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("token", "sessionId", "email",
      "autoVerifyFacebook")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "token")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "autoVerifyFacebook")

  /**
   * Caches the reflective constructor lookup, which is filled on first use; it is volatile so that
   * a reference stored by one thread is seen by others.
   */
  @Volatile
  private var constructorRef: Constructor<LoginReqDto>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("LoginReqDto").append(')')
    }

  override fun fromJson(reader: JsonReader): LoginReqDto {
    var token: String? = null
    var sessionId: String? = null
    var email: String? = null
    var autoVerifyFacebook: Boolean? = false
    // All bits start set, and each member read clears its own bit (token bit 0, sessionId bit 1,
    // email bit 2, autoVerifyFacebook bit 3), so a bit still set means that member was absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          token = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          sessionId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          autoVerifyFacebook = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("autoVerifyFacebook", "autoVerifyFacebook", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only when all four low bits are cleared was every member given, and only then has the false
    // placeholder in autoVerifyFacebook been replaced by a read value.
    return if (mask0 == 0xfffffff0.toInt()) {
      LoginReqDto(
          token = token,
          sessionId = sessionId,
          email = email,
          autoVerifyFacebook = autoVerifyFacebook!!
      )
    } else {
      val localConstructor: Constructor<LoginReqDto> =
          this.constructorRef ?:
          LoginReqDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // For the input {"token":"t"} the mask is 0xfffffffe, and the set bits 1 to 3 make this
      // constructor use null for sessionId and email and true for autoVerifyFacebook, ignoring the
      // values passed for them.
      localConstructor.newInstance(
          token,
          sessionId,
          email,
          autoVerifyFacebook,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: LoginReqDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    nullableStringAdapter.toJson(writer, value_.token)
    writer.name("sessionId")
    nullableStringAdapter.toJson(writer, value_.sessionId)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("autoVerifyFacebook")
    booleanAdapter.toJson(writer, value_.autoVerifyFacebook)
    writer.endObject()
  }
}
