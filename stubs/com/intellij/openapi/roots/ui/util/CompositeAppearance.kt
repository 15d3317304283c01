// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.openapi.roots.ui.util

import javax.swing.Icon

class CompositeAppearance {
    var icon: Icon? = null
    val beginning = DequeEnd()
    val suffix = DequeEnd()
    val text get() = beginning.text + suffix.text
    class DequeEnd {
        var text = ""
        fun addText(text: String) {
            this.text += text
        }

        fun addComment(comment: String) = addText(" ($comment)")
    }
}
