// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.openapi.editor

class Document internal constructor(private val buffer: StringBuilder) {
    val text get() = buffer.toString()
    val charsSequence: CharSequence get() = text
    val textLength get() = buffer.length

    fun getLineStartOffset(line: Int) = (0 until line).fold(0) { offset, _ ->
        buffer.indexOf("\n", offset).also { if (it < 0) throw IndexOutOfBoundsException("No line $line") } + 1
    }

    /**
     * No write-action check and no document events, unlike the platform's Document.
     */
    fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) {
        buffer.replace(startOffset, endOffset, s.toString())
    }
}

interface Caret { val offset: Int }

interface CaretModel { val offset: Int }

interface Editor {
    val document: Document
    val caretModel: CaretModel
}
