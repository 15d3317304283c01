/*
 * Loads the library's own SVG icons from /icons in its resources when the object is first used.
 */
package dev.j_a.ide.lsp.api

import com.intellij.openapi.util.IconLoader

object LanguageServerClientIcons {
    val Value = load("value")
    val CodeBlock = load("codeBlock")
    val Events = load("events")
    val Operator = load("operator")

    private fun load(name: String) = IconLoader.getIcon("/icons/$name.svg", LanguageServerClientIcons::class.java)
}
