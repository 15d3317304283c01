// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

fun interface DataContext {
    fun getData(dataId: String): Any?
    @Suppress("UNCHECKED_CAST")
    fun <T> getData(key: DataKey<T>) = getData(key.name) as T?
}

/**
 * Built directly and not shared per name, unlike the platform's cached DataKey.create.
 */
class DataKey<T>(val name: String) {
    fun getData(dataContext: DataContext) = dataContext.getData(this)
}

object CommonDataKeys {
    val PROJECT = DataKey<Project>("project")
    val EDITOR = DataKey<Editor>("editor")
    val CARET = DataKey<Caret>("caret")
    val VIRTUAL_FILE = DataKey<VirtualFile>("virtualFile")
    val PSI_FILE = DataKey<PsiFile>("psi.File")
    val PSI_ELEMENT = DataKey<PsiElement>("psi.Element")
}
