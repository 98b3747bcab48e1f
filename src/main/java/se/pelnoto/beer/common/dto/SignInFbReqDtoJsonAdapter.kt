/*
 * Converts SignInFbReqDto to and from JSON objects with four keys, using one String adapter and
 * one Boolean adapter obtained from Moshi. fromJson accepts the keys in any order and rejects
 * explicit nulls. It records in a bit mask which of returnIdpCredential, returnSecureToken and
 * requestUri arrived. When all three arrived it calls the constructor directly; otherwise it looks
 * up the Kotlin synthetic defaults constructor once, caches it, and passes it the mask so the
 * class fills in the absent values. toJson always writes all four keys in a fixed order.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SignInFbReqDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SignInFbReqDto>() {
  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("SignInFbReqDto").append(')') 
    }

  /**
   * The position of each name here is the index selectName returns, so it must match the branch
   * numbers 0 to 3 in fromJson; unknown names give -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("postBody", "returnIdpCredential",
      "returnSecureToken", "requestUri")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "postBody")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "returnIdpCredential")

  /**
   * Cached reflective constructor; volatile so other threads see it once it is set, and a race
   * between threads only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<SignInFbReqDto>? = null

  public override fun fromJson(reader: JsonReader): SignInFbReqDto {
    var postBody: String? = null
    // Unread booleans start as false rather than null, so the primitive slot in the reflective
    // call still gets a value; the mask bit tells the constructor to ignore it.
    var returnIdpCredential_: Boolean? = false
    var returnSecureToken_: Boolean? = false
    var requestUri: String? = null
    reader.beginObject()
    // All bits start set; each defaulted parameter clears its own bit (1, 2 or 3) when read, while
    // bit 0 for postBody is never cleared.
    var mask0: Int = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // postBody kotlin.String
            postBody = stringAdapter.fromJson(reader)
            if (postBody == null) {
                throw Util.unexpectedNull("postBody", "postBody",
                    reader)
            }
          }
        1 -> {
            // returnIdpCredential kotlin.Boolean
            returnIdpCredential_ = booleanAdapter.fromJson(reader)
            if (returnIdpCredential_ == null) {
                throw Util.unexpectedNull("returnIdpCredential",
                    "returnIdpCredential", reader)
            }
            mask0 = mask0 and 0x00000002.inv()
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
        3 -> {
            // requestUri kotlin.String
            requestUri = stringAdapter.fromJson(reader)
            if (requestUri == null) {
                throw Util.unexpectedNull("requestUri", "requestUri",
                    reader)
            }
            mask0 = mask0 and 0x00000008.inv()
          }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when bits 1 to 3 are all cleared. Example: with requestUri missing, the mask is
    // -1 with only bits 1 and 2 cleared, i.e. ...11111001, so the reflective path runs.
    if (mask0 == 0b11111111_11111111_11111111_11110001.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SignInFbReqDto(
          postBody = postBody ?: throw Util.missingProperty("postBody",
              "postBody", reader), 
          returnIdpCredential = returnIdpCredential_!!, 
          returnSecureToken = returnSecureToken_!!, 
          requestUri = requestUri as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST") val localConstructorRef = this.constructorRef ?: with(SignInFbReqDto::class.java) {
        getDeclaredConstructor(
            java.lang.String::class.java,
            Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType,
            java.lang.String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
      }
      constructorRef = localConstructorRef
      // Five real arguments plus a trailing slot left null for the defaults-constructor marker
      // parameter.
      val defaultsArray = arrayOfNulls<Any>(6)
      // postBody has no bit in the mask, so its absence still throws on this path.
      defaultsArray[0] = postBody ?: throw Util.missingProperty("postBody",
          "postBody", reader)
      defaultsArray[1] = returnIdpCredential_
      defaultsArray[2] = returnSecureToken_
      // May be null when requestUri was absent; bit 3 in the mask then makes the constructor use
      // its own default instead.
      defaultsArray[3] = requestUri
      defaultsArray[4] = mask0

      return localConstructorRef.newInstance(*defaultsArray) as SignInFbReqDto
    }
  }

  public override fun toJson(writer: JsonWriter, value: SignInFbReqDto?) {
    // Nullable values must go through nullSafe(); this adapter writes only non-null objects.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("postBody")
    stringAdapter.toJson(writer, value.postBody)

    writer.name("returnIdpCredential")
    booleanAdapter.toJson(writer, value.returnIdpCredential)

    writer.name("returnSecureToken")
    booleanAdapter.toJson(writer, value.returnSecureToken)

    writer.name("requestUri")
    stringAdapter.toJson(writer, value.requestUri)

    writer.endObject()
  }
}
