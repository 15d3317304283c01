// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.navigation

interface NavigatableSymbol
