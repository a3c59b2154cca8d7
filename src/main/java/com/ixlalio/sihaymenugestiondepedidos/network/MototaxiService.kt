/*
 * Retrofit interface for the backend HTTP endpoints used by the driver app: password reset and
 * verification, driver profile and deletion, orders, chat cleanup, audio and image uploads,
 * location, online status and online time, earnings and trip history, and ride requests. Each
 * method is a suspend function, so it must be called from a coroutine. Retrofit builds the
 * implementation from the annotations: path values fill the URL, and the request classes in this
 * package become JSON bodies. A method with a plain return type throws on a non-2xx status, while
 * getViajeById returns the whole Response instead.
 */
package com.ixlalio.sihaymenugestiondepedidos.network

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface MototaxiService {
    // Auth
    @POST("mototaxi/reset-password")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): Any?

    @POST("mototaxi/forgot-password")
    suspend fun forgotPassword(@Body request: ForgotPasswordRequest): Any?

    @POST("mototaxi/verify-code")
    suspend fun verifyCode(@Body request: VerifyCodeRequest): Any?

    // Check mototaxi
    @GET("mototaxi/check/{phone}")
    suspend fun checkMototaxiExists(@Path("phone") phone: String): Map<String, Any>

    @GET("mototaxi/{id}")
    suspend fun getMototaxi(@Path("id") id: String): MototaxiResponse

    // Ordenes
    @GET("orders/available")
    suspend fun getAvailableOrders(): List<Order>

    /**
     * The return type is non-null, so a successful reply with a null body makes the call throw
     * rather than return null.
     */
    @GET("orders/conductor/{id}/activo")
    suspend fun getActiveOrder(@Path("id") id: String): Order

    @GET("orders/history")
    suspend fun getHistory(): List<Order>

    /**
     * PUT to the general order resource; what changes depends on the OrderStatusUpdate body, not
     * on the URL.
     */
    @PUT("orders/{id}")
    suspend fun assignOrder(@Path("id") id: String, @Body statusUpdate: OrderStatusUpdate): Any?

    @POST("orders/cleanup")
    suspend fun cleanupChat(@Body request: ChatCleanupRequest): Any?

    @DELETE("chat/message/{id}")
    suspend fun deleteMessage(@Path("id") id: String): Any?

    @Multipart
    @POST("upload/audio")
    suspend fun uploadAudio(
        @Part file: MultipartBody.Part,
        @Part("folder") folder: RequestBody? = null
    ): UploadResponse

    /**
     * Retrofit leaves out any optional part passed as null, so folder, name or driverName can be
     * skipped one by one.
     */
    @Multipart
    @POST("upload/image")
    suspend fun uploadImage(
        @Part file: MultipartBody.Part,
        @Part("folder") folder: RequestBody? = null,
        @Part("name") name: RequestBody? = null,
        @Part("driverName") driverName: RequestBody? = null
    ): UploadResponse

    // Finanzas y Perfil
    @PUT("mototaxi/{id}/ubicacion")
    suspend fun updateLocation(@Path("id") id: String, @Body location: LocationData): Any?

    @PUT("mototaxi/{id}/online-status")
    suspend fun updateOnlineStatus(@Path("id") id: String, @Body request: OnlineStatusRequest): Any?

    @PUT("mototaxi/{id}/linea")
    suspend fun updateOnlineTime(@Path("id") id: String, @Body data: OnlineTimeRequest): Any?

    @POST("mototaxi/{id}/historial")
    suspend fun saveTripHistory(@Path("id") id: String, @Body tripData: TripHistoryRequest): MototaxiResponse

    @GET("mototaxi/{id}/resumen")
    suspend fun getEarningsSummary(@Path("id") id: String): EarningsSummaryResponse

    /**
     * Hour, minute and second may be omitted to ask for a whole day.
     * Null query values are dropped from the URL, so day=5 alone is sent as year, month and day
     * only.
     */
    @GET("mototaxi/{id}/viajes")
    suspend fun getViajes(
        @Path("id") id: String,
        @Query("year") year: Int,
        @Query("month") month: Int,
        @Query("day") day: Int,
        @Query("hour") hour: Int? = null,
        @Query("minute") minute: Int? = null,
        @Query("second") second: Int? = null
    ): List<TripHistoryItem>

    /**
     * Takes a JSON UpdatePhotoRequest rather than a multipart file, so no image bytes are sent by
     * this call.
     */
    @PUT("mototaxi/{id}/foto")
    suspend fun updateProfilePhoto(@Path("id") id: String, @Body request: UpdatePhotoRequest): Any?

    @DELETE("mototaxi/{id}")
    suspend fun deleteMototaxi(@Path("id") id: String): Any?

    // Viajes
    @GET("viajes/pendientes")
    suspend fun getPendingViajes(): List<Viaje>

    /**
     * Keyed by numeroMototaxista instead of an id, unlike getActiveOrder; as with getActiveOrder,
     * a null body makes the call throw.
     */
    @GET("viajes/conductor/{numeroMototaxista}/activo")
    suspend fun getActiveTrip(@Path("numeroMototaxista") numeroMototaxista: String): Viaje

    /**
     * Wrapped in Response, so a 404 or other error status returns normally; callers must check
     * isSuccessful and body() for null.
     */
    @GET("viajes/{id}")
    suspend fun getViajeById(@Path("id") id: String): Response<Viaje>

    /**
     * The AcceptViajeRequest body goes with the ride id in the path; finalizeViaje and deleteViaje
     * send no body.
     */
    @PUT("viajes/{id}/aceptar")
    suspend fun acceptViaje(@Path("id") id: String, @Body request: AcceptViajeRequest): Any?

    @PUT("viajes/{id}/finalizar")
    suspend fun finalizeViaje(@Path("id") id: String): Any?

    @DELETE("viajes/{id}")
    suspend fun deleteViaje(@Path("id") id: String): Any?
}
