// Stand-in for the school's web service: one parsed request, written for this project.
package com.bramebex.stubserver;

import java.util.List;
import java.util.Map;

/**
 * A request to /{code}/webservices/{Controller}/{action}[/args...][.json]: the school it names,
 * its query and form fields (the first value of a repeated name wins) and any extra path parts.
 */
public class Request {
    public final Store.School school;
    public final String method;
    public final Map<String, String> params;
    public final List<String> pathArgs;
    /** http://host:port/{code}/webservices/ as the client reached it. */
    public final String baseUrl;

    public Request(Store.School school, String method, Map<String, String> params, List<String> pathArgs, String baseUrl) {
        this.school = school;
        this.method = method;
        this.params = params;
        this.pathArgs = pathArgs;
        this.baseUrl = baseUrl;
    }

    /** http://host:port as the client reached this server. */
    public String origin() {
        return baseUrl.substring(0, baseUrl.indexOf('/', "http://".length()));
    }

    /** The field trimmed, or "" when absent. */
    public String str(String name) {
        String value = params.get(name);
        return value == null ? "" : value.trim();
    }

    public int intParam(String name, int defaultValue) {
        try {
            return Integer.parseInt(str(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The user named by the user_id field, or null. */
    public Store.User user() {
        return school.user(intParam("user_id", 0));
    }
}
