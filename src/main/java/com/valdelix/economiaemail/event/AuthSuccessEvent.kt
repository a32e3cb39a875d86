package com.valdelix.economiaemail.event

/**
 * Field-less marker event; receivers react only to its type.
 */
class AuthSuccessEvent
