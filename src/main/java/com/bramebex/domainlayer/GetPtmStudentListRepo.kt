/*
 * Suspending contract that fetches the student list of one Ptm within a clsSecId, as a Resource of
 * PtmStudentListResult.
 */
package com.bramebex.domainlayer

import com.bramebex.datalayer.model.PtmStudentListResult
import com.bramebex.retrofit.Resource

interface GetPtmStudentListRepo
{
    suspend fun getPtmStudentList(clsSecId: String, ptmId: String): Resource<PtmStudentListResult>
}
