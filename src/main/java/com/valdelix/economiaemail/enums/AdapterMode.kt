package com.valdelix.economiaemail.enums

/**
 * Two plain adapter modes, MODE_DEFAULT and MODE_MULTI, with no attached data.
 */
enum class AdapterMode {
    MODE_DEFAULT,
    MODE_MULTI
}
