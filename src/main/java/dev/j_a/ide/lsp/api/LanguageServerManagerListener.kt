package dev.j_a.ide.lsp.api

import com.intellij.util.messages.Topic

import dev.j_a.ide.lsp.UniquePluginId
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor

/**
 * This listener provides callbacks about the state of active language servers of a project.
 * These messages are published on the message bus of the project.
 */
interface LanguageServerManagerListener {
    /** Server was successfully started and registered as [configuration]. */
    fun serverStarted(configuration: LanguageServerConfiguration<*>) {}
    /** An existing [configuration] was removed and a new one was created. */
    fun serverRestarted(configuration: LanguageServerConfiguration<*>) {}
    /**
     * The creation of a [LanguageServerConfiguration] with the given [descriptor] failed.
     * This was the [failedStartAttempts]-th time.
     * The error is delivered by [error], if available, else null.
     */
    fun serverStartFailed(descriptor: LanguageServerDescriptor<*>, failedStartAttempts: Int, error: Throwable?) {}
    /** A server was stopped explicitly. */
    fun serverTerminated(descriptor: LanguageServerDescriptor<*>) {}
    /** A server crashed. */
    fun serverCrashed(descriptor: LanguageServerDescriptor<*>) {}
    /** Listeners will receive this notification when the server is considered dead and will not be restarted. */
    fun tooManyStartAttempts(descriptor: LanguageServerDescriptor<*>) {}

    /**
     * The topic name passes through UniquePluginId.create, so subscribers must use this TOPIC
     * rather than build one from the raw string.
     */
    companion object {
        @JvmField
        @Topic.ProjectLevel
        val TOPIC: Topic<LanguageServerManagerListener> =
            Topic.create(UniquePluginId.create("dev.j_a.lsp.serverListener"), LanguageServerManagerListener::class.java)
    }
}
