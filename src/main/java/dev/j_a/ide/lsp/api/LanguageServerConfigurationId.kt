/*
 * Names a server configuration and finds the running one with that id in a project.
 */
package dev.j_a.ide.lsp.api

import com.intellij.openapi.project.Project

data class LanguageServerConfigurationId(val id: String) {
    fun find(project: Project) = LanguageServerManager.getInstance(project).findServerConfiguration(this)
}
