/*
 * Sign-up request body carrying credentials, with returnSecureToken defaulting to true.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class SignUpReqDto(
  val email: String,
  val password: String,
  val returnSecureToken: Boolean = true,
)
