/*
 * Declares an abstract class whose one static method, prepare, has an empty body.
 */
package com.bramebex.fragments.transport.service;

public abstract class ChannelHelper {
    public static void prepare() {
    }
}
