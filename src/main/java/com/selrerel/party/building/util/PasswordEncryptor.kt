/*
 * encrypt gets a new MessageDigest on each call, so calls share no digest state and equal
 * passwords always give equal strings.
 */
package com.selrerel.party.building.util

import java.security.MessageDigest

/**
 * 登录密码加密：UTF-8 字节的 MD5，32 位小写十六进制
 */
object PasswordEncryptor {

    fun encrypt(password: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(password.toByteArray(Charsets.UTF_8))
        // %02x pads each byte to two digits, so byte 0x0a becomes 0a.
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
