// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.openapi.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import com.intellij.util.messages.MessageBus

abstract class ComponentManager : Disposable {
    val messageBus = MessageBus()
    val isDisposed get() = Disposer.isDisposed(this)
    private val services = HashMap<Class<*>, Any>()

    protected abstract fun createService(serviceClass: Class<*>): Any

    /**
     * This stub creates any requested class on first use; IntelliJ gives null for an undeclared
     * service.
     */
    fun <T : Any> getService(serviceClass: Class<T>): T = serviceClass.cast(synchronized(services) {
        services.getOrPut(serviceClass) { createService(serviceClass).also { if (it is Disposable) Disposer.register(this, it) } }
    })

    override fun dispose() {}
}

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().service()
