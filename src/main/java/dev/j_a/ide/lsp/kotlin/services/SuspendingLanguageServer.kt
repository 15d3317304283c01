package dev.j_a.ide.lsp.kotlin.services

import kotlinx.coroutines.future.await
import org.eclipse.lsp4j.InitializeParams
import org.eclipse.lsp4j.services.LanguageServer

/** The [lsp4jServer], and suspending forms of the calls the library makes. */
interface SuspendingLanguageServer<T : LanguageServer> {
    val lsp4jServer: T

    suspend fun initialize(params: InitializeParams) = lsp4jServer.initialize(params).await()

    suspend fun shutdown() = lsp4jServer.shutdown().await()
}
