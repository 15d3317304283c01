/*
 * Maps an LSP symbol kind to a platform or library icon; Struct uses the library's CodeBlock icon.
 * Every kind not listed, and a null kind, gets no icon. Subclasses override icon to cover more
 * kinds.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.icons.AllIcons
import com.intellij.util.PlatformIcons
import dev.j_a.ide.lsp.api.LanguageServerClientIcons
import javax.swing.Icon
import org.eclipse.lsp4j.SymbolKind

open class ClientSymbolKindSupport {
    open fun icon(kind: SymbolKind?): Icon? = when (kind) {
        SymbolKind.Class -> PlatformIcons.CLASS_ICON
        SymbolKind.Method -> AllIcons.Nodes.Method
        SymbolKind.Function -> AllIcons.Nodes.Function
        SymbolKind.Field -> AllIcons.Nodes.Field
        SymbolKind.Variable -> AllIcons.Nodes.Variable
        SymbolKind.Struct -> LanguageServerClientIcons.CodeBlock
        else -> null
    }

    object Default : ClientSymbolKindSupport()
}
