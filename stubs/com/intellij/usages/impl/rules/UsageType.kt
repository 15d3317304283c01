// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.usages.impl.rules

class UsageType(val name: String)
