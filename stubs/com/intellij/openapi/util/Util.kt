// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.openapi.util

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

/**
 * No check that startOffset is at most endOffset, unlike the platform's TextRange.
 */
data class TextRange(val startOffset: Int, val endOffset: Int) {
    val isEmpty get() = startOffset == endOffset
    fun grown(lengthDelta: Int) = TextRange(startOffset, endOffset + lengthDelta)
    fun subSequence(sequence: CharSequence) = sequence.subSequence(startOffset, endOffset)
}

interface ModificationTracker {
    val modificationCount: Long
}

interface UserDataHolderEx

object IconLoader {
    fun getIcon(path: String, aClass: Class<*>): Icon = object : Icon {
        override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
        override fun getIconWidth() = 16
        override fun getIconHeight() = 16
        override fun toString() = path
    }
}
