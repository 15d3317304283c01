/*
 * Holds the name, symbol kind and optional detail of one hierarchy node.
 */
package dev.j_a.ide.lsp.api.features.hierarchy

import org.eclipse.lsp4j.SymbolKind

data class LanguageServerHierarchyItem(val name: String, val kind: SymbolKind, val detail: String?)
