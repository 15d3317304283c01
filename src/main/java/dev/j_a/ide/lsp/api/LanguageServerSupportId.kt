/*
 * Identifies a LanguageServerSupport by a string, compared by value.
 */
package dev.j_a.ide.lsp.api

data class LanguageServerSupportId(val id: String)
