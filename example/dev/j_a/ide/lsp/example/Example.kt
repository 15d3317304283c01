/*
 * Runs clangd for C files through the library, playing both the host and an embedding plugin.
 * registerPlugin registers the library's services, its file-opened listener and a ClangdSupport.
 * After that, opening a file reaches ClangdSupport.fileOpened, which asks the starter for a
 * ClangdDescriptor server, but only for .c files. openProject subscribes a listener that prints
 * each manager event and queues it. main waits on that queue, then prints the serving
 * configuration for each file. The tests reuse openProject, ClangdDescriptor and registerPlugin.
 */
package dev.j_a.ide.lsp.example

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.features.hierarchy.typeHierarchy.LanguageServerTypeHierarchySupport
import dev.j_a.ide.lsp.lifecycle.*
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.system.exitProcess
import org.eclipse.lsp4j.services.LanguageServer

/** The parts of the host and of an embedding plugin: clangd for C files. */
open class ClangdDescriptor(project: Project, support: LanguageServerSupport) : LanguageServerDescriptor<LanguageServer>(
    LanguageServerConfigurationId("clangd"), project, support, LanguageServer::class.java
) {
    /**
     * LanguageServerConfigurationImpl.start runs this command and talks LSP over the process's
     * stdin and stdout.
     */
    override fun createCommandLine() = GeneralCommandLine("clangd", "--log=error")
    /**
     * Only the extension decides: main.c is served, while a.h or notes.txt is not.
     */
    override fun isSupported(file: VirtualFile) = file.extension == "c"
    override fun getLanguageId(file: VirtualFile) = "c"
}

class ClangdSupport : LanguageServerSupport {
    override val id = LanguageServerSupportId("clangd")
    override val displayName = "clangd"
    override val serverTypeIcon = null
    override val logger = Logger.getInstance(ClangdSupport::class.java)
    override val pluginDescriptor = object : PluginDescriptor {}

    override fun fileOpened(project: Project, file: VirtualFile, serverStarter: LanguageServerSupport.LanguageServerStarter) {
        // A fresh descriptor is made for each opened file. All of them share the id "clangd", so
        // the manager keeps a single server for them.
        val descriptor = ClangdDescriptor(project, this)
        // Files that are not .c never reach the starter, so they cause no manager event at all.
        if (descriptor.isSupported(file)) serverStarter.ensureStarted(descriptor)
    }
}

/** As an embedding plugin's plugin.xml declares them. */
fun registerPlugin(support: LanguageServerSupport) = with(ApplicationManager.getApplication()) {
    // The listener is built per project with that project, as its constructor needs.
    registerService(LifecycleService::class.java, ::LifecycleService)
    registerProjectService(LanguageServerManager::class.java, ::LanguageServerManagerImpl)
    registerProjectListener(FileEditorManagerListener.FILE_EDITOR_MANAGER, ::LanguageServerFileOpenedListener)
    // The application is the disposable that owns this extension registration.
    LANGUAGE_SERVER_SUPPORT_EP.point.registerExtension(support, this)
}

fun openProject(path: String, events: LinkedBlockingQueue<String>) = ProjectManager.loadAndOpenProject(path).also {
    val type = LanguageServerManagerListener::class.java
    // A dynamic proxy routes every listener method to this one handler, so each event arrives as
    // its method name.
    val listener = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
        val event = method.name + if (method.name == "serverStartFailed") " ${args[1]}" else ""
        println(event)
        events += event
    }
    // Connecting with the project as the disposable ends the subscription when the project closes.
    it.messageBus.connect(it).subscribe(LanguageServerManagerListener.TOPIC, type.cast(listener))
}

fun main(args: Array<String>) {
    // Each argument is a file path; a path with no file aborts before anything is registered.
    val files = args.map { LocalFileSystem.findFileByPath(it) ?: error("No file $it") }
    registerPlugin(ClangdSupport())
    val events = LinkedBlockingQueue<String>()
    // The project is opened on the folder of the first file.
    val project = openProject(File(files.first().path).parent, events)
    files.forEach { FileEditorManager.getInstance(project).openFile(it, true) }
    // Waits for the first event only, such as serverStarted or "serverStartFailed 1", for at most
    // 30 seconds.
    if (files.any { it.extension == "c" }) events.poll(30, SECONDS)
    for (file in files) {
        // isSupported(file, null, null) picks the configuration for this file; the result is null
        // when none serves it.
        val configuration = LanguageServerManager.getInstance(project).serverConfigurations().find { it.isSupported(file, null, null) }
        println(file.name + ": " + (configuration?.run {
            "${serverInfo?.name} (pid $serverProcessPid), type hierarchy: ${LanguageServerTypeHierarchySupport.find(PsiManager.getInstance(project).findFile(file)!!) != null}"
        } ?: "no server supports it"))
    }
    // Closing disposes the project, which also ends every server the manager registered as a
    // project child.
    ProjectManager.closeAndDispose(project)
    exitProcess(0)
}
