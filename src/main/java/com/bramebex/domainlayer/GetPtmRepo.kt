package com.bramebex.domainlayer

interface GetPtmRepo
{
    // Ids are passed as Strings; callers must cast the result themselves.
    suspend fun getPtm(clsSecId: String, ssid: String): Any
}
