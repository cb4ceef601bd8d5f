package com.bramebex.domainlayer

interface DeleteMediaRepo
{
    // Both ids are Ints; the result comes back as Any here.
    suspend fun deleteMedia(activityId: Int, mediaId: Int): Any
}
