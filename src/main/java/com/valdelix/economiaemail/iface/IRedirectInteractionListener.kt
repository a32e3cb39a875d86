/*
 * Single callback, taking no arguments, that signals an incoming redirect.
 */
package com.valdelix.economiaemail.iface

interface IRedirectInteractionListener {

    fun incomingRedirect()

}
