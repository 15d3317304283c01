/*
 * Describes one server of a project. It gives the id under which the manager keeps at most one
 * running instance, the support that owns it, and the lsp4j interface of its remote proxy. It also
 * gives the command that starts the process, and which files, file systems and client features it
 * serves. By default it serves only local files and allows every client feature.
 */
package dev.j_a.ide.lsp.api.descriptor

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.LanguageServerSupport
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import org.eclipse.lsp4j.services.LanguageServer

/** A server of [project]: a process that talks LSP over stdio, and what it supports. */
abstract class LanguageServerDescriptor<T : LanguageServer>(
    val id: LanguageServerConfigurationId,
    val project: Project,
    val serverSupport: LanguageServerSupport,
    val serverInterface: Class<T>
) {
    abstract fun createCommandLine(): GeneralCommandLine

    abstract fun isSupported(file: VirtualFile): Boolean

    abstract fun getLanguageId(file: VirtualFile): String

    open fun isSupported(fileSystem: VirtualFileSystem): Boolean = fileSystem is LocalFileSystem

    open fun isSupported(clientFeature: ClientFeature): Boolean = true
}
