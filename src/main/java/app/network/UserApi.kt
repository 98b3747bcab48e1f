/*
 * Declares the user endpoints that BeerApiClient serves through its token-adding OkHttp client.
 * Paths are relative, so "me" resolves against the base URL to ".../api/v1/me". Each call suspends
 * and returns a NetworkResponse whose error type is Unit, so a failed call keeps its status code
 * but no parsed error body. ResultMapping turns these responses into Outcome values.
 */
package app.network

import com.haroldadmin.cnradapter.NetworkResponse
import se.pelnoto.beer.common.dto.AddFriendRequest
import se.pelnoto.beer.common.dto.DrinkReqDto
import se.pelnoto.beer.common.dto.FriendDto
import se.pelnoto.beer.common.dto.HistoryDto
import se.pelnoto.beer.common.dto.InboxMessageDto
import se.pelnoto.beer.common.dto.IncomingFriendRequestDto
import se.pelnoto.beer.common.dto.LocationReqDto
import se.pelnoto.beer.common.dto.LoginReqDto
import se.pelnoto.beer.common.dto.LoginRspDto
import se.pelnoto.beer.common.dto.OutboxMessageDto
import se.pelnoto.beer.common.dto.OutgoingFriendRequestDto
import se.pelnoto.beer.common.dto.PublicUserInfoDto
import se.pelnoto.beer.common.dto.PushRegisterDto
import se.pelnoto.beer.common.dto.SendChatReq
import se.pelnoto.beer.common.dto.SendMessageReq
import se.pelnoto.beer.common.dto.SetStringDataReq
import se.pelnoto.beer.common.dto.UpdateDismissReq
import se.pelnoto.beer.common.dto.UpdateFriendReq
import se.pelnoto.beer.common.dto.UserDto
import se.pelnoto.beer.common.dto.UserSettingsDto
import org.joda.time.DateTime
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface UserApi {
    @POST("me/logout")
    suspend fun logout(): NetworkResponse<Unit, Unit>

    /**
     * This login goes through the same interceptor as the other calls, so a stored token is
     * attached to it as well.
     */
    @POST("login")
    suspend fun login(@Body loginData: LoginReqDto): NetworkResponse<LoginRspDto, Unit>

    @GET("me")
    suspend fun getMe(): NetworkResponse<UserDto, Unit>

    @POST("me/location")
    suspend fun updateLocation(@Body userData: LocationReqDto): NetworkResponse<Unit, Unit>

    @POST("me/drink")
    suspend fun updateDrink(@Body drinkData: DrinkReqDto): NetworkResponse<UserDto, Unit>

    @DELETE("me/drink")
    suspend fun deleteDrink(): NetworkResponse<UserDto, Unit>

    @DELETE("me")
    suspend fun deleteMe(): NetworkResponse<Unit, Unit>

    @PUT("me/push")
    suspend fun registerPush(@Body pushData: PushRegisterDto): NetworkResponse<Unit, Unit>

    /**
     * The trailing slash stays in the URL, so the request goes to ".../me/chat/inbox/" and not to
     * a path without it.
     */
    @GET("me/chat/inbox/")
    suspend fun getInbox(): NetworkResponse<List<InboxMessageDto>, Unit>

    /**
     * Hits the same endpoint as getInbox with a from query; for example, an id of 42 gives
     * "me/chat/inbox/?from=42".
     */
    @GET("me/chat/inbox/")
    suspend fun getInboxFrom(@Query(value = "from") fromId: Int): NetworkResponse<List<InboxMessageDto>, Unit>

    @POST("me/chat/inbox/{id}/reply")
    suspend fun replyToInboxMessage(
        @Path(value = "id") messageId: Int,
        @Body message: SetStringDataReq
    ): NetworkResponse<InboxMessageDto, Unit>

    @POST("me/message")
    suspend fun sendMessage(@Body data: SendMessageReq): NetworkResponse<Unit, Unit>

    @GET("me/chat/outbox")
    suspend fun getOutbox(
        @Query(value = "to") toId: Int
    ): NetworkResponse<List<OutboxMessageDto>, Unit>

    @POST("me/chat/outbox")
    suspend fun sendChat(@Body chatMessage: SendChatReq): NetworkResponse<OutboxMessageDto, Unit>

    /**
     * Retrofit writes the Boolean into the query as "true" or "false".
     */
    @GET("me/friends")
    suspend fun getFriends(
        @Query(value = "drinking") onlyDrinkingFriends: Boolean
    ): NetworkResponse<List<FriendDto>, Unit>

    @GET("me/friends/{id}")
    suspend fun getFriend(@Path(value = "id") id: Int): NetworkResponse<FriendDto, Unit>

    @POST("me/friends/{id}")
    suspend fun updateFriend(
        @Path(value = "id") id: Int,
        @Body data: UpdateFriendReq
    ): NetworkResponse<FriendDto, Unit>

    /**
     * Retrofit URL-encodes the username into the query string.
     */
    @GET("user")
    suspend fun getPublicUserInfo(@Query(value = "username") username: String): NetworkResponse<PublicUserInfoDto, Unit>

    /**
     * DateTimeConverterFactory writes both timestamps in UTC ISO-8601, while limit and offset are
     * sent as plain decimal numbers.
     */
    @GET("me/history/events")
    suspend fun getHistoryEvents(
        @Query(value = "from") fromTimestamp: DateTime,
        @Query(value = "to") toTimestamp: DateTime,
        @Query(value = "limit") limit: Int,
        @Query(value = "offset") offset: Int,
    ): NetworkResponse<List<HistoryDto>, Unit>

    @DELETE("me/history/events/{id}")
    suspend fun deleteHistoryEvent(@Path(value = "id") id: Int): NetworkResponse<Unit, Unit>

    @PUT("me/username")
    suspend fun updateUsername(@Body data: SetStringDataReq): NetworkResponse<UserDto, Unit>

    @PUT("me/name")
    suspend fun updateName(@Body data: SetStringDataReq): NetworkResponse<UserDto, Unit>

    /**
     * Like the PUT calls above, this DELETE returns the updated UserDto.
     */
    @DELETE("me/username")
    suspend fun deleteUsername(): NetworkResponse<UserDto, Unit>

    @POST("me/friends/{id}/message")
    suspend fun sendFriendMessage(
        @Path(value = "id") id: Int, @Body data: SendMessageReq
    ): NetworkResponse<Unit, Unit>

    @POST("me/requests/outgoing")
    suspend fun addFriendRequest(@Body data: AddFriendRequest): NetworkResponse<Unit, Unit>

    /**
     * The accepted=0 filter is fixed in the relative URL, so every call sends it and callers
     * cannot change it.
     */
    @GET("me/requests/incoming?accepted=0")
    suspend fun getIncomingRequests(): NetworkResponse<List<IncomingFriendRequestDto>, Unit>

    @POST("me/requests/incoming/{id}")
    suspend fun updateIncomingRequest(
        @Path(value = "id") id: Int,
        @Body data: UpdateDismissReq
    ): NetworkResponse<Unit, Unit>

    /**
     * Fixes the same accepted=0 filter in the URL as the incoming list does.
     */
    @GET("me/requests/outgoing?accepted=0")
    suspend fun getOutgoingRequests(): NetworkResponse<List<OutgoingFriendRequestDto>, Unit>

    @DELETE("me/requests/outgoing/{id}")
    suspend fun deleteOutgoingRequest(@Path(value = "id") id: Int): NetworkResponse<Unit, Unit>

    /**
     * Sends exactly the same DELETE to the same path as deleteOutgoingRequest.
     */
    @DELETE("me/requests/outgoing/{id}")
    suspend fun cancelOutgoingRequest(@Path(value = "id") id: Int): NetworkResponse<Unit, Unit>

    @GET("me/settings")
    suspend fun getSettings(): NetworkResponse<UserSettingsDto, Unit>

    /**
     * Sends the whole settings object as the body and gets a UserSettingsDto back.
     */
    @POST("me/settings")
    suspend fun updateSettings(@Body settingsDto: UserSettingsDto): NetworkResponse<UserSettingsDto, Unit>
}
