/*
 * Wraps a Command or CodeAction sent by a server, so that the IDE can show its title and run it.
 * For a code action, apply first applies the workspace edit through applyEdit, then sends any
 * command to the server as workspace/executeCommand through the configuration's pool.
 * IdeLanguageClient also calls applyEdit when the server itself asks for an edit. applyEdit
 * resolves every document before the single write command, which rewrites each document from its
 * last edit to its first.
 */
package dev.j_a.ide.lsp.api.features.codeAction

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import java.net.URI
import java.nio.file.Path
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer

/** A code action, or bare command, that the server of [configuration] offered. */
class LanguageServerActionAdapter(val configuration: LanguageServerConfiguration<*>, val action: Either<Command, CodeAction>) {
    val title: String get() = if (action.isLeft) action.left.title else action.right.title

    /** Applies the edit, then has the server execute the command. */
    fun apply() {
        // A bare Command is only executed. A CodeAction first applies its edit, and apply returns
        // here when the action has no command.
        val command = if (action.isLeft) action.left else action.right.also { codeAction ->
            codeAction.edit?.let { applyEdit(configuration.project, it) }
        }.command ?: return
        // The cast sets the server type to LanguageServer so that workspaceService can be called.
        // The command is passed as the params that appear in the log if the request fails.
        @Suppress("UNCHECKED_CAST")
        (configuration as LanguageServerConfiguration<LanguageServer>).sendCustomRequest(command) {
            workspaceService.executeCommand(ExecuteCommandParams(command.command, command.arguments))
        }
    }

    companion object {
        /** False, with nothing changed, when a file of [edit] is missing. */
        fun applyEdit(project: Project, edit: WorkspaceEdit): Boolean {
            // Collects (uri, edits) pairs from both forms of a WorkspaceEdit. Entries of
            // documentChanges that are resource operations (the right side) are skipped.
            val changes = edit.changes.orEmpty().toList() +
                edit.documentChanges.orEmpty().mapNotNull { it.left }.map { it.textDocument.uri to it.edits }
            // Every file and document is resolved before any write. Because map is inline, the
            // returns leave applyEdit itself, so if one is not found, no document changes.
            val documents = changes.map { (uri, edits) ->
                val file = LocalFileSystem.getInstance().findFileByNioFile(Path.of(URI(uri))) ?: return false
                (FileDocumentManager.getInstance().getDocument(file) ?: return false) to edits
            }
            WriteCommandAction.runWriteCommandAction(project) {
                // Example: edits at 0..3 and 24..25 run as 24..25 first, then 0..3. Reversing
                // before the stable sort makes edits that share a start run from the last listed
                // to the first.
                documents.forEach { (document, edits) ->
                    // From the last edit to the first, so that each offset still holds
                    edits.map { Triple(document.offset(it.range.start), document.offset(it.range.end), it.newText) }
                        .asReversed()
                        .sortedByDescending { it.first }
                        .forEach { (start, end, text) -> document.replaceString(start, end, text) }
                }
            }
            return true
        }

        /**
         * The character is added as a count of chars from the start of the line, so Position(0,
         * 24) is offset 24 on the first line.
         */
        private fun Document.offset(position: Position) = getLineStartOffset(position.line) + position.character
    }
}
