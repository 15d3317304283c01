package dev.j_a.ide.lsp.api.serverCapabilities

import com.intellij.openapi.vfs.VirtualFile
import org.eclipse.lsp4j.ServerCapabilities
import org.eclipse.lsp4j.TypeHierarchyRegistrationOptions
import org.eclipse.lsp4j.jsonrpc.messages.Either

class ServerCapabilitiesStore(val capabilities: ServerCapabilities)

/** A null language id judges the feature on the capabilities alone. */
open class ServerFeature(private val available: (ServerCapabilities, String?) -> Boolean) {
    fun isAvailable(store: ServerCapabilitiesStore, file: VirtualFile?, languageId: String?) = available(store.capabilities, languageId)
}

/** A feature whose capability holds a value, such as its options. */
class ServerFeatureWithValue<V>(private val value: (ServerCapabilities) -> V?, accepted: (V, String?) -> Boolean) :
    ServerFeature({ capabilities, languageId -> value(capabilities)?.let { accepted(it, languageId) } ?: false }) {
    fun getValue(store: ServerCapabilitiesStore, file: VirtualFile?, languageId: String?) = value(store.capabilities)
}

object ServerFeatures {
    object TextDocument {
        /** Offered when true, or by options whose document selector, if any, takes the language. */
        val typeHierarchyPrepare = ServerFeatureWithValue<Either<Boolean, TypeHierarchyRegistrationOptions>>(
            { it.typeHierarchyProvider }
        ) { provider, languageId ->
            provider.left ?: provider.right.documentSelector.let { selector ->
                selector == null || languageId == null || selector.any { it.language == null || it.language == languageId }
            }
        }
    }
}
