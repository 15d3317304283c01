package dev.j_a.ide.lsp

/** Names that each plugin's copy of the library must not share, such as topics, carry its package. */
object UniquePluginId {
    fun create(name: String) = "$name@${UniquePluginId::class.java.packageName}"
}
