// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic
import java.util.concurrent.ConcurrentHashMap

interface FileEditorManagerListener {
    fun fileOpened(source: FileEditorManager, file: VirtualFile) {}

    companion object {
        val FILE_EDITOR_MANAGER = Topic.create("file editor", FileEditorManagerListener::class.java)
    }
}

class FileEditorManager(private val project: Project) {
    /**
     * Only publishes fileOpened, even for an already open file; no editor opens, unlike the
     * platform.
     */
    fun openFile(file: VirtualFile, focusEditor: Boolean) =
        project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileOpened(this, file)

    companion object {
        fun getInstance(project: Project) = FileEditorManager(project)
    }
}

object FileDocumentManager {
    private val documents = ConcurrentHashMap<VirtualFile, Document>()
    fun getInstance() = this
    fun getDocument(file: VirtualFile): Document? = documents.getOrPut(file) { Document(StringBuilder(String(file.contentsToByteArray()))) }
}
