// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.codeInsight.lookup

abstract class LookupElement
