// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.util

import com.intellij.icons.AllIcons

object PlatformIcons {
    val CLASS_ICON = AllIcons.Nodes.Class
}
