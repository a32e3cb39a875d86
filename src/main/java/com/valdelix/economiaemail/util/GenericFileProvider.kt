package com.valdelix.economiaemail.util

import androidx.core.content.FileProvider

/**
 * Used to generate URI paths from files, so that the system can share files
 */
class GenericFileProvider : FileProvider()
