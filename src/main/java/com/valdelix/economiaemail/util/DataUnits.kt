/*
 * String labels for data-size units, held as companion constants.
 */
package com.valdelix.economiaemail.util

class DataUnits {
    companion object {
        const val GB = "GB"
        const val MB = "MB"
        const val kB = "kB"
    }
}
