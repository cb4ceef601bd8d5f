/*
 * Logs each outgoing OkHttp request as a curl-style command line, then passes the unchanged
 * request on down the chain. The method, every header, the body as UTF-8 text and the URL are
 * appended to one string, which goes to AppLog before chain.proceed runs, so the line is written
 * even when the call later fails.
 */
package com.bramebex.networkOperations;

import com.bramebex.utils.AppLog;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class CurlLoggingInterceptor implements Interceptor {


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        StringBuilder builder = new StringBuilder("curl");

        builder.append(" -X ");
        builder.append(request.method());

        String headerName;
        String headerValue;

        for (Iterator<String> iterator = request.headers().names().iterator(); iterator.hasNext(); ) {
            headerName = iterator.next();
            builder.append(" -H ");
            builder.append("\"");
            builder.append(headerName);
            builder.append(": ");
            // OkHttp's header(name) returns the last value for a name, so a header sent twice
            // appears once with only its final value.
            headerValue = request.header(headerName);
            builder.append(headerValue);
            builder.append("\"");
        }

        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);

            builder.append(" --data ");
            builder.append("'");
            builder.append(buffer.readUtf8());
            builder.append("'");
        }

        builder.append(" ");
        builder.append("\"");
        builder.append(request.url());
        builder.append("\"");

        AppLog.log(builder.toString());

        return chain.proceed(request);
    }
}
