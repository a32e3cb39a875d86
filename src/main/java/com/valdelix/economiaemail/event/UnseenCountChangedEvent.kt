package com.valdelix.economiaemail.event

/**
 * Field-less event; receivers must read any new counts elsewhere.
 */
class UnseenCountChangedEvent
