package dev.j_a.ide.lsp.api.features.semanticToken

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.psi.PsiFile

import dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifier
import dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenType

/**
 * Client support for semantic tokens.
 */
interface SemanticHighlightingClientSupport {

    /**
     * Check if semantic highlighting is supported for this file or not.
     */
    fun isSupported(file: PsiFile) = true

    /**
     * Returns the supported token types.
     */
    val supportedTokenTypes: Set<SemanticTokenType>

    /**
     * Returns the supported token modifiers.
     */
    val supportedTokenModifiers: Set<SemanticTokenModifier>

    /**
     * Finds the `TextAttributesKey` for the specified token type and modifiers.
     *
     * @param token The semantic token type to find highlighting attributes for.
     * @param modifiers The token modifiers.
     */
    fun findTextAttributesWithModifiers(
        token: SemanticTokenType,
        modifiers: Set<SemanticTokenModifier>,
    ): TextAttributesKey?
}
