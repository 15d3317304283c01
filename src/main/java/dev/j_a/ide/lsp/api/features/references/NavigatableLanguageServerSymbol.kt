package dev.j_a.ide.lsp.api.features.references

import com.intellij.navigation.NavigatableSymbol
import com.intellij.openapi.util.TextRange

/**
 * Common interface definition representing the data to find positional references.
 */
interface NavigatableLanguageServerSymbol : NavigatableSymbol {

    /**
     * The document's URI inside which the symbol is located.
     */
    val documentUri: String

    /**
     * Range identifying the given symbol within the document.
     */
    val documentTextRange: TextRange
}
