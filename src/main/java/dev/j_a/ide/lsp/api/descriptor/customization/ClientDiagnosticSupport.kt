/*
 * Maps lsp4j Diagnostic objects onto IDE annotation concepts. It turns a severity into a
 * HighlightSeverity and tags into a ProblemHighlightType, and builds plain and HTML message text.
 * It also resolves an empty diagnostic range to something visible and attaches code actions as
 * quick fixes. The open methods are override points, and postProcessAnnotation gives a last chance
 * to alter the builder. Default keeps every base answer.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.lang.annotation.AnnotationBuilder
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.features.codeAction.LanguageServerActionAdapter
import dev.j_a.ide.lsp.api.features.codeAction.StaticLanguageServerIntention
import dev.j_a.ide.lsp.api.markup.MarkupEscaping
import dev.j_a.ide.lsp.api.psi.LanguageServerPSI
import org.eclipse.lsp4j.Diagnostic
import org.eclipse.lsp4j.DiagnosticSeverity
import org.eclipse.lsp4j.DiagnosticTag

open class ClientDiagnosticSupport {

    /**
     * Returns true only when both the pull list and the push list are empty, so workspace
     * diagnostics are used only when neither of the other sources produced any.
     */
    fun isWorkspaceDiagnosticsEnabled(pullDiagnostics: List<Diagnostic>, pushDiagnostics: List<Diagnostic>): Boolean {
        return pullDiagnostics.isEmpty() && pushDiagnostics.isEmpty()
    }

    open fun toHighlightSeverity(severity: DiagnosticSeverity?): HighlightSeverity {
        return when (severity) {
            // A diagnostic with no severity is treated as an error, the highest level.
            null,
            DiagnosticSeverity.Error -> HighlightSeverity.ERROR

            DiagnosticSeverity.Warning -> HighlightSeverity.WARNING

            DiagnosticSeverity.Information -> HighlightSeverity.INFORMATION

            // Hint maps to WEAK_WARNING, not to INFORMATION.
            DiagnosticSeverity.Hint -> HighlightSeverity.WEAK_WARNING
        }
    }

    open fun toHighlightType(diagnostic: Diagnostic): ProblemHighlightType? = when {
        // Unnecessary is checked before Deprecated, so a diagnostic carrying both tags is shown as
        // an unused symbol. Null tags, or tags with neither value, give no special type.
        diagnostic.tags == null -> null

        diagnostic.tags.contains(DiagnosticTag.Unnecessary) -> {
            ProblemHighlightType.LIKE_UNUSED_SYMBOL
        }

        diagnostic.tags.contains(DiagnosticTag.Deprecated) -> {
            ProblemHighlightType.LIKE_DEPRECATED
        }

        else -> null
    }

    open fun createMessage(diagnostic: Diagnostic): String {
        return diagnostic.message
    }

    @Suppress("UnstableApiUsage")
    open fun createHtmlTooltip(diagnostic: Diagnostic) = StringBuilder().apply {
        // The message and the code are HTML-escaped. With message "m", code 42 and link h the
        // result is <html>m (<a href="h">42</a>)</html>. With a code but no link it is "m 42".
        // With a link but no code, the escaped link itself becomes the link text. With neither,
        // only the message appears.
        append("<html>")
        append(MarkupEscaping.escapeForHtml(diagnostic.message))
        // In lsp4j the code is an Either of String and Integer; get() returns whichever side is
        // set, and toString turns either one into text.
        val code = diagnostic.code?.get()?.toString()
        val href = diagnostic.codeDescription?.href
        when {
            code != null -> if (href != null) {
                append(" (<a href=\"${href}\">${MarkupEscaping.escapeForHtml(code)}</a>)")
            } else {
                append(' ')
                append(MarkupEscaping.escapeForHtml(code))
            }
            href != null -> append(" (<a href=\"$href\">${MarkupEscaping.escapeForHtml(href)}</a>)")
        }
        append("</html>")
    }.toString()

    open fun diagnosticTextRange(
            file: PsiFile,
            document: Document,
            wordSupport: ClientWordSelectionSupport,
            diagnostic: Diagnostic,
            diagnosticRange: TextRange
    ): TextRange {
        // A non-empty range is used as it stands; only a zero-length range needs resolving.
        if (!diagnosticRange.isEmpty) {
            return diagnosticRange
        }

        // For single-element files the empty range is expanded to the surrounding word; otherwise
        // the range of the PSI element at the start offset is used. If either gives null, the
        // fallback below applies.
        return if (LanguageServerPSI.isSingleElementFile(file)) {
            wordSupport.expandToWord(document, diagnosticRange, file)
        } else {
            file.findElementAt(diagnosticRange.startOffset)?.textRange
        } ?: run {
            // Widen the empty range by one character unless it is at the end of the file
            when {
                // For example, an empty range at 10..10 in a 20-character file becomes 10..11,
                // while an empty range at 20 in that file stays empty.
                diagnosticRange.endOffset < file.textLength -> diagnosticRange.grown(1)
                else -> diagnosticRange
            }
        }
    }

    open fun registerQuickFixes(
            builder: AnnotationBuilder,
            diagnostic: Diagnostic,
            codeActions: List<LanguageServerActionAdapter>
    ): AnnotationBuilder {
        // Each code action is wrapped in a StaticLanguageServerIntention and added in list order;
        // withFix returns the builder to keep chaining on. An empty list returns the builder
        // unchanged.
        var chainedBuilder: AnnotationBuilder = builder
        codeActions.forEach { quickFix ->
            chainedBuilder = chainedBuilder.withFix(StaticLanguageServerIntention(quickFix))
        }
        return chainedBuilder
    }

    // Handy to alter the created annotation builder
    open fun postProcessAnnotation(builder: AnnotationBuilder, diagnostic: Diagnostic): AnnotationBuilder {
        return builder
    }

    /**
     * Stateless shared instance with all default mappings.
     */
    object Default : ClientDiagnosticSupport()
}
