package com.valdelix.economiaemail.enums

/**
 * Quality levels LOW to FULL, plus a separate UNDEFINED value.
 */
enum class ImageQuality {
    LOW,
    MEDIUM,
    HIGH,
    FULL,
    UNDEFINED
}
