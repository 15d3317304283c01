// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

/** The register calls stand in for the plugin.xml of an embedding plugin. */
class Application internal constructor() : ComponentManager() {
    private val services = HashMap<Class<*>, () -> Any>()
    internal val projectServices = HashMap<Class<*>, (Project) -> Any>()
    internal val projectListeners = mutableListOf<(Project) -> Unit>()

    fun <T : Any> registerService(serviceClass: Class<T>, factory: () -> T) = services.put(serviceClass, factory)
    fun <T : Any> registerProjectService(serviceClass: Class<T>, factory: (Project) -> T) = projectServices.put(serviceClass, factory)
    fun <L : Any> registerProjectListener(topic: Topic<L>, factory: (Project) -> L) =
        projectListeners.add { it.messageBus.connect(it).subscribe(topic, factory(it)) }

    /**
     * An unregistered class throws NoSuchElementException here, where the platform's getService
     * returns null.
     */
    override fun createService(serviceClass: Class<*>) = services.getValue(serviceClass)()
}

object ApplicationManager {
    private val instance = Application()
    fun getApplication() = instance
}
