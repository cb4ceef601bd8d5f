/*
 * Suspending contract to mark a Ptm attended with remarks and a signUrl, returning a Resource of
 * ApiResult.
 */
package com.bramebex.domainlayer

import com.bramebex.datalayer.model.ApiResult
import com.bramebex.retrofit.Resource

interface AttendPtmRepo
{
    suspend fun attendPtm(clsSecId: String, ptmId: String, ssid: String, remarks: String, signUrl: String): Resource<ApiResult>
}
