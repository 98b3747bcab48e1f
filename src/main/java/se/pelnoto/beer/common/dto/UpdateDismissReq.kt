/*
 * Holds one integer, dismissed, for a JSON request body; Moshi generates its adapter.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateDismissReq(
    val dismissed: Int,
)
