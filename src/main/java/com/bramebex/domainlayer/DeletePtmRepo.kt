/*
 * Suspending contract that deletes a Ptm by its integer id, returning a Resource of ApiResult.
 */
package com.bramebex.domainlayer

import com.bramebex.datalayer.model.ApiResult
import com.bramebex.retrofit.Resource

interface DeletePtmRepo
{
    suspend fun deletePtm(ptmId: Int): Resource<ApiResult>
}
