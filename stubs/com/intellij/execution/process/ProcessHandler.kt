// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.execution.process

import com.intellij.execution.configurations.GeneralCommandLine
import java.util.concurrent.TimeUnit

class ProcessEvent(val exitCode: Int)

interface ProcessListener {
    fun processTerminated(event: ProcessEvent)
}

abstract class ProcessHandler

class OSProcessHandler(commandLine: GeneralCommandLine) : ProcessHandler() {
    val process = commandLine.createProcess()
    private val listeners = mutableListOf<ProcessListener>()
    fun addProcessListener(listener: ProcessListener) = listeners.add(listener)
    /**
     * Only termination listeners are notified; unlike the platform, no process output is read or
     * reported.
     */
    fun startNotify() = process.onExit().thenAccept { listeners.forEach { it.processTerminated(ProcessEvent(process.exitValue())) } }
    fun destroyProcess() = process.destroy()
    fun waitFor(timeoutInMilliseconds: Long) = process.waitFor(timeoutInMilliseconds, TimeUnit.MILLISECONDS)
}
