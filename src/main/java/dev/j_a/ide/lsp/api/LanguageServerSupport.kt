package dev.j_a.ide.lsp.api

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.lifecycle.LifecycleService

import javax.swing.Icon

import kotlinx.coroutines.CoroutineScope

/**
 * Adds support for different language servers.
 */
interface LanguageServerSupport {
    /**
     * The id for this server support.
     */
    val id: LanguageServerSupportId
    /** User visible name. */
    val displayName: String

    /** Icon to represent this support. Servers started with this support may use the same icon. */
    val serverTypeIcon: Icon?

    /** The logger for components relevant to this support. */
    val logger: Logger

    /** Get the plugin descriptor of this [LanguageServerSupport]. */
    val pluginDescriptor: PluginDescriptor

    /**
     * The coroutine scope of this plugin.
     * Defaults to the application scope of [LifecycleService].
     */
    val pluginScope: CoroutineScope get() = LifecycleService.applicationScope()

    /**
     * This method is called every time a new file is opened.
     * This callback can be used to start new language servers, but will be called for every file.
     */
    fun fileOpened(project: Project, file: VirtualFile, serverStarter: LanguageServerStarter)

    /**
     * Interface for files opened events.
     * This lets users determine which [LanguageServerDescriptor] should be started with [ensureStarted].
     */
    fun interface LanguageServerStarter {
        /**
         * Makes sure a server instance is running with the given [serverDescriptor].
         */
        fun ensureStarted(serverDescriptor: LanguageServerDescriptor<*>)
    }
}
