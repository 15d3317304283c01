// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger private constructor(private val logger: java.util.logging.Logger) {
    fun debug(message: String) = logger.fine(message)
    fun info(message: String) = logger.info(message)
    fun warn(message: String, t: Throwable? = null) = logger.log(Level.WARNING, message, t)

    companion object {
        // The category lacks the platform's leading '#'.
        fun getInstance(cl: Class<*>) = Logger(java.util.logging.Logger.getLogger(cl.name))
    }
}
