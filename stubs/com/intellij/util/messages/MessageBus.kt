// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * No broadcast direction: a topic reaches only handlers connected to this same bus, not those on
 * project buses.
 */
class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>) {
    annotation class ProjectLevel

    companion object {
        fun <L : Any> create(displayName: String, listenerClass: Class<L>) = Topic(displayName, listenerClass)
    }
}

class MessageBus {
    private val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

    fun <L : Any> syncPublisher(topic: Topic<L>): L = topic.listenerClass.cast(
        Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
            for ((subscribed, handler) in subscribers) if (subscribed == topic) method.invoke(handler, *args.orEmpty())
        })

    fun connect(parentDisposable: Disposable) = MessageBusConnection().also { Disposer.register(parentDisposable, it) }

    inner class MessageBusConnection : Disposable {
        private val subscriptions = mutableListOf<Pair<Topic<*>, Any>>()

        fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
            subscriptions += topic to handler
            subscribers += subscriptions.last()
        }

        override fun dispose() {
            subscribers.removeIf { subscription -> subscriptions.any { it === subscription } }
        }
    }
}
