// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.openapi.editor.colors

class TextAttributesKey
