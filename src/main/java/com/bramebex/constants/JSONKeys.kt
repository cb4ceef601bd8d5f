/*
 * Declares an interface whose only member is an empty companion object.
 */
package com.bramebex.constants

interface JSONKeys {
    companion object
}
