/*
 * Provides call hierarchy for TextMate and plain-text files, the only files isSupported accepts.
 * findTargetElement picks the element that the hierarchy starts from, using the action's data
 * context, and updateAppearance renders each language-server hierarchy item. The shared
 * clientSupport customization supplies word expansion for targets and icons for symbol kinds.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.roots.ui.util.CompositeAppearance
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem
import dev.j_a.ide.lsp.api.features.hierarchy.LazyHierarchyPsiElement
import dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy.LanguageServerCallHierarchySupport
import dev.j_a.ide.lsp.api.psi.LanguageServerPSI
import dev.j_a.ide.lsp.api.psi.NamedLanguageServerFakePsiElement

/**
 * Default implementation of [LanguageServerCallHierarchySupport] for TextMate and plain text files.
 */
open class DefaultCallHierarchySupport(protected val clientSupport: ClientCustomization) : LanguageServerCallHierarchySupport {

    override fun isSupported(file: PsiFile): Boolean {
        return LanguageServerPSI.isTextMateFile(file) || LanguageServerPSI.isPlainTextFile(file)
    }

    override fun isApplicableElement(element: PsiElement): Boolean = true

    override fun findTargetElement(dataContext: DataContext): PsiElement? {
        val element = CommonDataKeys.PSI_ELEMENT.getData(dataContext)
        // An element that is already a lazy hierarchy element is returned unchanged, before any
        // file or editor lookup.
        if (element is LazyHierarchyPsiElement) {
            return element
        }
        val file = CommonDataKeys.PSI_FILE.getData(dataContext)
                ?: return null

        // Only single-element files get a synthesized target; for any other file, or when no
        // editor is available, the result is null.
        if (LanguageServerPSI.isSingleElementFile(file)) {
            val editor = CommonDataKeys.EDITOR.getData(dataContext)
                    ?: return null

            // The caret from the data context is preferred, and the editor's caret model offset is
            // used only when none is present.
            val offset = CommonDataKeys.CARET.getData(dataContext)?.offset ?: editor.caretModel.offset

            // The word around the offset becomes a fake named element anchored in the file, named
            // by the document text in that range. If no word is found, the result is null.
            return clientSupport.wordSelectionSupport
                    .expandToWord(editor.document, offset, file)
                    ?.let { wordRange ->
                        val name = wordRange.subSequence(editor.document.charsSequence).toString()
                        NamedLanguageServerFakePsiElement(file, wordRange, name)
                    }
        }

        return null
    }

    override fun updateAppearance(item: LanguageServerHierarchyItem, appearance: CompositeAppearance, psiElement: PsiElement?) {
        item.run {
            // The icon comes from the symbol kind support and the item name is the main text. The
            // detail is added as a comment suffix only when it is present.
            appearance.icon = clientSupport.symbolKindSupport.icon(kind)
            appearance.beginning.addText(name)
            detail?.let { detail ->
                appearance.suffix.addComment(detail)
            }
        }
    }
}
