/*
 * Suspending contract that adds a Ptm from string parameters, returning a Resource of
 * AddPtmResult.
 */
package com.bramebex.domainlayer

import com.bramebex.datalayer.model.AddPtmResult
import com.bramebex.retrofit.Resource

interface AddPtmRepo
{
    suspend fun addPtm(params: Map<String, String>): Resource<AddPtmResult>
}
