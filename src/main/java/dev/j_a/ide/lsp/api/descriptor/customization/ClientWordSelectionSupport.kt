/*
 * Finds the word to select around an offset; the range form uses only the range's start. Example:
 * in "call some_function here", offset 9 scans left to 5 and right to 18, giving "some_function".
 * An offset with a space on both sides gives null.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

open class ClientWordSelectionSupport {
    open fun expandToWord(document: Document, range: TextRange, file: PsiFile) = expandToWord(document, range.startOffset, file)

    /** The word (letters, digits, underscores) that touches [offset], if any. */
    open fun expandToWord(document: Document, offset: Int, file: PsiFile): TextRange? {
        val text = document.charsSequence
        val isWordPart = { c: Char -> c.isLetterOrDigit() || c == '_' }
        var start = offset
        var end = offset
        while (start > 0 && isWordPart(text[start - 1])) start--
        while (end < text.length && isWordPart(text[end])) end++
        return if (start < end) TextRange(start, end) else null
    }

    object Default : ClientWordSelectionSupport()
}
