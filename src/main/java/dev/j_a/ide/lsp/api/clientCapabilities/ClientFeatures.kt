/*
 * A ClientFeature is a test on ClientCapabilities. typeHierarchy counts as declared whenever the
 * text document capabilities hold a type hierarchy entry.
 */
package dev.j_a.ide.lsp.api.clientCapabilities

import org.eclipse.lsp4j.ClientCapabilities

class ClientFeature(val isDeclared: (ClientCapabilities) -> Boolean)

fun ClientCapabilities.contains(feature: ClientFeature) = feature.isDeclared(this)

object ClientFeatures {
    object TextDocument {
        val typeHierarchy = ClientFeature { it.textDocument?.typeHierarchy != null }
    }
}
