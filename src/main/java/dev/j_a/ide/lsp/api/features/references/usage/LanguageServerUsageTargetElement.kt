package dev.j_a.ide.lsp.api.features.references.usage

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.psi.NamedLanguageServerFakePsiElement

import javax.swing.Icon

/**
 * Synthetic PSI element used as a usage target for a reference or symbol.
 */
class LanguageServerUsageTargetElement private constructor(
    val configurationId: LanguageServerConfigurationId,
    containingFile: PsiFile,
    fileTextRange: TextRange,
    nameFallback: String,
    itemIcon: Icon
) : NamedLanguageServerFakePsiElement(containingFile, fileTextRange, nameFallback, itemIcon) {

    /**
     * Returns the language server configuration that owns this element.
     */
    val configuration: LanguageServerConfiguration<*>?
        get() = configurationId.find(project)

    companion object {
        /** A usage target that finds [configuration] back. */
        @JvmStatic
        fun create(configuration: LanguageServerConfiguration<*>, containingFile: PsiFile, fileTextRange: TextRange, nameFallback: String, itemIcon: Icon) =
            LanguageServerUsageTargetElement(configuration.id, containingFile, fileTextRange, nameFallback, itemIcon)
    }
}
