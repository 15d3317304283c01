// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.execution.configurations

class GeneralCommandLine(private vararg val command: String) {
    fun createProcess(): Process = ProcessBuilder(*command).redirectError(ProcessBuilder.Redirect.DISCARD).start()
}
