/*
 * Declares the server endpoints as Retrofit suspend functions. Each returns the raw Response, so
 * RetrofitInstance.safeApiCall can check the status code and body.
 */
package com.bramebex.retrofit

import com.bramebex.datalayer.model.AddPtmResult
import com.bramebex.datalayer.model.ApiResult
import com.bramebex.datalayer.model.PtmDataResult
import com.bramebex.datalayer.model.PtmStudentListResult
import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    @FormUrlEncoded
    @POST // This annotation must be at the function level, not the interface level
    suspend fun postToUrl(
        @Url url: String,
        @FieldMap params: Map<String, String>
    ): Response<JsonObject>

    /**
     * Form-encoded endpoints send only the fields listed here; ParameterInterceptor appends the
     * shared user and device fields before the request leaves.
     */
    @FormUrlEncoded
    @POST("PtmMgnt/deletePtm")
    suspend fun deletePtm(
        @Field("ptm_id") id: Int
    ): Response<ApiResult>

    @FormUrlEncoded
    @POST("Activity/activityMediaDelete")
    suspend fun deleteActivityMedia(
        @Field("activity_id") activityId: Int,
        @Field("media_id") mediaId: Int
    ): Response<ApiResult>


    @FormUrlEncoded
    @POST("PtmMgnt/addPtm")
    suspend fun addPtm(
        @FieldMap params: Map<String, String>
    ): Response<AddPtmResult>

    @FormUrlEncoded
    @POST("PtmMgnt/attendPtm")
    suspend fun attendPtm(
        @Field("cls_sec_id") classSectionId: String,
        @Field("ptm_id") ptmId: String,
        @Field("ssid") ssid: String,
        @Field("remarks") remark: String,
        @Field("sig_url") signUrl: String
    ): Response<ApiResult>

    /**
     * GET endpoints pass their arguments as query parameters. The interceptor adds the user fields
     * to the URL but skips any that are already given here.
     */
    @GET("PtmMgnt/ptmList")
    suspend fun getPtmList(
        @Query("cls_sec_id") classSectionId: String,
        @Query("ssid") ssid: String
    ): Response<PtmDataResult>

    @GET("PtmMgnt/ptmStudentList")
    suspend fun getPtmStudentList(
        @Query("cls_sec_id") classSectionId: String,
        @Query("ptm_id") ptmId: String
    ): Response<PtmStudentListResult>

}
