/*
 * A PSI element with no syntax behind it. It has a name, an optional icon and a text range in a
 * file, and its project is that file's project.
 */
package dev.j_a.ide.lsp.api.psi

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import javax.swing.Icon

open class NamedLanguageServerFakePsiElement(
    final override val containingFile: PsiFile,
    final override val textRange: TextRange,
    val name: String,
    val icon: Icon? = null
) : PsiElement {
    override val project get() = containingFile.project
}
