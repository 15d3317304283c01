/*
 * Shows a server's code action as an IDE intention. Its text is the action's title, and invoking
 * it runs the adapter's apply, whatever editor or file is passed.
 */
package dev.j_a.ide.lsp.api.features.codeAction

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

open class StaticLanguageServerIntention(val adapter: LanguageServerActionAdapter) : IntentionAction {
    override val text get() = adapter.title

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) = adapter.apply()
}
