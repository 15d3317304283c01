/*
 * Default calls every element "symbol"; subclasses can name elements differently.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.psi.PsiElement

open class ClientLanguageSyntaxSupport {
    open fun elementTypeDisplayName(element: PsiElement) = "symbol"

    object Default : ClientLanguageSyntaxSupport()
}
