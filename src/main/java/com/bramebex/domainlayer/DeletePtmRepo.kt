package com.bramebex.domainlayer

interface DeletePtmRepo
{
    // Takes the id as an Int; the result is returned as Any.
    suspend fun deletePtm(ptmId: Int): Any
}
