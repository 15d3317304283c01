package dev.j_a.ide.lsp.api

import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.UserDataHolderEx
import com.intellij.openapi.vfs.VirtualFile

import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.clientCapabilities.contains
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.serverCapabilities.ServerCapabilitiesStore
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeature
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatureWithValue
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding

import org.eclipse.lsp4j.ClientCapabilities
import org.eclipse.lsp4j.ServerInfo
import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.services.LanguageClient
import org.eclipse.lsp4j.services.LanguageServer

import java.util.concurrent.CompletableFuture

/**
 * Represents one running LSP server instance.
 *
 * The server is expected to serve all workspaces/files of [project].
 *
 * @see LanguageServerDescriptor
 * @see LanguageServerManager
 * @see IdeLanguageClient
 * @see SuspendingIdeLanguageServer
 */
interface LanguageServerConfiguration<T: LanguageServer> : UserDataHolderEx, ModificationTracker {
    /** This server is expected to work on all workspaces of this project. */
    val project: Project
    /** The identifier for this server, has to be unique among all running servers of the [project]. */
    val id: LanguageServerConfigurationId

    fun incrementModificationCounter()

    /**
     * Shortcut for [LanguageServerDescriptor.getServerSupport].
     */
    val languageServerSupport get() = descriptor.serverSupport
    /** This configuration was created for this [descriptor]. */
    val descriptor: LanguageServerDescriptor<T>

    /**
     * The disposable for this server, used to track the lifecycle of the server.
     * It is disposed, when this server is terminated regularly, crashes or the server was explicitly stopped.
     *
     * Note that even when this is disposed server shutdown might still be running.
     *
     * Disposing disposible will always result in termination of the server, so using disposables when starting servers
     * is generally not needed.
     */
    val disposable: Disposable

    val clientCapabilities: ClientCapabilities
    val positionEncoding: PositionEncoding

    val ideClient: IdeLanguageClient
    val lsp4jClient: LanguageClient

    val server: SuspendingIdeLanguageServer<T>

    val serverCapabilities: ServerCapabilitiesStore
    val serverInfo: ServerInfo?

    val serverLauncher: Launcher<out LanguageServer>

    /**
     * Every server of the same serverSupport shares this one logger.
     */
    val logger: Logger get() = descriptor.serverSupport.logger
    /**
     * This defaults to null, so callers must handle configurations that expose no process handler.
     */
    val serverProcess: ProcessHandler? get() = null

    /**
     * This is only non-null for an OSProcessHandler with a process. With the default serverProcess
     * of null, it is null as well.
     */
    val serverProcessPid: Long? get() = (serverProcess as? OSProcessHandler)?.process?.pid()

    /**
     * Check if this server supports a specific [file], [serverFeature] or [clientFeature].
     * Checks relevant options of the [clientCapabilities] and [serverCapabilities].
     *
     * At least one parameter must not be null.
     */
    fun isSupported(file: VirtualFile?, serverFeature: ServerFeature?, clientFeature: ClientFeature?): Boolean {
        // The assert only runs when JVM assertions are enabled. Without them, a call with all
        // three parameters null passes every check and returns true.
        assert(file != null || serverFeature != null || clientFeature != null)

        // The file system is checked before the file itself. Either refusal makes the whole check
        // fail, so a file never gets past this step if its file system is unsupported.
        if(file != null && (!descriptor.isSupported(file.fileSystem) || !descriptor.isSupported(file))) {
            return false
        }
        // A client feature counts only if it is both declared in clientCapabilities and accepted
        // by the descriptor. Declaring it in only one place is not enough.
        if(clientFeature != null && (!clientCapabilities.contains(clientFeature) || !descriptor.isSupported(clientFeature))) {
            return false
        }
        // When file is null, the language id passed on is null too, so the feature is judged on
        // serverCapabilities alone.
        if(serverFeature != null && !serverFeature.isAvailable(
                serverCapabilities, file, file?.let(descriptor::getLanguageId))
        ) {
            return false
        }
        return true
    }

    /**
     * Get the configured value for the given [serverFeature] if the [file] and [clientFeature] are
     * supported by the server. Returns null otherwise.
     */
    fun <V> getValueIfSupported(
        file: VirtualFile?,
        serverFeature: ServerFeatureWithValue<V>,
        clientFeature: ClientFeature?
    ): V? {
        // The value is read only after isSupported succeeds. A null result can therefore mean
        // either that support is missing or that the feature's value itself is null.
        return if(!isSupported(file, serverFeature, clientFeature)) null else {
            serverFeature.getValue(serverCapabilities, file, file?.let(descriptor::getLanguageId))
        }
    }

    /**
     * Calls [action] inside a coroutine attached to the pool associated to the server session.
     * The pool is canceled on shutdown.
     */
    fun sendRequest(action: suspend SuspendingLanguageServer<T>.() -> Unit): Unit

    /**
     * Calls [action] inside a coroutine attached to the pool associated to the server session.
     * The pool is canceled on shutdown.
     *
     * Suspends until the [action] is finished and returns its result.
     */
    suspend fun <R> sendRequestAsync(action: suspend SuspendingLanguageServer<T>.() -> R): R?

    /**
     * Calls [action] on the server, where [action] will return a future.
     */
    fun sendCustomRequest(params: Any? = null, action: T.() -> CompletableFuture<*>): Unit

    /**
     * Calls [action] where [action] will return a future,
     * awaits the result and returns it in callers coroutine context.
     */
    suspend fun <R> sendCustomRequestAsync(params: Any? = null, action: T.() -> CompletableFuture<R>): R?
}
