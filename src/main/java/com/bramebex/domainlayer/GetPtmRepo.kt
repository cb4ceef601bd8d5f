/*
 * Suspending contract that fetches PtmDataResult for a clsSecId and ssid, wrapped in a Resource.
 */
package com.bramebex.domainlayer

import com.bramebex.datalayer.model.PtmDataResult
import com.bramebex.retrofit.Resource

interface GetPtmRepo
{
    suspend fun getPtm(clsSecId: String, ssid: String): Resource<PtmDataResult>
}
