/*
 * Deletes one media item of an activity through the shared Retrofit service.
 */
package com.bramebex.datalayer.repo

import com.bramebex.datalayer.model.ApiResult
import com.bramebex.domainlayer.DeleteMediaRepo
import com.bramebex.retrofit.RetrofitInstance
import com.bramebex.retrofit.Resource

class DeleteMediaRepoImp : DeleteMediaRepo {
    override suspend fun deleteMedia(activityId: Int, mediaId: Int): Resource<ApiResult> {
        // Passing the request as a lambda lets safeApiCall invoke it itself and return the outcome
        // as a Resource.
        return RetrofitInstance.safeApiCall { RetrofitInstance.apiService.deleteActivityMedia(activityId, mediaId) }
    }
}
