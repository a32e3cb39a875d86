/*
 * Four callbacks that mark a request's start, its success or failure, and its end.
 */
package com.valdelix.economiaemail.iface

interface IOnRequestProgressListener {

    fun onRequestStart()

    fun onRequestSuccess()

    fun onRequestFailed()

    fun onRequestEnd()

}
