package dev.j_a.ide.lsp.api.features.hierarchy.typeHierarchy

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.psi.PsiElement

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchySupport
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures

/**
 * Client support for textDocument/typeHierarchy.
 */
interface LanguageServerTypeHierarchySupport : LanguageServerHierarchySupport {

    /**
     * Predicate called to know if a PSI element can be considered as an interface.
     */
    fun isInterface(psiElement: PsiElement): Boolean

    /**
     * Return the qualified name of the given PSI element.
     */
    fun getQualifiedName(psiElement: PsiElement): String?

    /**
     * Predicate controlling if a PSI element is safe to delete. By default, no element can be
     * deleted.
     */
    fun canBeDeleted(psiElement: PsiElement) = false

    companion object {
        /**
         * Finds the corresponding server configuration for the given element supporting type hierarchy,
         * or null if none are found.
         */
        @JvmStatic
        fun find(targetElement: PsiElement): LanguageServerConfiguration<*>? {
            val project = targetElement.project
            // Non-physical PSI, such as an in-memory file, has no virtual file, so no server can
            // be matched and the result is null.
            val file = targetElement.containingFile.virtualFile ?: return null
            return LanguageServerManager.getInstance(project)
                .serverConfigurations()
                .find {
                    // A configuration qualifies only when the server offers typeHierarchy/prepare
                    // and the client enables typeHierarchy. The first match in
                    // serverConfigurations() order wins.
                    it.isSupported(
                        file,
                        ServerFeatures.TextDocument.typeHierarchyPrepare,
                        ClientFeatures.TextDocument.typeHierarchy
                    )
                }
        }

        /**
         * Finds the corresponding server configuration for the given data context supporting type hierarchy,
         * or null if none are found.
         */
        @JvmStatic
        fun find(context: DataContext): LanguageServerConfiguration<*>? {
            val project = context.getData(CommonDataKeys.PROJECT) ?: return null
            // Without a project or a file in the context no server can be matched, so the result
            // is null.
            val file = context.getData(CommonDataKeys.VIRTUAL_FILE) ?: return null
            return LanguageServerManager.getInstance(project)
                .serverConfigurations()
                .find {
                    // Uses the same two-sided check and first-match rule as the PsiElement
                    // overload.
                    it.isSupported(
                        file,
                        ServerFeatures.TextDocument.typeHierarchyPrepare,
                        ClientFeatures.TextDocument.typeHierarchy
                    )
                }
        }
    }
}
