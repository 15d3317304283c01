package dev.j_a.ide.lsp.api

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager

import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor

import java.util.function.Predicate

import org.eclipse.lsp4j.services.LanguageServer

/**
 * Each [LanguageServerDescriptor] allows creating a [LanguageServerConfiguration].
 * This interface provides a method to find running [LanguageServerConfiguration]s
 * and to start servers.
 * It is backed by a [project-level service][getInstance].
 */
interface LanguageServerManager {
    /**
     * Returns all servers with the given [id].
     */
    fun findServerConfigurations(id: LanguageServerConfigurationId): Collection<LanguageServerConfiguration<*>>

    /**
     * Returns the server with the given [id].
     */
    fun findServerConfiguration(id: LanguageServerConfigurationId): LanguageServerConfiguration<*>?

    /**
     * Returns the servers that correspond to the [LanguageServerDescriptor] of given [type].
     */
    fun <T: LanguageServerDescriptor<S>, S: LanguageServer> findServerConfigurations(
        type: Class<T>
    ): Collection<LanguageServerConfiguration<S>>

    /**
     * Returns the servers that are matching te given [filter].
     */
    fun findServerConfigurations(filter: Predicate<LanguageServerConfiguration<*>>): Collection<LanguageServerConfiguration<*>>

    /**
     * This returns every configuration currently registered in this project, whatever its
     * descriptor or support.
     */
    fun serverConfigurations(): Collection<LanguageServerConfiguration<*>>

    /**
     * Start a new server with given [descriptor].
     * If a server with the id from the [descriptor] is already running, it will not be created again.
     *
     * Use [ensureServerRestart] in order to restart a server.
     */
    fun ensureServerStarted(descriptor: LanguageServerDescriptor<*>)

    /**
     * Terminates all servers with the corresponding [serverSupport].
     */
    fun stopServers(serverSupport: LanguageServerSupport)

    /**
     * Terminates the configured server and deletes the [configuration].
     */
    fun stopServer(configuration: LanguageServerConfiguration<*>)

    /**
     * Terminates all active servers that match the [descriptor],
     * and creates a new configuration and starts a server for the descriptor.
     *
     * In contrast to [ensureServerStarted], this will always restart a server.
     */
    fun ensureServerRestart(descriptor: LanguageServerDescriptor<*>)

    /**
     * The same as overload for [LanguageServerDescriptor], but takes a existing configuration.
     *
     * It will restart the matching server with the configuration.
     * So terminate and start with the same configuration object.
     */
    fun ensureServerRestart(configuration: LanguageServerConfiguration<*>)

    /**
     * getInstance resolves the manager as a project-level service, so each project has its own set
     * of running servers.
     */
    companion object {
        /** Returns the found [LanguageServerManager] instance on the project [project]. */
        @JvmStatic
        fun getInstance(project: Project): LanguageServerManager = project.service()

        // This collects the configurations of every open project into one list. It is empty when
        // no project qualifies.
        @JvmStatic
        fun allProjectServerConfigurations(): Collection<LanguageServerConfiguration<*>> {
            return ProjectManager.getInstance().openProjects.flatMap {
                // Default, not yet initialized or disposed projects add nothing. That way the
                // project service is only requested on projects that are live.
                if (it.isDefault || !it.isInitialized || it.isDisposed) emptyList()
                else getInstance(it).serverConfigurations()
            }
        }

        @JvmStatic
        fun findServerConfigurationAnyProject(id: LanguageServerConfigurationId): LanguageServerConfiguration<*>? {
            // Ids are only unique within one project. This returns the first match in open-project
            // order and ignores the same id in later projects.
            return allProjectServerConfigurations().find { it.id == id }
        }
    }
}
