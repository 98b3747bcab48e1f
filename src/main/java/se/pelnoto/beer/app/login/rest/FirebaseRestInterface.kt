/*
 * Declares the suspend POST calls of the account REST API. FirebaseRest builds the implementation
 * with Moshi bodies and adds the key query parameter to each request, so callers pass only the
 * request DTO.
 */
package se.pelnoto.beer.app.login.rest

import com.haroldadmin.cnradapter.NetworkResponse
import retrofit2.http.Body
import retrofit2.http.POST
import se.pelnoto.beer.common.dto.DeleteReqDto
import se.pelnoto.beer.common.dto.ErrorResponse
import se.pelnoto.beer.common.dto.FirebaseUserDto
import se.pelnoto.beer.common.dto.LookupProvidersReqDto
import se.pelnoto.beer.common.dto.LookupProvidersRspDto
import se.pelnoto.beer.common.dto.LookupReqDto
import se.pelnoto.beer.common.dto.LookupRspDto
import se.pelnoto.beer.common.dto.SendEmailRspDto
import se.pelnoto.beer.common.dto.SendResetPasswordEmailDto
import se.pelnoto.beer.common.dto.SendVerifyEmailReqDto
import se.pelnoto.beer.common.dto.SignInFbReqDto
import se.pelnoto.beer.common.dto.SignUpReqDto
import se.pelnoto.beer.common.dto.SignUpRspDto
import se.pelnoto.beer.common.dto.UpdateProfileReqDto

/**
 * Identity Toolkit v1 account endpoints. Every call returns a NetworkResponse whose error type is
 * ErrorResponse.
 */
interface FirebaseRestInterface {

    /**
     * Sign-up and password sign-in share one request DTO and one response DTO, and only the path
     * differs.
     */
    @POST("v1/accounts:signUp")
    suspend fun signUp(@Body signUpBody: SignUpReqDto): NetworkResponse<SignUpRspDto, ErrorResponse>

    @POST("v1/accounts:signInWithPassword")
    suspend fun signIn(@Body signInBody: SignUpReqDto): NetworkResponse<SignUpRspDto, ErrorResponse>

    /**
     * Facebook sign-in goes through the generic identity-provider endpoint, with the token carried
     * in SignInFbReqDto.
     */
    @POST("v1/accounts:signInWithIdp")
    suspend fun signInWithFb(@Body signInBody: SignInFbReqDto): NetworkResponse<SignUpRspDto, ErrorResponse>

    /**
     * Both email calls post to sendOobCode, so the request DTO type is all that tells a reset
     * email from a verification email.
     */
    @POST("v1/accounts:sendOobCode")
    suspend fun sendResetPasswordEmail(@Body postBody: SendResetPasswordEmailDto): NetworkResponse<SendEmailRspDto, ErrorResponse>

    @POST("v1/accounts:sendOobCode")
    suspend fun sendVerifyEmail(@Body postBody: SendVerifyEmailReqDto): NetworkResponse<SendEmailRspDto, ErrorResponse>

    @POST("v1/accounts:lookup")
    suspend fun lookupUser(@Body lookupBody: LookupReqDto): NetworkResponse<LookupRspDto, ErrorResponse>

    /**
     * createAuthUri reports the sign-in providers registered for an identifier, despite the
     * lookup-style name of this method.
     */
    @POST("v1/accounts:createAuthUri")
    suspend fun lookupProviders(@Body lookupBody: LookupProvidersReqDto): NetworkResponse<LookupProvidersRspDto, ErrorResponse>

    @POST("v1/accounts:update")
    suspend fun updateProfile(@Body update: UpdateProfileReqDto): NetworkResponse<FirebaseUserDto, ErrorResponse>

    /**
     * Delete has no response body to read, so success carries Unit.
     */
    @POST("v1/accounts:delete")
    suspend fun deleteAccount(@Body deleteBody: DeleteReqDto): NetworkResponse<Unit, ErrorResponse>
}
