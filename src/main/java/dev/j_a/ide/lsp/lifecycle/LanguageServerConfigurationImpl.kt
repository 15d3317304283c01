/*
 * Owns one server process and its lsp4j connection, and runs every request to that server. The
 * manager calls start, which launches the process, connects the launcher and performs the
 * initialize handshake. Only after the handshake does start create the disposable and the request
 * pool. stop cancels the pool and then shuts the server down. All four request methods go through
 * inPool, so once the pool is cancelled, or when a request fails, they give null instead of
 * failing the caller. The same object can be started again after a stop, which replaces its
 * process, server and pool.
 */
package dev.j_a.ide.lsp.lifecycle

import com.intellij.execution.process.*
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.serverCapabilities.ServerCapabilitiesStore
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.*
import kotlinx.coroutines.future.await
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.services.LanguageClient
import org.eclipse.lsp4j.services.LanguageServer

/** A server of [descriptor], started and stopped by [LanguageServerManagerImpl]. */
class LanguageServerConfigurationImpl<T : LanguageServer>(override val descriptor: LanguageServerDescriptor<T>) :
    LanguageServerConfiguration<T> {
    override val project get() = descriptor.project
    override val id get() = descriptor.id

    /**
     * IdeLanguageClient raises this on each publishDiagnostics. It starts at 0, so 0 means nothing
     * has been published yet.
     */
    private val modificationCounter = AtomicLong()
    override val modificationCount get() = modificationCounter.get()

    override fun incrementModificationCounter() {
        modificationCounter.incrementAndGet()
    }

    /**
     * Sent in initialize. It declares type and call hierarchy, quick-fix code action literals,
     * diagnostics, and workspace/applyEdit, which IdeLanguageClient.applyEdit answers. It offers
     * UTF-16 as the only position encoding.
     */
    override val clientCapabilities = ClientCapabilities().apply {
        textDocument = TextDocumentClientCapabilities().apply {
            typeHierarchy = TypeHierarchyCapabilities()
            callHierarchy = CallHierarchyCapabilities()
            codeAction = CodeActionCapabilities(CodeActionLiteralSupportCapabilities(CodeActionKindCapabilities(listOf(CodeActionKind.QuickFix))), false)
            publishDiagnostics = PublishDiagnosticsCapabilities()
        }
        workspace = WorkspaceClientCapabilities().apply { applyEdit = true }
        general = GeneralClientCapabilities().apply { positionEncodings = listOf(PositionEncoding.UTF16.kind) }
    }
    /**
     * Reads serverCapabilities, so it is valid only after a successful start. A missing or unknown
     * encoding gives UTF16; "utf-8" gives UTF8.
     */
    override val positionEncoding get() = PositionEncoding.of(serverCapabilities.capabilities.positionEncoding)

    override val ideClient = IdeLanguageClient(this)
    override val lsp4jClient: LanguageClient get() = ideClient

    /**
     * Assigned by start. disposable and pool are set only after initialize succeeds, so a
     * configuration whose start threw has neither and must not be sent requests.
     */
    override lateinit var disposable: Disposable
    override lateinit var serverProcess: OSProcessHandler
    override lateinit var serverLauncher: Launcher<T>
    override lateinit var server: SuspendingIdeLanguageServer<T>
    override lateinit var serverCapabilities: ServerCapabilitiesStore
    override var serverInfo: ServerInfo? = null
    internal lateinit var pool: CoroutineScope

    /** [onTerminated] runs when this process ends. */
    internal suspend fun start(onTerminated: () -> Unit) {
        val process = OSProcessHandler(descriptor.createCommandLine())
        serverProcess = process
        // The server's stdout feeds the launcher's input, and the launcher writes to the server's
        // stdin. lsp4jClient receives the calls that the server makes.
        serverLauncher = Launcher.Builder<T>().setLocalService(lsp4jClient).setRemoteInterface(descriptor.serverInterface)
            .setInput(process.process.inputStream).setOutput(process.process.outputStream).create()
        // Listening starts before initialize, so the response and any requests from the server are
        // read.
        serverLauncher.startListening()
        server = object : SuspendingIdeLanguageServer<T> {
            override val lsp4jServer: T = serverLauncher.remoteProxy
        }
        process.addProcessListener(object : ProcessListener {
            override fun processTerminated(event: ProcessEvent) {
                // The identity check ignores a process that this object no longer holds. After a
                // restart of the same configuration, the old process ending must not count as a
                // crash of the new one.
                if (serverProcess === process) onTerminated()
            }
        })
        // startNotify starts the handler's watch on the process, so the listener is added first
        // and no termination is missed.
        process.startNotify()
        try {
            // A project without a base path sends no root URI and no workspace folders.
            val root = project.basePath?.let { Path.of(it).toUri().toString() }
            val result = server.initialize(InitializeParams().apply {
                // LSP gives the server the IDE's own process id.
                processId = ProcessHandle.current().pid().toInt()
                @Suppress("DEPRECATION")
                rootUri = root
                workspaceFolders = root?.let { listOf(WorkspaceFolder(it, project.name)) }
                capabilities = clientCapabilities
            })
            serverCapabilities = ServerCapabilitiesStore(result.capabilities)
            serverInfo = result.serverInfo
            // LSP requires the initialized notification after the initialize result and before any
            // other request.
            server.lsp4jServer.initialized(InitializedParams())
        } catch (e: Exception) {
            // A failed handshake ends the process, then the error goes on to the manager, which
            // counts it as a failed start.
            process.destroyProcess()
            throw e
        }
        disposable = Disposer.newDisposable()
        val pluginScope = descriptor.serverSupport.pluginScope
        // The pool is a SupervisorJob child of the plugin scope. Cancelling that scope cancels the
        // pool, and one failed request does not cancel the others.
        pool = CoroutineScope(pluginScope.coroutineContext + SupervisorJob(pluginScope.coroutineContext.job))
    }

    internal fun stop() {
        // The pool is cancelled first, so pending and later requests end as null while the server
        // shuts down.
        pool.cancel()
        // Blocks the calling thread for up to 5 s for shutdown and exit. If shutdown fails, exit
        // is still sent.
        runBlocking {
            withTimeoutOrNull(5000) {
                runCatching { server.shutdown() }
                server.lsp4jServer.exit()
            }
        }
        // Gives the process another 5 s to end by itself before destroying it.
        if (!serverProcess.waitFor(5000)) serverProcess.destroyProcess()
    }

    override fun sendRequest(action: suspend SuspendingLanguageServer<T>.() -> Unit) {
        // Fire and forget: both the result and any failure, which inPool logs, are dropped.
        pool.launch { sendRequestAsync(action) }
    }

    override suspend fun <R> sendRequestAsync(action: suspend SuspendingLanguageServer<T>.() -> R) =
        inPool(null) { server.action() }

    override fun sendCustomRequest(params: Any?, action: T.() -> CompletableFuture<*>) {
        // The future from action is awaited inside the pool; params serve only to label the log
        // line on failure.
        pool.launch { inPool(params) { server.lsp4jServer.action().await() } }
    }

    override suspend fun <R> sendCustomRequestAsync(params: Any?, action: T.() -> CompletableFuture<R>) =
        inPool(params) { server.lsp4jServer.action().await() }

    /** Null once the pool is cancelled, or when [action] failed. */
    private suspend fun <R> inPool(params: Any?, action: suspend () -> R): R? = try {
        // Runs as a child of the pool, so stop's cancel reaches it too. A CancellationException
        // means either the caller was cancelled, in which case ensureActive rethrows, or the pool
        // was, which gives null. For example, a request sent after stopServer returns null. Any
        // other exception is logged with its params and becomes null.
        pool.async { action() }.await()
    } catch (e: CancellationException) {
        currentCoroutineContext().ensureActive()
        null
    } catch (e: Exception) {
        logger.warn("Request to ${id.id} failed" + (params?.let { " for $it" } ?: ""), e)
        null
    }
}
