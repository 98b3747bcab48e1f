/*
 * Login reply with a numeric id, token, email and session id, plus an optional name and username.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginRspDto(val id: Int, val token: String, val email: String, val name: String?,
                       val username: String?, val sessionId: String)
