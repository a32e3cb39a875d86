/*
 * Callback that delivers the ImageQuality the user chose for image compression.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.enums.ImageQuality

interface IOnImageQualitySelected {
    fun onImageQualitySelected(imageQuality: ImageQuality)
}
