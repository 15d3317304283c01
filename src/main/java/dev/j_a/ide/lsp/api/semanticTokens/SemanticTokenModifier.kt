/*
 * Kotlin names for the standard LSP semantic token modifiers.
 */
package dev.j_a.ide.lsp.api.semanticTokens

enum class SemanticTokenModifier {
    Declaration, Definition, Readonly, Static, Deprecated, Abstract, Async, Modification, Documentation, DefaultLibrary
}
