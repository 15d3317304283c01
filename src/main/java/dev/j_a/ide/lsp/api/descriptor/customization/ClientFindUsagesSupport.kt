/*
 * Find-usages hooks: a usage type lookup that finds nothing by default, and element descriptions
 * that are delegated to the owning customization's language syntax support.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.openapi.util.TextRange
import com.intellij.psi.ElementDescriptionLocation
import com.intellij.psi.PsiFile
import com.intellij.usageView.UsageViewTypeLocation
import com.intellij.usages.impl.rules.UsageType
import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement

open class ClientFindUsagesSupport(val clientCustomization: ClientCustomization) {

    /**
     * Returns null for every file and range; a subclass can classify usages by their position.
     */
    open fun findUsageType(file: PsiFile, textRange: TextRange): UsageType? = null

    /**
     * Only UsageViewTypeLocation is answered, with the element type display name from
     * clientCustomization.languageSyntaxSupport. Every other location gets null.
     */
    open fun getElementDescription(element: LanguageServerUsageTargetElement,
                                   location: ElementDescriptionLocation): String? = when (location) {
        is UsageViewTypeLocation -> clientCustomization.languageSyntaxSupport.elementTypeDisplayName(element)
        else -> null
    }

}
