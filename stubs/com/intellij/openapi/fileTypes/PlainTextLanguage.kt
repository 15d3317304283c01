// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.openapi.fileTypes

import com.intellij.lang.Language

object PlainTextLanguage : Language("TEXT") {
    val INSTANCE = this
}
