// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.lang

open class Language(val id: String) {
    companion object {
        val ANY = Language("")
    }
}
