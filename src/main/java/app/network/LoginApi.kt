/*
 * Blocking login call that BeerApiClient runs with execute() inside its OkHttp interceptor, where
 * suspend functions cannot be called.
 */
package app.network

import se.pelnoto.beer.common.dto.LoginReqDto
import se.pelnoto.beer.common.dto.LoginRspDto
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginApi {

    @POST("login")
    fun login(@Body loginData: LoginReqDto): Call<LoginRspDto>
}
