// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.openapi.extensions

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

interface PluginDescriptor

class ExtensionPoint<T : Any> {
    val extensionList = CopyOnWriteArrayList<T>()

    fun registerExtension(extension: T, parentDisposable: Disposable) {
        extensionList += extension
        Disposer.register(parentDisposable) { extensionList -= extension }
    }
}

/**
 * Unknown names get an empty point on demand; the platform rejects unregistered points.
 */
class ExtensionPointName<T : Any>(val name: String) {
    @Suppress("UNCHECKED_CAST")
    val point get() = synchronized(points) { points.getOrPut(name) { ExtensionPoint<T>() } } as ExtensionPoint<T>
    val extensionList: List<T> get() = point.extensionList

    private companion object {
        val points = HashMap<String, ExtensionPoint<*>>()
    }
}
