package dev.j_a.ide.lsp.api

import dev.j_a.ide.lsp.api.features.codeAction.LanguageServerActionAdapter
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletableFuture.completedFuture
import java.util.concurrent.ConcurrentHashMap
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.services.LanguageClient

/** The client end of the connection to the server of [configuration]. */
open class IdeLanguageClient(protected val configuration: LanguageServerConfiguration<*>) : LanguageClient {
    private val diagnostics = ConcurrentHashMap<String, List<Diagnostic>>()

    /** The diagnostics that the server published last for [uri]. */
    fun diagnostics(uri: String): List<Diagnostic> = diagnostics[uri].orEmpty()

    override fun publishDiagnostics(diagnostics: PublishDiagnosticsParams) {
        this.diagnostics[diagnostics.uri] = diagnostics.diagnostics
        configuration.incrementModificationCounter()
    }

    override fun applyEdit(params: ApplyWorkspaceEditParams): CompletableFuture<ApplyWorkspaceEditResponse> =
        completedFuture(ApplyWorkspaceEditResponse(LanguageServerActionAdapter.applyEdit(configuration.project, params.edit)))

    override fun telemetryEvent(`object`: Any?) = configuration.logger.debug("Telemetry: $`object`")

    override fun logMessage(message: MessageParams) = log(message)

    override fun showMessage(messageParams: MessageParams) = log(messageParams)

    override fun showMessageRequest(requestParams: ShowMessageRequestParams): CompletableFuture<MessageActionItem> =
        completedFuture<MessageActionItem>(null).also { log(requestParams) }

    private fun log(message: MessageParams) = configuration.logger.info("${message.type}: ${message.message}")
}
