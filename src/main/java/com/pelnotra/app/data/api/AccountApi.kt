package com.pelnotra.app.data.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Account backend (base URL from AccountClient) and, on its own host, the quota service (QuotaManager).
 * Paths, relative to the base:
 *   POST api/auth/register, POST api/auth/login, POST api/auth/logout, GET api/user/profile,
 *   POST api/sync/backup, GET api/sync/restore, GET api/sync/status,
 *   POST api/stats, POST api/heartbeat,
 *   GET api/announcements/latest, GET api/announcements,
 *   GET api/messages, POST api/messages, POST api/messages/{id}/read, GET api/messages/unread-count,
 *   GET api/app/version (UpdateManager),
 *   GET api/quota, POST api/quota/check, POST api/quota/consume, POST api/quota/redeem.
 * The token goes in the header "Authorization: Bearer <token>". Account replies are
 * {code (200 = ok), message, data}; quota replies are {success, message, data}.
 */
interface AccountApi {

    /**
     * A body return type makes each call throw HttpException on a non-2xx reply and IOException on
     * network failure.
     */
    @POST("api/auth/register")
    suspend fun register(@Body request: RegisterRequest): AuthResponse

    @POST("api/auth/login")
    suspend fun login(@Body request: LoginRequest): AuthResponse

    /**
     * token is sent as the whole header value, so callers pass "Bearer <token>".
     */
    @POST("api/auth/logout")
    suspend fun logout(@Header("Authorization") token: String): BaseResponse

    @GET("api/user/profile")
    suspend fun getProfile(@Header("Authorization") token: String): ProfileResponse

    @POST("api/sync/backup")
    suspend fun backupData(@Header("Authorization") token: String, @Body data: BackupData): BackupResponse

    @GET("api/sync/restore")
    suspend fun restoreData(@Header("Authorization") token: String): RestoreResponse

    @GET("api/sync/status")
    suspend fun getSyncStatus(@Header("Authorization") token: String): SyncStatusResponse

    @POST("api/stats")
    suspend fun reportStats(@Header("Authorization") token: String, @Body stats: UsageStats): BaseResponse

    @POST("api/heartbeat")
    suspend fun heartbeat(@Header("Authorization") token: String, @Body data: HeartbeatData): BaseResponse

    /**
     * The announcement and version calls send no token.
     */
    @GET("api/announcements/latest")
    suspend fun getLatestAnnouncement(): AnnouncementResponse

    @GET("api/announcements")
    suspend fun getAllAnnouncements(): AnnouncementListResponse

    @GET("api/messages")
    suspend fun getMessages(@Header("Authorization") token: String): MessageResponse

    @POST("api/messages")
    suspend fun sendMessage(@Header("Authorization") token: String, @Body request: SendMessageRequest): SendMessageApiResponse

    /**
     * messageId fills the path, e.g. 42 gives api/messages/42/read.
     */
    @POST("api/messages/{id}/read")
    suspend fun markMessageAsRead(@Header("Authorization") token: String, @Path("id") messageId: Long): BaseResponse

    @GET("api/messages/unread-count")
    suspend fun getUnreadCount(@Header("Authorization") token: String): UnreadCountResponse

    @GET("api/app/version")
    suspend fun getLatestVersion(): VersionResponse

    /**
     * The quota calls need a Retrofit built on the quota host's base URL; through AccountClient
     * they reach the account host.
     */
    @GET("api/quota")
    suspend fun getQuotaInfo(@Header("Authorization") token: String): QuotaInfoResponse

    @POST("api/quota/check")
    suspend fun checkQuota(@Header("Authorization") token: String, @Body request: CheckQuotaRequest): CheckQuotaResponse

    @POST("api/quota/consume")
    suspend fun consumeQuota(@Header("Authorization") token: String, @Body request: ConsumeQuotaRequest): ConsumeQuotaResponse

    @POST("api/quota/redeem")
    suspend fun redeemCode(@Header("Authorization") token: String, @Body request: RedeemCodeRequest): RedeemCodeResponse
}
