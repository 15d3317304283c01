/*
 * Supplies the hooks that decide how language-server completion items behave and look in the IDE.
 * Subclasses override the open methods, and the shared Default object keeps every base answer. By
 * default completion is on for every file, and other IDE completions are hidden only for TextMate
 * languages. Lookup elements are left unchanged, snippet text passes through as it is, and each
 * item's icon is picked from its lsp4j kind.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.icons.AllIcons
import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PlatformIcons
import dev.j_a.ide.lsp.api.LanguageServerClientIcons
import dev.j_a.ide.lsp.api.psi.LanguageServerPSI
import javax.swing.Icon
import org.eclipse.lsp4j.CompletionItem
import org.eclipse.lsp4j.CompletionItemKind

open class ClientCompletionSupport {

    open fun isEnabled(file: VirtualFile): Boolean = true

    /**
     * Completions of other IDE providers are not shown for TextMate language files.
     */
    @Suppress("UnstableApiUsage")
    open fun showOtherIdeCompletions(originalFile: VirtualFile, language: Language): Boolean {
        return !LanguageServerPSI.isTextMateLanguage(language)
    }

    /**
     * Receives each lookup element together with the CompletionItem it came from; the default does
     * nothing, so a subclass can adjust the element's presentation here.
     */
    open fun customize(lookupElement: LookupElement, completionItem: CompletionItem) = Unit

    /**
     * This method is not open, so no subclass can change its answer, and it returns true for every
     * client.
     */
    fun isDefaultSnippetProcessingEnabled(): Boolean {
        return true
    }

    /**
     * This method is not open, so the snippet text is returned exactly as it was passed in, for
     * every client.
     */
    fun preprocessSnippet(snippetText: String): String {
        return snippetText
    }

    /**
     * Maps the `lsp4j` CompletionItemKind to an icon.
     */
    open fun icon(item: CompletionItem): Icon? = when (item.kind) {
        // A kind missing from this list, or a null kind, falls to the else branch and gets no
        // icon. Struct, Value, Event and Operator use the client's own icon set. EnumMember shares
        // the Enum icon.
        CompletionItemKind.Text -> AllIcons.Nodes.TextArea
        CompletionItemKind.Method -> AllIcons.Nodes.Method
        CompletionItemKind.Function -> AllIcons.Nodes.Function
        CompletionItemKind.Constructor -> AllIcons.Nodes.ClassInitializer
        CompletionItemKind.Field -> AllIcons.Nodes.Field
        CompletionItemKind.Variable -> AllIcons.Nodes.Variable
        CompletionItemKind.Class -> PlatformIcons.CLASS_ICON
        CompletionItemKind.Interface -> AllIcons.Nodes.Interface
        CompletionItemKind.Module -> AllIcons.Nodes.Module
        CompletionItemKind.Property -> AllIcons.Nodes.Property
        // Unit and Keyword get no icon, just as unlisted kinds do.
        CompletionItemKind.Unit -> null
        CompletionItemKind.Value -> LanguageServerClientIcons.Value
        CompletionItemKind.Enum -> AllIcons.Nodes.Enum
        CompletionItemKind.Keyword -> null
        CompletionItemKind.Snippet -> AllIcons.Nodes.Template
        CompletionItemKind.Color -> AllIcons.Actions.Colors
        CompletionItemKind.File -> AllIcons.FileTypes.Any_type
        CompletionItemKind.Reference -> AllIcons.Nodes.MethodReference
        CompletionItemKind.Folder -> AllIcons.Nodes.Folder
        CompletionItemKind.EnumMember -> AllIcons.Nodes.Enum
        CompletionItemKind.Constant -> AllIcons.Nodes.Constant
        CompletionItemKind.Struct -> LanguageServerClientIcons.CodeBlock
        CompletionItemKind.Event -> LanguageServerClientIcons.Events
        CompletionItemKind.Operator -> LanguageServerClientIcons.Operator
        CompletionItemKind.TypeParameter -> AllIcons.Nodes.Parameter
        else -> null
    }

    /**
     * Stateless shared instance that keeps every default answer.
     */
    object Default : ClientCompletionSupport()
}
