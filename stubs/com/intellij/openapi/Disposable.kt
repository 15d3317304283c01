// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.openapi

fun interface Disposable {
    fun dispose()
}
