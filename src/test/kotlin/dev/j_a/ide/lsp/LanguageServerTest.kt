/*
 * End-to-end tests that run a real clangd against files in a temporary folder. Each test opens its
 * project lazily through openProject, so manager events arrive in the events queue, and expect
 * checks them in order. The project is closed after each test. Most tests start clangd with
 * start() and then send requests, stop, restart or crash it. The last three check the client
 * defaults for completion, diagnostics and call hierarchy, and start no server.
 */
package dev.j_a.ide.lsp

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInspection.ProblemHighlightType.*
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.icons.AllIcons
import com.intellij.lang.Language
import com.intellij.lang.annotation.AnnotationBuilder
import com.intellij.lang.annotation.HighlightSeverity.*
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.editor.*
import com.intellij.openapi.fileEditor.*
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.roots.ui.util.CompositeAppearance
import com.intellij.openapi.util.*
import com.intellij.openapi.vfs.*
import com.intellij.psi.*
import com.intellij.usageView.UsageViewTypeLocation
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.descriptor.customization.*
import dev.j_a.ide.lsp.api.features.codeAction.LanguageServerActionAdapter
import dev.j_a.ide.lsp.api.features.hierarchy.*
import dev.j_a.ide.lsp.api.features.hierarchy.typeHierarchy.LanguageServerTypeHierarchySupport.Companion.find
import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement
import dev.j_a.ide.lsp.api.psi.NamedLanguageServerFakePsiElement
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures.TextDocument.typeHierarchyPrepare
import dev.j_a.ide.lsp.example.*
import java.nio.file.*
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.*
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class LanguageServerTest {
    /**
     * JUnit gives each test a new instance and a new folder, so each test also gets its own lazy
     * project.
     */
    @TempDir
    lateinit var dir: Path
    val events = LinkedBlockingQueue<String>()
    /**
     * Opened on first use; the listener that openProject subscribes appends every manager event to
     * events.
     */
    val project by lazy { openProject(dir.toString(), events) }
    val manager get() = LanguageServerManager.getInstance(project)
    /**
     * Casts to OSProcessHandler to reach the java.lang.Process, for waitFor and destroyForcibly.
     */
    val LanguageServerConfiguration<*>.process get() = (serverProcess as OSProcessHandler).process

    /**
     * A null name asserts that no event arrives within 1 s; any other name waits up to 30 s for
     * exactly that event next.
     */
    fun expect(vararg names: String?) = names.forEach { assertEquals(it, events.poll(if (it == null) 1 else 30, SECONDS)) }
    fun file(name: String, text: String = "") = LocalFileSystem.findFileByNioFile(Files.writeString(dir.resolve(name), text))!!
    /**
     * Writes the file first, so each call with text replaces its contents.
     */
    fun psi(name: String, text: String = "") = PsiManager.getInstance(project).findFile(file(name, text))!!
    fun document(file: PsiFile) = FileDocumentManager.getDocument(file.virtualFile!!)!!
    /**
     * Every call uses the id "clangd", so each new descriptor names the same single server.
     */
    fun clangd() = ClangdDescriptor(project, support)

    /**
     * Waits for serverStarted, whether this call or an earlier file opening caused it, and returns
     * the only configuration.
     */
    fun start(): LanguageServerConfiguration<*> {
        manager.ensureServerStarted(clangd())
        expect("serverStarted")
        return manager.serverConfigurations().single()
    }

    @AfterEach
    fun close() {
        // Disposes the project and, with it, every server configuration registered as its child.
        ProjectManager.closeAndDispose(project)
    }

    @Test
    fun `opening a C file starts one clangd, other files nothing`() {
        // ClangdSupport declines a .txt file, so no event arrives within 1 s.
        FileEditorManager.getInstance(project).openFile(file("notes.txt"), true)
        expect(null)
        FileEditorManager.getInstance(project).openFile(file("main.c"), true)
        // Opening the file starts clangd. The ensureServerStarted inside start() is dropped
        // because the id is already starting or running.
        val configuration = start()
        // A further request for the running id publishes nothing and adds no second configuration.
        manager.ensureServerStarted(clangd())
        expect(null)
        assertEquals(listOf(configuration), manager.serverConfigurations())
        // serverInfo comes from clangd's initialize result.
        assertEquals("clangd", configuration.serverInfo?.name)
    }

    @Test
    fun `servers are found by id, type, filter, project and usage target`() {
        val configuration = start()
        val id = configuration.id
        // A usage target built with the configuration carries it as target.configuration.
        val target = LanguageServerUsageTargetElement.create(configuration, psi("main.c"), TextRange(0, 0), "x", LanguageServerClientIcons.Value)
        // Eight lookups in total, and each one is expected to give the same configuration.
        assertEquals(List(8) { configuration }, manager.findServerConfigurations(id) + manager.findServerConfigurations { it.id == id } +
            manager.findServerConfigurations(ClangdDescriptor::class.java) + LanguageServerManager.allProjectServerConfigurations() +
            listOf(id.find(project), target.configuration, LanguageServerManager.findServerConfigurationAnyProject(id), manager.findServerConfiguration(id)))
        val usages = ClientFindUsagesSupport(ClientCustomization.Default)
        // The default syntax support calls every element "symbol" for the usage view type
        // location; any other location gets null.
        assertEquals("symbol", usages.getElementDescription(target, UsageViewTypeLocation.INSTANCE))
        assertNull(usages.getElementDescription(target, object : ElementDescriptionLocation() {}))
    }

    @Test
    fun `stopping ends the process and tells serverTerminated`() {
        // Four ways to stop: one server, all of the support's servers, disposing the
        // configuration, and closing the project. Each one reaches terminate.
        val stops = listOf<(LanguageServerConfiguration<*>) -> Unit>(manager::stopServer, { manager.stopServers(support) },
            { Disposer.dispose(it.disposable) }, { ProjectManager.closeAndDispose(project) })
        for (stop in stops) {
            val configuration = start()
            stop(configuration)
            expect("serverTerminated")
            // serverTerminated is published only after stop has waited for or destroyed the
            // process, so this wait should be short.
            assertTrue(configuration.process.waitFor(5, SECONDS))
            assertEquals(emptyList<Any>(), manager.serverConfigurations())
        }
    }

    @Test
    fun `a restart stops the server and starts a new process`() {
        start()
        // Restart by descriptor: the old configuration is terminated and a new object is
        // registered.
        manager.ensureServerRestart(clangd())
        expect("serverTerminated", "serverStarted", "serverRestarted")
        val second = manager.serverConfigurations().single()
        val pid = second.serverProcessPid
        // Restart by configuration keeps the same object but gives it a new process, so its pid
        // changes.
        manager.ensureServerRestart(second)
        expect("serverTerminated", "serverStarted", "serverRestarted")
        assertSame(second, manager.serverConfigurations().single())
        assertNotEquals(pid, second.serverProcessPid)
    }

    @Test
    fun `failed starts count up to too many, a crash starts anew`() {
        val missing = object : ClangdDescriptor(project, support) {
            // Keeps the id "clangd" but uses a command that the test expects to fail to start.
            override fun createCommandLine() = GeneralCommandLine("no-such-language-server")
        }
        for (attempt in 1..3) {
            manager.ensureServerStarted(missing)
            // The event carries the running count: 1, 2, then 3.
            expect("serverStartFailed $attempt")
        }
        // Published right after the third failure.
        expect("tooManyStartAttempts")
        manager.ensureServerStarted(missing)
        // A plain start is now refused without any event.
        expect(null)
        manager.ensureServerRestart(missing)
        // A restart clears the count and tries again, which fails as attempt 1.
        expect("serverStartFailed 1")

        // Same id with a count of 1, below the limit, so clangd starts.
        val crashed = start()
        // Killing the process from outside ends it while it is registered, which counts as a
        // crash.
        crashed.process.destroyForcibly()
        // processTerminated publishes serverCrashed, then starts a new configuration.
        expect("serverCrashed", "serverStarted")
        // The crashed configuration's disposable has been disposed, and the new configuration has
        // another pid.
        assertTrue(Disposer.isDisposed(crashed.disposable))
        assertNotEquals(crashed.serverProcessPid, manager.serverConfigurations().single().serverProcessPid)
    }

    @Test
    fun `type hierarchy needs the file, the client and the server`() {
        val configuration = start()
        // A DataContext that answers PROJECT and VIRTUAL_FILE by key name and gives null for any
        // other key.
        val context = { file: VirtualFile -> DataContext { mapOf(CommonDataKeys.PROJECT.name to project, CommonDataKeys.VIRTUAL_FILE.name to file)[it] } }
        // The C file finds the server both from PSI and from a data context; the text file finds
        // none either way.
        assertEquals(listOf(configuration, configuration, null, null),
            listOf(find(psi("main.c")), find(context(file("main.c"))), find(psi("notes.txt")), find(context(file("notes.txt")))))
        // A value needs both the declared client feature and the server's typeHierarchyProvider,
        // which clangd is expected to give as true.
        assertEquals(true, configuration.getValueIfSupported(null, typeHierarchyPrepare, ClientFeatures.TextDocument.typeHierarchy)?.left)
        // A client feature that is never declared makes the value null, whatever the server
        // offers.
        assertNull(configuration.getValueIfSupported(null, typeHierarchyPrepare, ClientFeature { false }))
    }

    @Test
    fun `requests get a diagnostic and its quick fix, edits apply, null when failed or stopped`() = runBlocking {
        // The return statement lacks its ';', which clangd reports as a diagnostic.
        val file = psi("broken.c", "int main(void) { return 0 }\n")
        val uri = file.virtualFile!!.toNioPath().toUri().toString()
        val configuration = start()
        // didOpen gives clangd the text; the diagnostics come back later as a notification.
        configuration.sendRequestAsync { lsp4jServer.textDocumentService.didOpen(DidOpenTextDocumentParams(TextDocumentItem(uri, "c", 1, document(file).text))) }
        // Polls up to 100 times, 100 ms apart, until publishDiagnostics has raised the counter.
        for (attempt in 1..100) if (configuration.modificationCount == 0L) Thread.sleep(100)
        val diagnostic = configuration.ideClient.diagnostics(uri).single()
        assertTrue(diagnostic.message.contains("Expected ';'"))
        val params = CodeActionParams(TextDocumentIdentifier(uri), diagnostic.range, CodeActionContext(listOf(diagnostic)))
        // Both request forms must return the same code actions.
        val actions = configuration.sendRequestAsync { lsp4jServer.textDocumentService.codeAction(params).await() }
        assertEquals(actions, configuration.sendCustomRequestAsync(params) { textDocumentService.codeAction(params) })
        val fixes = mutableListOf<IntentionAction>()
        // A builder that only collects intentions. A bare Command is appended so that both sides
        // of Either become intentions.
        ClientDiagnosticSupport.Default.registerQuickFixes(object : AnnotationBuilder {
            override fun withFix(fix: IntentionAction) = also { fixes += fix }
        }, diagnostic, (actions!! + Either.forLeft(Command("second", "none"))).map { LanguageServerActionAdapter(configuration, it) })
        // Intentions keep the order of the actions: clangd's first action, then "second".
        assertEquals(listOf(actions[0].right.title, "second"), fixes.map { it.text })
        // Applying clangd's edit inserts the ';'.
        fixes[0].invoke(project, null, file)
        assertEquals("int main(void) { return 0; }\n", document(file).text)
        // In "int main(void) { return 0; }", 0..3 is "int" and 24..25 is "0". Offset 24 is applied
        // first, so 0..3 still points at "int".
        val edits = listOf(TextEdit(Range(Position(0, 0), Position(0, 3)), "long"), TextEdit(Range(Position(0, 24), Position(0, 25)), "1"))
        assertTrue(configuration.lsp4jClient.applyEdit(ApplyWorkspaceEditParams(WorkspaceEdit(mapOf(uri to edits)))).get().isApplied)
        assertEquals("long main(void) { return 1; }\n", document(file).text)
        // A failing action is logged and gives null.
        assertNull(configuration.sendRequestAsync { error("failed") })
        manager.stopServer(configuration)
        // After stopServer the pool is cancelled, so the request gives null instead of throwing.
        assertNull(configuration.sendCustomRequestAsync(params) { textDocumentService.codeAction(params) })
    }

    @Test
    fun `completion has icons by kind, and no other completions for TextMate`() {
        // Method and Value have icons; Unit, Keyword and a null kind get none.
        val kinds = listOf(CompletionItemKind.Method, CompletionItemKind.Value, CompletionItemKind.Unit, CompletionItemKind.Keyword, null)
        assertEquals(listOf(AllIcons.Nodes.Method, LanguageServerClientIcons.Value, null, null, null),
            kinds.map { ClientCompletionSupport.Default.icon(CompletionItem().apply { kind = it }) })
        // For the TextMate language, other IDE completions are not shown.
        assertFalse(ClientCompletionSupport.Default.showOtherIdeCompletions(file("a.c"), Language("textmate")))
    }

    @Test
    fun `diagnostics map severity, tags, tooltip and range`() {
        val support = ClientDiagnosticSupport.Default
        // A diagnostic with no severity shows as an error.
        assertEquals(ERROR, support.toHighlightSeverity(null))
        // Both diagnostics carry Deprecated. Adding Unnecessary gives LIKE_UNUSED_SYMBOL, so
        // Unnecessary wins when both tags are present.
        assertEquals(listOf(LIKE_UNUSED_SYMBOL, LIKE_DEPRECATED), listOf(DiagnosticTag.Unnecessary, DiagnosticTag.Deprecated)
            .map { support.toHighlightType(Diagnostic().apply { tags = listOf(DiagnosticTag.Deprecated, it) }) })
        // The message and code are HTML-escaped. A code with a link shows in parentheses as the
        // link text, a code alone follows plainly, and a link alone uses the href as its text.
        assertEquals(listOf("a&lt;b (<a href=\"h\">4&amp;2</a>)", "a&lt;b 42", "a&lt;b (<a href=\"h\">h</a>)").map { "<html>$it</html>" },
            listOf("4&2" to "h", "42" to null, null to "h").map { (code, href) ->
                support.createHtmlTooltip(Diagnostic().apply {
                    message = "a<b"
                    code?.let(::setCode)
                    codeDescription = href?.let(::DiagnosticCodeDescription)
                })
            })
        val text = psi("notes.txt", "one two")
        val c = psi("main.c", "int x;")
        // In plain text, a non-empty range stays as it is and an empty one at 5 widens to the word
        // "two" (4..7). In C, the empty range 2..2 widens to one character, and an empty range at
        // the end (6) stays empty.
        assertEquals(listOf(TextRange(1, 3), TextRange(4, 7), TextRange(2, 3), TextRange(6, 6)),
            listOf(text to TextRange(1, 3), text to TextRange(5, 5), c to TextRange(2, 2), c to TextRange(6, 6)).map { (file, range) ->
                support.diagnosticTextRange(file, document(file), ClientWordSelectionSupport.Default, Diagnostic(), range)
            })
    }

    @Test
    fun `call hierarchy targets the word at the caret of a plain text file`() {
        // Supported for plain text but not for C.
        val support = DefaultCallHierarchySupport(ClientCustomization.Default)
        val text = psi("notes.txt", "call some_function here")
        assertEquals(listOf(true, false), listOf(text, psi("main.c")).map(support::isSupported))
        val editor = object : Editor {
            override val document = document(text)
            // The caret is at offset 9, the '_' inside some_function (5..18).
            override val caretModel = object : CaretModel { override val offset = 9 }
        }
        val data = mutableMapOf(CommonDataKeys.PSI_FILE.name to text, CommonDataKeys.EDITOR.name to editor)
        // Without a PSI_ELEMENT, the target is a fake element named after the word at the caret.
        assertEquals("some_function", (support.findTargetElement(DataContext(data::get)) as NamedLanguageServerFakePsiElement).name)
        data[CommonDataKeys.PSI_ELEMENT.name] = LazyHierarchyPsiElement(LanguageServerHierarchyItem("f", SymbolKind.Function, null), text, TextRange(0, 4))
        // An existing PSI_ELEMENT is returned as it is.
        assertSame(data[CommonDataKeys.PSI_ELEMENT.name], support.findTargetElement(DataContext(data::get)))
        // The detail follows the name in parentheses; without a detail, only the name shows.
        assertEquals(listOf("f (int f(int))", "f"), listOf("int f(int)", null).map { detail ->
            CompositeAppearance().apply { support.updateAppearance(LanguageServerHierarchyItem("f", SymbolKind.Function, detail), this, null) }.text
        })
    }

    companion object {
        /**
         * Registers the library and ClangdSupport once for the test class, before any project
         * opens.
         */
        val support = ClangdSupport().also(::registerPlugin)
    }
}
