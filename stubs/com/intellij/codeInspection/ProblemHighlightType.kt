// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.codeInspection

enum class ProblemHighlightType { LIKE_UNUSED_SYMBOL, LIKE_DEPRECATED }
