// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.icons

import com.intellij.openapi.util.IconLoader

/**
 * Every icon is a blank 16-pixel icon named by its path; no SVG is loaded.
 */
private fun load(name: String) = IconLoader.getIcon("/nodes/$name.svg", AllIcons::class.java)

object AllIcons {
    object Nodes {
        val Class = load("class")
        val ClassInitializer = load("classInitializer")
        val Constant = load("constant")
        val Enum = load("enum")
        val Field = load("field")
        val Folder = load("folder")
        val Function = load("function")
        val Interface = load("interface")
        val Method = load("method")
        val MethodReference = load("methodReference")
        val Module = load("module")
        val Parameter = load("parameter")
        val Property = load("property")
        val Template = load("template")
        val TextArea = load("textArea")
        val Variable = load("variable")
    }

    object FileTypes {
        val Any_type = load("anyType")
    }

    object Actions {
        val Colors = load("colors")
    }
}
