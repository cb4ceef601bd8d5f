package com.bramebex.domainlayer

interface AddPtmRepo
{
    // Values in params may be null; callers cast the result.
    suspend fun addPtm(params: Map<String, Any?>): Any
}
