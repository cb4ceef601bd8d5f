/*
 * Callbacks a request uses to report error, completion and success.
 */
package com.bramebex.networkOperations;

public interface NetWorkCall {

    void onError() ;

    void onComplete();

    void onSuccess(Object response);
}
