package com.bramebex.domainlayer

interface GetPtmStudentListRepo
{
    // Ids are passed as Strings; the result comes back as Any.
    suspend fun getPtmStudentList(clsSecId: String, ptmId: String): Any
}
