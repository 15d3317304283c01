// IntelliJ Platform (host) stand-in, not part of the library.
package com.intellij.openapi.vfs

import java.nio.file.Files
import java.nio.file.Path

abstract class VirtualFileSystem

object LocalFileSystem : VirtualFileSystem() {
    fun getInstance() = this
    fun findFileByNioFile(file: Path) = if (Files.exists(file)) VirtualFile(this, file.toAbsolutePath().normalize()) else null
    fun findFileByPath(path: String) = findFileByNioFile(Path.of(path))
}

data class VirtualFile(val fileSystem: VirtualFileSystem, private val file: Path) {
    val name = file.fileName.toString()
    val path = file.toString()
    /**
     * A name ending in a dot gives null here; IntelliJ gives an empty extension.
     */
    val extension get() = name.substringAfterLast('.', "").ifEmpty { null }
    fun toNioPath() = file
    fun contentsToByteArray(): ByteArray = Files.readAllBytes(file)
}
