/*
 * Routes each file opened in an editor of a project to every registered LanguageServerSupport.
 * Each support also gets a starter built on the project manager's ensureServerStarted, so the
 * support decides whether a server starts. The extension point name carries UniquePluginId's
 * suffix, so each copy of the library has its own.
 */
package dev.j_a.ide.lsp.lifecycle

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.UniquePluginId
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.LanguageServerSupport

/** Where embedding plugins register their [LanguageServerSupport]s. */
val LANGUAGE_SERVER_SUPPORT_EP = ExtensionPointName<LanguageServerSupport>(UniquePluginId.create("dev.j_a.lsp.serverSupport"))

/** Hands each opened file to every support. */
class LanguageServerFileOpenedListener(private val project: Project) : FileEditorManagerListener {
    override fun fileOpened(source: FileEditorManager, file: VirtualFile) {
        val starter = LanguageServerSupport.LanguageServerStarter(LanguageServerManager.getInstance(project)::ensureServerStarted)
        LANGUAGE_SERVER_SUPPORT_EP.extensionList.forEach { it.fileOpened(project, file, starter) }
    }
}
