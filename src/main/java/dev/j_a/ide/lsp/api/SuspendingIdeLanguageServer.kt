/*
 * Adds nothing to SuspendingLanguageServer; each configuration's server has this type.
 */
package dev.j_a.ide.lsp.api

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.services.LanguageServer

interface SuspendingIdeLanguageServer<T : LanguageServer> : SuspendingLanguageServer<T>
