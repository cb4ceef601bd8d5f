package com.bramebex.datalayer.repo

import com.bramebex.datalayer.model.ApiResult
import com.bramebex.domainlayer.DeleteMediaRepo
import com.bramebex.retrofit.RetrofitInstance
import retrofit2.Response

class DeleteMediaRepoImp : DeleteMediaRepo {
    override suspend fun deleteMedia(activityId: Int, mediaId: Int): Response<ApiResult> {
        // The request runs through RetrofitInstance.safeApiCall; activityId and mediaId are passed
        // unchanged.
        return RetrofitInstance.safeApiCall { RetrofitInstance.getApiService().deleteActivityMedia(activityId, mediaId) }
    }
}
