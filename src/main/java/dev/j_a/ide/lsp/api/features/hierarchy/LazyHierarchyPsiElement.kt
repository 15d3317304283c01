/*
 * A fake PSI element for one hierarchy node, named after its item and placed at a range of a file.
 */
package dev.j_a.ide.lsp.api.features.hierarchy

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.psi.NamedLanguageServerFakePsiElement

open class LazyHierarchyPsiElement(val item: LanguageServerHierarchyItem, containingFile: PsiFile, textRange: TextRange) :
    NamedLanguageServerFakePsiElement(containingFile, textRange, item.name)
