// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile

interface PsiElement {
    val project: Project
    val containingFile: PsiFile
    val textRange: TextRange?
}

interface PsiFile : PsiElement {
    val virtualFile: VirtualFile?
    val language: Language
    val textLength: Int
    fun findElementAt(offset: Int): PsiElement?
}

abstract class ElementDescriptionLocation

class PsiManager(private val project: Project) {
    /**
     * Gives a fresh unparsed file per call; findElementAt always gives null, and only .txt maps to
     * a language other than ANY.
     */
    fun findFile(file: VirtualFile): PsiFile? = object : PsiFile {
        override val project = this@PsiManager.project
        override val containingFile get() = this
        override val virtualFile = file
        override val language = if (file.extension == "txt") PlainTextLanguage else Language.ANY
        override val textLength get() = FileDocumentManager.getDocument(file)!!.textLength
        override val textRange get() = TextRange(0, textLength)
        override fun findElementAt(offset: Int): PsiElement? = null
    }

    companion object {
        fun getInstance(project: Project) = PsiManager(project)
    }
}
