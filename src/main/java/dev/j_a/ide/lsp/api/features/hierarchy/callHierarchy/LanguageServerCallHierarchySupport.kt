/*
 * Marks a LanguageServerHierarchySupport as serving call hierarchies; it adds no members.
 */
package dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy

import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchySupport

interface LanguageServerCallHierarchySupport : LanguageServerHierarchySupport
