/*
 * Holds a string constant used as an analytics event parameter key.
 */
package com.valdelix.economiaemail.helper

class FirebaseParameter {
    companion object {
        const val COMPRESSION = "compression"
    }
}
