// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.openapi.command

import com.intellij.openapi.project.Project

object WriteCommandAction {
    fun runWriteCommandAction(project: Project?, runnable: Runnable) = synchronized(this) { runnable.run() }
}
