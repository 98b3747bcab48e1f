/*
 * Sign-up response fields; email and originalEmail may be null, registered defaults to true, and
 * expiresIn is kept as text.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class SignUpRspDto(
  val idToken: String,
  val email: String? = null,
  val originalEmail: String? = null,
  val refreshToken: String,
  val expiresIn: String,
  val localId: String,
  val registered: Boolean = true,
)
