package dev.j_a.ide.lsp.api.psi

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.psi.PsiFile

object LanguageServerPSI {
    fun isTextMateLanguage(language: Language) = language.id == "textmate"

    fun isTextMateFile(file: PsiFile) = isTextMateLanguage(file.language)

    fun isPlainTextFile(file: PsiFile) = file.language == PlainTextLanguage.INSTANCE

    /** The PSI of TextMate and plain text files is one element. */
    fun isSingleElementFile(file: PsiFile) = isTextMateFile(file) || isPlainTextFile(file)
}
