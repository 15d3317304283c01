/*
 * Groups the syntax, word-selection and symbol-kind behaviour that a client can replace; Default
 * uses each one's own Default.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

open class ClientCustomization {
    open val languageSyntaxSupport: ClientLanguageSyntaxSupport = ClientLanguageSyntaxSupport.Default
    open val wordSelectionSupport: ClientWordSelectionSupport = ClientWordSelectionSupport.Default
    open val symbolKindSupport: ClientSymbolKindSupport = ClientSymbolKindSupport.Default

    object Default : ClientCustomization()
}
