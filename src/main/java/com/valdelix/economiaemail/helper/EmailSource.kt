/*
 * A type exposes the id of the existing email it refers to.
 */
package com.valdelix.economiaemail.helper

interface EmailSource {
    val emailID: Long
}
