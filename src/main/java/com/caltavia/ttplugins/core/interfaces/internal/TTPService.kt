package com.caltavia.ttplugins.core.interfaces.internal

/**
 * Base of every plug-in service. A Kotlin interface so that Kotlin services can override the
 * version as a property; Java services implement getServiceVersion().
 */
interface TTPService {
    val serviceVersion: String?
}
