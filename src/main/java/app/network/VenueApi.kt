/*
 * Fetches the venue list filtered by a since query, through a client that adds no bearer token.
 */
package app.network

import com.haroldadmin.cnradapter.NetworkResponse
import se.pelnoto.beer.common.dto.VenueDto
import retrofit2.http.GET
import retrofit2.http.Query

interface VenueApi {
    @GET("venues")
    suspend fun getVenues(@Query("since") since: Long): NetworkResponse<List<VenueDto>, Unit>
}
