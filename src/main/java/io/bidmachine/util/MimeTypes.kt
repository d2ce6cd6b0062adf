/*
 * Guesses a file's MIME type from its first bytes and splits MIME strings into their top-level
 * type. detectMimeType reads up to 16 bytes and tests fixed signatures in order through the two
 * matchers. isImage, isVideo and isImageOrVideo all rest on getType.
 */
package io.bidmachine.util

import java.io.File
import java.io.FileInputStream

object MimeTypes {

    /**
     * Each byte is masked with 0xFF, so a signed byte of -1 compares equal to 255. A signature
     * that would run past the end gives false.
     */
    private fun matchesAt(bytes: ByteArray, offset: Int, vararg signature: Int): Boolean {
        if (offset < 0 || bytes.size < offset + signature.size) return false
        signature.forEachIndexed { i, b ->
            if (bytes[offset + i].toInt() and 0xFF != b) return false
        }
        return true
    }

    private fun matchesPrefix(bytes: ByteArray, vararg signature: Int): Boolean {
        if (bytes.size < signature.size) return false
        signature.forEachIndexed { i, b ->
            if (bytes[i].toInt() and 0xFF != b) return false
        }
        return true
    }

    // Guesses the MIME type from the file's leading magic bytes.
    fun detectMimeType(file: File): String {
        val header = ByteArray(16)
        var headerLen: Int
        try {
            // A single read may return fewer bytes than the file holds, and -1 for an empty file.
            // The use block closes the stream either way.
            headerLen = FileInputStream(file).use { it.read(header) }
        } catch (_: Exception) {
            headerLen = -1
        }
        // Empty files, unreadable files and files shorter than four bytes all end here.
        if (headerLen < 4) return "application/octet-stream"
        // Trimming to the bytes actually read keeps the zero-filled tail of the buffer from
        // matching a signature.
        val h = if (headerLen < header.size) header.copyOf(headerLen) else header
        return when {
            matchesPrefix(h, 0xFF, 0xD8, 0xFF) -> "image/jpeg"
            matchesPrefix(h, 0x89, 0x50, 0x4E, 0x47) -> "image/png"
            matchesPrefix(h, 0x47, 0x49, 0x46) -> "image/gif"
            // This branch and the later avi branch share a prefix and differ only in the bytes at
            // offset 8.
            matchesPrefix(h, 0x52, 0x49, 0x46, 0x46) &&
                matchesAt(h, 8, 0x57, 0x45, 0x42, 0x50) -> "image/webp"
            matchesPrefix(h, 0x00, 0x00, 0x00, 0x18, 0x66, 0x74, 0x79, 0x70, 0x6D, 0x70, 0x34) ||
                matchesPrefix(h, 0x00, 0x00, 0x00, 0x20, 0x66, 0x74, 0x79, 0x70, 0x6D, 0x70, 0x34) -> "video/mp4"
            matchesPrefix(h, 0x1A, 0x45, 0xDF, 0xA3) -> "video/webm"
            matchesPrefix(h, 0x52, 0x49, 0x46, 0x46) &&
                matchesAt(h, 8, 0x41, 0x56, 0x49, 0x20) -> "video/avi"
            matchesPrefix(h, 0x49, 0x44, 0x33) -> "audio/mpeg"
            matchesPrefix(h, 0xFF, 0xFB) || matchesPrefix(h, 0xFF, 0xF3) -> "audio/mpeg"
            matchesPrefix(h, 0x25, 0x50, 0x44, 0x46) -> "application/pdf"
            matchesPrefix(h, 0x50, 0x4B, 0x03, 0x04) ||
                matchesPrefix(h, 0x50, 0x4B, 0x05, 0x06) ||
                matchesPrefix(h, 0x50, 0x4B, 0x07, 0x08) -> "application/zip"
            else -> "application/octet-stream"
        }
    }

    fun getType(mimeType: String?): String? {
        if (mimeType == null) {
            return null
        }
        // Takes the text before the first slash, so "image/png" gives "image" and "/x" gives an
        // empty string. The comparisons in isImage and isVideo are case-sensitive.
        val type = mimeType.indexOf('/')
        if (type == -1) {
            return null
        }
        return mimeType.substring(0, type)
    }

    fun isImage(mimeType: String?): Boolean {
        return "image" == getType(mimeType)
    }

    fun isVideo(mimeType: String?): Boolean {
        return "video" == getType(mimeType)
    }


    fun isImageOrVideo(mimeType: String?): Boolean {
        return isVideo(mimeType) || isImage(mimeType)
    }

}
