// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.IdentityHashMap

object Disposer {
    private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
    private val disposed = IdentityHashMap<Disposable, Unit>()
    fun newDisposable() = object : Disposable {
        override fun dispose() {}
    }

    /**
     * Registering under an already disposed parent is accepted silently; the platform throws.
     */
    fun register(parent: Disposable, child: Disposable) = synchronized(this) { children.getOrPut(parent, ::mutableListOf) += child }
    fun isDisposed(disposable: Disposable) = synchronized(this) { disposable in disposed }
    fun dispose(disposable: Disposable) {
        val registered = synchronized(this) {
            if (disposed.put(disposable, Unit) != null) return
            children.remove(disposable).orEmpty()
        }
        registered.asReversed().forEach(::dispose)
        disposable.dispose()
    }
}
