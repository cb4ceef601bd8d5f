package com.bramebex.domainlayer

interface AttendPtmRepo
{
    // Suspends until done; the result comes back as Any for callers.
    suspend fun attendPtm(clsSecId: String, ptmId: String, ssid: String, remarks: String, signUrl: String): Any
}
