/*
 * LSP position encodings by wire name; of falls back to UTF16 for a null or unknown name.
 */
package dev.j_a.ide.lsp.positionEncoding

enum class PositionEncoding(val kind: String) {
    UTF8("utf-8"), UTF16("utf-16"), UTF32("utf-32");

    companion object {
        fun of(kind: String?) = entries.firstOrNull { it.kind == kind } ?: UTF16
    }
}
