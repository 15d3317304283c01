// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.usageView

import com.intellij.psi.ElementDescriptionLocation

object UsageViewTypeLocation : ElementDescriptionLocation() {
    val INSTANCE = this
}
