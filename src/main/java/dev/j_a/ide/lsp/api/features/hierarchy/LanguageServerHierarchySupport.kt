/*
 * Contract for a hierarchy view backed by a server: which files it serves, which elements can be
 * roots, how the root is found from a data context, and how a node is shown.
 */
package dev.j_a.ide.lsp.api.features.hierarchy

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.roots.ui.util.CompositeAppearance
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

interface LanguageServerHierarchySupport {
    fun isSupported(file: PsiFile): Boolean

    fun isApplicableElement(element: PsiElement): Boolean

    fun findTargetElement(dataContext: DataContext): PsiElement?

    fun updateAppearance(item: LanguageServerHierarchyItem, appearance: CompositeAppearance, psiElement: PsiElement?)
}
