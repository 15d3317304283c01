// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.lang.annotation

import com.intellij.codeInsight.intention.IntentionAction

interface AnnotationBuilder {
    fun withFix(fix: IntentionAction): AnnotationBuilder
}

enum class HighlightSeverity { INFORMATION, WEAK_WARNING, WARNING, ERROR }
