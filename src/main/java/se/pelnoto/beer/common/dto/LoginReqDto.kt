/*
 * Login request with an optional token, session id and email, plus a Facebook auto-verify flag
 * that defaults to true.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginReqDto(val token: String? = null,
                       val sessionId: String? = null,
                       val email: String? = null,
                       val autoVerifyFacebook: Boolean = true
) {
  constructor(token: String) : this(token, autoVerifyFacebook = true)
}
