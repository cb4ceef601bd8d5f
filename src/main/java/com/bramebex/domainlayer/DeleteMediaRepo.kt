/*
 * Suspending contract that deletes one media item of an activity, returning a Resource of
 * ApiResult.
 */
package com.bramebex.domainlayer

import com.bramebex.datalayer.model.ApiResult
import com.bramebex.retrofit.Resource

interface DeleteMediaRepo
{
    suspend fun deleteMedia(activityId: Int, mediaId: Int): Resource<ApiResult>
}
