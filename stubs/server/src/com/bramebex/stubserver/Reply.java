// Stand-in for the school's web service: the usual answer shapes, written for this project.
package com.bramebex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Builds the {"success", "message", "result"} answers most callers read, and plain pages. */
public final class Reply {

    /** The key under which page() keeps an HTML body; SchoolServer sends such an answer as text/html. */
    static final String PAGE = "\u0000page";

    public static JsonObject ok(String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("message", message);
        if (result != null) {
            o.add("result", result);
        }
        return o;
    }

    public static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    /** A plain HTML page, for URLs the app opens in a web view. */
    public static JsonObject page(String html) {
        JsonObject o = new JsonObject();
        o.addProperty(PAGE, html);
        return o;
    }

    private Reply() {
    }
}
