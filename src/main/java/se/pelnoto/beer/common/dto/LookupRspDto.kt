/*
 * Response wrapping a list of FirebaseUserDto entries, annotated for a Moshi adapter.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LookupRspDto(
    val users: List<FirebaseUserDto>
)
