/*
 * Exception whose message is always "Email is too large" and that carries no other data.
 */
package com.valdelix.economiaemail.model.exception

class EmailTooLargeException : Exception("Email is too large")
