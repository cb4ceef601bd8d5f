/*
 * Carries an API call's outcome: Success holds data, Error holds a message with optional data, and
 * Loading holds neither.
 */
package com.bramebex.retrofit

sealed class Resource<T>(val data: T? = null, val message: String? = null)
{
    class Success<T>(data: T?) : Resource<T>(data)
    class Error<T>(message: String, data: T? = null) : Resource<T>(data, message)
    class Loading<T> : Resource<T>()
}
