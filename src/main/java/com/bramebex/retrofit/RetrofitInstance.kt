/*
 * Provides the shared ApiService and safeApiCall, which runs a call on the IO dispatcher and turns
 * the outcome into a Resource. The service is built on first use and again whenever
 * EduApplication's base URL changes. Every client it builds runs ParameterInterceptor.
 */
package com.bramebex.retrofit

import com.bramebex.R
import com.bramebex.common.EduApplication
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitInstance
{
    private var retrofit: Retrofit? = null
    private var service: ApiService? = null

    // Built again when the base URL changes: after switching to an account of another school the
    // calls go to that school's server.
    val apiService: ApiService
        // This is synchronized so that two threads seeing a changed URL cannot leave retrofit and
        // service out of step.
        @Synchronized get()
        {
            val baseUrl = EduApplication.getBaseUrl()
            // A null retrofit also compares unequal, so the first access builds it.
            if (retrofit?.baseUrl()?.toString() != baseUrl)
            {
                retrofit = buildRetrofit(baseUrl)
                service = retrofit!!.create(ApiService::class.java)
            }
            return service!!
        }

    private fun buildRetrofit(baseUrl: String): Retrofit
    {
        val httpClient = OkHttpClient.Builder()

        httpClient.addInterceptor(ParameterInterceptor())
        // Retrofit requires the base URL to end with a slash and throws otherwise.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient.build())
            .build()
    }

    suspend fun <T> safeApiCall(apiCall: suspend () -> Response<T>): Resource<T>
    {
        return withContext(Dispatchers.IO) {
            try
            {
                val response = apiCall()
                if (response.isSuccessful)
                    // A 2xx response with no body, such as a 204, is reported as an Error with the
                    // internet error text.
                    response.body()?.let { body ->
                        return@withContext Resource.Success(body)
                    } ?: return@withContext Resource.Error(
                        EduApplication.getContext().getString(R.string.internet_error)
                    )
                else
                {
                    // A failed response keeps its code and reason, for example "Error Code: 500 -
                    // Internal Server Error".
                    return@withContext Resource.Error("Error Code: ${response.code()} - ${response.message()}")
                }
            }
            catch (e: IOException)
            {
                return@withContext Resource.Error("Network Failure: ${e.message}")
            }
            catch (e: Exception)
            {
                // IOException is caught first. Any other exception, such as a Gson parsing
                // failure, is labelled a conversion error.
                return@withContext Resource.Error("Conversion Error: ${e.message}")
            }
        }
    }
}
