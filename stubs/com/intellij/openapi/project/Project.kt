// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.openapi.project

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.Disposer
import java.io.File

class Project internal constructor(path: String) : ComponentManager() {
    val basePath: String? = path
    val name: String = File(path).name
    val isDefault = false
    val isInitialized = true
    override fun createService(serviceClass: Class<*>) = ApplicationManager.getApplication().projectServices.getValue(serviceClass)(this)
}

object ProjectManager {
    var openProjects = emptyArray<Project>()
        private set

    fun getInstance() = this
    /**
     * Each call makes a new Project, even for a path already open, and never returns null.
     */
    fun loadAndOpenProject(path: String) = Project(path).also { project ->
        openProjects += project
        ApplicationManager.getApplication().projectListeners.forEach { it(project) }
    }

    fun closeAndDispose(project: Project): Boolean {
        openProjects = openProjects.filter { it != project }.toTypedArray()
        Disposer.dispose(project)
        return true
    }
}
