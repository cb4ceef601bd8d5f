// Stand-in for the school's web service: one endpoint, written for this project.
package com.bramebex.stubserver;

import com.google.gson.JsonObject;

/** Answers one endpoint from the store. The returned object is sent as the JSON body. */
public interface Handler {
    JsonObject handle(Request request);
}
