/*
 * Kotlin names for the standard LSP semantic token types, including Decorator.
 */
package dev.j_a.ide.lsp.api.semanticTokens

enum class SemanticTokenType {
    Namespace, Type, Class, Enum, Interface, Struct, TypeParameter, Parameter, Variable, Property, EnumMember, Event,
    Function, Method, Macro, Keyword, Modifier, Comment, String, Number, Regexp, Operator, Decorator
}
