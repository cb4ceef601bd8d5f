/*
 * Adds the signed-in user's identity and device details to every outgoing request, reading them
 * from UserInfo at the moment each request is sent. Non-GET requests get the fields in a rebuilt
 * form body, and GET requests get them as query parameters. For role 5 the selected student's id
 * is added as well.
 */
package com.bramebex.retrofit

import com.bramebex.common.EduApplication
import com.bramebex.common.StudentInfo
import com.bramebex.preferences.UserInfo
import com.bramebex.utils.AppLog
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class ParameterInterceptor : Interceptor
{
    override fun intercept(chain: Interceptor.Chain): Response
    {
        val original = chain.request()
        val userInfo = UserInfo.getInstance(EduApplication.getContext())

        // Any method other than GET, such as DELETE or PUT, leaves this branch as a POST with a
        // form body.
        if (original.method != "GET")
        {
            val originalRequestBuilder = original.newBuilder()
            val newFormBodyBuilder = FormBody.Builder()
            // Only FormBody fields are copied. Any other body type adds no fields, so the new body
            // holds just the fields added below.
            if (original.body is FormBody)
            {
                val originalFormBody = original.body as FormBody
                for (i in 0 until originalFormBody.size)
                    newFormBodyBuilder.add(originalFormBody.name(i), originalFormBody.value(i))
            }

            // These are added after the caller's own fields, whatever names those fields already
            // use. Unlike the GET branch, this branch adds no session_id.
            newFormBodyBuilder.add("role_id", "${userInfo.getRoleId()}")
            newFormBodyBuilder.add("user_id", "${userInfo.getUserId()}")
            newFormBodyBuilder.add("device_type", "android")
            newFormBodyBuilder.add("device_id", userInfo.getDeviceId())
            newFormBodyBuilder.add("device_token", userInfo.getDeviceToken())
            newFormBodyBuilder.add("app_version", "1.0.62")
            newFormBodyBuilder.add("version_code", "62")
            newFormBodyBuilder.add("package", EduApplication.getContext().packageName)

            // Role 5 requests carry the id of the student StudentInfo currently has selected.
            if (userInfo.getRoleId() == 5)
                newFormBodyBuilder.add("student_id",
                    "${StudentInfo.getInstance(userInfo).selectedStudent.student_id}")

            val newFormBody = newFormBodyBuilder.build()
            val newRequest = originalRequestBuilder
                .post(newFormBody) // Ensure the request method is specified
                .build()
            return chain.proceed(newRequest)
        }

        val originalHttpUrl = original.url
        val urlBuilder: HttpUrl.Builder = originalHttpUrl.newBuilder()

        // Each user field is added only when the caller has not set it, so an explicit role_id=3
        // in the query is kept.
        if (originalHttpUrl.queryParameter("role_id") == null)
            urlBuilder.addQueryParameter("role_id", "${userInfo.getRoleId()}")

        if (originalHttpUrl.queryParameter("user_id") == null)
            urlBuilder.addQueryParameter("user_id", "${userInfo.getUserId()}")

        if (originalHttpUrl.queryParameter("session_id") == null)
            urlBuilder.addQueryParameter("session_id", "${userInfo.getSessionId()}")

        if (userInfo.getRoleId() == 5)
        {
            val selectedStudent = StudentInfo.getInstance(userInfo).selectedStudent
            if (originalHttpUrl.queryParameter("student_id") == null)
                urlBuilder.addQueryParameter(
                    "student_id",
                    "${selectedStudent.student_id}"
                )
        }

        // The device and version fields are appended on every GET, with the same fixed version
        // values as the form branch.
        urlBuilder.addQueryParameter("device_type", "android")
        urlBuilder.addQueryParameter("device_id", userInfo.getDeviceId())
        urlBuilder.addQueryParameter("device_token", userInfo.getDeviceToken())
        urlBuilder.addQueryParameter("app_version", "1.0.62")
        urlBuilder.addQueryParameter("version_code", "62")
        urlBuilder.addQueryParameter("package", EduApplication.getContext().packageName)


        val newUrl: HttpUrl = urlBuilder.build()
        AppLog.log(urlBuilder.toString())

        val requestBuilder = original.newBuilder()
            .url(newUrl)

        return chain.proceed(requestBuilder.build())
    }
}
