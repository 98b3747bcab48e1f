/*
 * Converts SignUpReqDto to and from JSON with the keys email, password and returnSecureToken.
 * fromJson requires both strings and rejects explicit nulls. It tracks in a mask whether
 * returnSecureToken was read, and only then calls the constructor directly. Otherwise it calls the
 * cached reflective defaults constructor, so the data class default of true applies. toJson writes
 * all three keys in that order.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SignUpReqDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SignUpReqDto>() {
  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("SignUpReqDto").append(')') 
    }

  /**
   * This order sets the indices 0 to 2 tested in fromJson, so the two must stay in step.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("email", "password",
      "returnSecureToken")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "email")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "returnSecureToken")

  @Volatile
  private var constructorRef: Constructor<SignUpReqDto>? = null

  public override fun fromJson(reader: JsonReader): SignUpReqDto {
    var email: String? = null
    var password: String? = null
    // false is only a placeholder for the primitive argument when the key is missing; the mask
    // decides whether it is used.
    var returnSecureToken_: Boolean? = false
    reader.beginObject()
    // Only bit 2, for the third parameter, is ever cleared, so -1 at the end means
    // returnSecureToken was not seen.
    var mask0: Int = -1
    while (reader.hasNext()) {
      // A key seen twice is read twice and the last value wins.
      when (reader.selectName(options)) {
        0 -> {
            // email kotlin.String
            email = stringAdapter.fromJson(reader)
            // An explicit JSON null is rejected here rather than treated as a missing key.
            if (email == null) {
                throw Util.unexpectedNull("email", "email", reader)
            }
          }
        1 -> {
            // password kotlin.String
            password = stringAdapter.fromJson(reader)
            if (password == null) {
                throw Util.unexpectedNull("password", "password", reader)
            }
          }
        2 -> {
            // returnSecureToken kotlin.Boolean
            returnSecureToken_ = booleanAdapter.fromJson(reader)
            if (returnSecureToken_ == null) {
                throw Util.unexpectedNull("returnSecureToken",
                    "returnSecureToken", reader)
            }
            mask0 = mask0 and 0x00000004.inv()
          }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -5 is -1 with bit 2 cleared. Example: {"email":"a","password":"b"} leaves the mask at -1, so
    // the reflective path runs and returnSecureToken becomes true.
    if (mask0 == 0b11111111_11111111_11111111_11111011.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SignUpReqDto(
          email = email ?: throw Util.missingProperty("email", "email", reader), 
          password = password ?: throw Util.missingProperty("password", "password", reader), 
          returnSecureToken = returnSecureToken_!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST") val localConstructorRef = this.constructorRef ?: with(SignUpReqDto::class.java) {
        getDeclaredConstructor(
            java.lang.String::class.java,
            java.lang.String::class.java,
            Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
      }
      // Storing the constructor means later calls skip getDeclaredConstructor.
      constructorRef = localConstructorRef
      val defaultsArray = arrayOfNulls<Any>(5)
      // Required fields are checked before the reflective call, so a missing one raises a named
      // missing-property error instead of a reflection failure.
      defaultsArray[0] = email ?: throw Util.missingProperty("email", "email", reader)
      defaultsArray[1] = password ?: throw Util.missingProperty("password", "password", reader)
      defaultsArray[2] = returnSecureToken_
      defaultsArray[3] = mask0

      return localConstructorRef.newInstance(*defaultsArray) as SignUpReqDto
    }
  }

  public override fun toJson(writer: JsonWriter, value: SignUpReqDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value.email)

    writer.name("password")
    stringAdapter.toJson(writer, value.password)

    writer.name("returnSecureToken")
    booleanAdapter.toJson(writer, value.returnSecureToken)

    writer.endObject()
  }
}
