package dev.j_a.ide.lsp.api.markup

object MarkupEscaping {
    private val entities = mapOf('&' to "&amp;", '<' to "&lt;", '>' to "&gt;", '"' to "&quot;", '\'' to "&#39;")

    /** Escapes &, <, >, " and ' so that [text] shows as is in HTML. */
    fun escapeForHtml(text: String) = text.map { entities[it] ?: it }.joinToString("")
}
