/*
 * Declares an interface that adds nothing beyond what ApiUrls provides.
 */
package com.bramebex;

import com.bramebex.networkOperations.ApiUrls;

public interface ServerConfig extends ApiUrls {
}
