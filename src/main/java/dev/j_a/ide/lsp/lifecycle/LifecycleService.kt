/*
 * An application service that holds a coroutine scope on the default dispatcher, whose children
 * fail independently; disposing the service cancels everything launched in that scope.
 */
package dev.j_a.ide.lsp.lifecycle

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import kotlinx.coroutines.*

/** Application service with the library's coroutine scope. */
class LifecycleService : Disposable {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun dispose() = scope.cancel()

    companion object {
        fun applicationScope() = service<LifecycleService>().scope
    }
}
