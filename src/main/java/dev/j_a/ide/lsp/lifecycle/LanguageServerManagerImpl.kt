/*
 * Keeps at most one registered configuration per id for a project, and handles starts, stops,
 * restarts and crashes. Each of these is reported on the project's LanguageServerManagerListener
 * topic. A start runs in the support's plugin scope. On success it registers the configuration and
 * makes its disposable a child of the project, so disposing it, directly or through the project,
 * runs terminate. Failures are counted per id and block plain starts at MAX_START_ATTEMPTS until a
 * restart clears the count. A process that ends while still registered counts as a crash and is
 * started again.
 */
package dev.j_a.ide.lsp.lifecycle

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Predicate
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.eclipse.lsp4j.services.LanguageServer

/** Configurations register once initialized and stop with their disposable, a project child. */
class LanguageServerManagerImpl(private val project: Project) : LanguageServerManager {
    private val configurations = ConcurrentHashMap<LanguageServerConfigurationId, LanguageServerConfigurationImpl<*>>()
    /**
     * Ids whose start is in progress; this set keeps two starts of one id from running at once.
     */
    private val starting = ConcurrentHashMap.newKeySet<LanguageServerConfigurationId>()
    /**
     * Failed starts per id. A success does not reset the count; only ensureServerRestart clears
     * it.
     */
    private val failedStarts = ConcurrentHashMap<LanguageServerConfigurationId, Int>()
    /**
     * Fetched from the project's message bus on each use.
     */
    private val publisher get() = project.messageBus.syncPublisher(LanguageServerManagerListener.TOPIC)

    /**
     * Gives zero or one entry, because the map holds one configuration per id.
     */
    override fun findServerConfigurations(id: LanguageServerConfigurationId) = listOfNotNull(configurations[id])

    override fun findServerConfiguration(id: LanguageServerConfigurationId) = configurations[id]

    @Suppress("UNCHECKED_CAST")
    override fun <T : LanguageServerDescriptor<S>, S : LanguageServer> findServerConfigurations(type: Class<T>) =
        configurations.values.filter { type.isInstance(it.descriptor) } as Collection<LanguageServerConfiguration<S>>

    override fun findServerConfigurations(filter: Predicate<LanguageServerConfiguration<*>>) =
        configurations.values.filter(filter::test)

    override fun serverConfigurations() = configurations.values.toList()

    /**
     * Makes a fresh configuration on each call; start drops it when its id is already running or
     * starting.
     */
    override fun ensureServerStarted(descriptor: LanguageServerDescriptor<*>) =
        start(LanguageServerConfigurationImpl(descriptor), restart = false)

    override fun stopServers(serverSupport: LanguageServerSupport) =
        configurations.values.filter { it.languageServerSupport == serverSupport }.forEach(::stopServer)

    /**
     * Disposal runs the terminate callback that start registered.
     */
    override fun stopServer(configuration: LanguageServerConfiguration<*>) = Disposer.dispose(configuration.disposable)

    /**
     * stopServer runs at once, so the old configuration is out of the map before the new start
     * begins.
     */
    override fun ensureServerRestart(descriptor: LanguageServerDescriptor<*>) {
        findServerConfigurations(descriptor.id).forEach(::stopServer)
        failedStarts.remove(descriptor.id)
        start(LanguageServerConfigurationImpl(descriptor), restart = true)
    }

    override fun ensureServerRestart(configuration: LanguageServerConfiguration<*>) {
        stopServer(configuration)
        failedStarts.remove(configuration.id)
        // Restarts the same object: start gives it a new process and pool, so callers that hold it
        // keep a live configuration.
        start(configuration as LanguageServerConfigurationImpl<*>, restart = true)
    }

    /** Not while its id starts, or, but for a restart, runs or failed [MAX_START_ATTEMPTS] times. */
    private fun start(configuration: LanguageServerConfigurationImpl<*>, restart: Boolean) {
        val id = configuration.id
        // A second call while a start of this id is in progress returns here.
        if (!starting.add(id)) return
        // Example: after three failures (count 3), a plain start returns here silently, while a
        // restart gets past this check.
        if (!restart && (configurations.containsKey(id) || (failedStarts[id] ?: 0) >= MAX_START_ATTEMPTS)) {
            starting.remove(id)
            return
        }
        configuration.descriptor.serverSupport.pluginScope.launch {
            val error = runCatching { configuration.start { processTerminated(configuration) } }.exceptionOrNull()
            // The configuration enters the map before its id leaves starting, so the id is never
            // absent from both and a second start cannot slip through.
            if (error == null) configurations[id] = configuration
            starting.remove(id)
            if (error == null) {
                // As a project child, the configuration stops when the project closes, and
                // disposing it runs terminate.
                Disposer.register(project, configuration.disposable)
                Disposer.register(configuration.disposable) { terminate(configuration) }
                publisher.serverStarted(configuration)
                if (restart) publisher.serverRestarted(configuration)
            } else {
                // merge returns the new count: 1, 2, then 3, and at 3 tooManyStartAttempts follows
                // serverStartFailed.
                val failed = failedStarts.merge(id, 1, Int::plus)!!
                publisher.serverStartFailed(configuration.descriptor, failed, error)
                if (failed >= MAX_START_ATTEMPTS) publisher.tooManyStartAttempts(configuration.descriptor)
            }
        }
    }

    private fun terminate(configuration: LanguageServerConfigurationImpl<*>) {
        // Removes the configuration only if this same object is registered. On a normal stop it
        // is, so the server is shut down and serverTerminated is published. After a crash,
        // processTerminated has already removed it, so only the pool is left to cancel.
        if (configurations.remove(configuration.id, configuration)) {
            configuration.stop()
            publisher.serverTerminated(configuration.descriptor)
        } else {
            configuration.pool.cancel()
        }
    }

    /** A process that ends while its configuration is registered crashed. */
    private fun processTerminated(configuration: LanguageServerConfigurationImpl<*>) {
        // Returns on a normal stop: terminate removed the configuration before its process ended,
        // so a stopped server's exit is not treated as a crash.
        if (!configurations.remove(configuration.id, configuration)) return
        Disposer.dispose(configuration.disposable)
        publisher.serverCrashed(configuration.descriptor)
        // A plain start, so it obeys failedStarts; a count already at MAX_START_ATTEMPTS would
        // block it.
        ensureServerStarted(configuration.descriptor)
    }

    companion object {
        const val MAX_START_ATTEMPTS = 3
    }
}
