/*
 * Converts strings to and from an encrypted, URL-safe text form. Encrypt runs AES/GCM over the
 * UTF-8 text, Base64-encodes the ciphertext, then wraps that text again in URL-safe Base64 without
 * line breaks; Decrypt removes the two layers in reverse order. The AES key is not held in Kotlin:
 * both entry points fetch two values from the native library and decrypt the first using the
 * second as password, so the library must load before either call.
 */
package com.selvorix.components.core

import android.util.Base64
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.jvm.JvmStatic

class SecureVault {
    companion object {

        init {
            // Runs once, when the companion is first used, so the external functions are bound
            // before Decrypt or Encrypt call them; if the library is missing, that first access
            // throws.
            System.loadLibrary("native-selvorix-values");
        }

        // Declaración de los métodos nativos (deben coincidir con la firma JNI)

        @JvmStatic
        external fun stringColor1FromJNI(): String?

        @JvmStatic
        external fun stringColor2FromJNI(): String?

        @JvmStatic
        external fun stringColor3FromJNI(): String?

        @JvmStatic
        fun Decrypt(cadena: String): String {
            // The outer layer is URL-safe Base64 without wrapping, and inside it is the standard
            // Base64 text that String.decrypt expects.
            val bytes: ByteArray             = android.util.Base64.decode(cadena, android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP)
            val cadenaCifrada: String        = String(bytes, Charsets.UTF_8)
            // The !! turns a null from the native side into a NullPointerException instead of a
            // key.
            val col1Native   : String        = stringColor1FromJNI()!!
            val col2Native   : String        = stringColor2FromJNI()!!
            // The key is itself stored encrypted: the second native value is the password that
            // unlocks the first.
            val secretKey    : String        = col1Native.decrypt(col2Native)
            val cadenaDesencriptada: String  = cadenaCifrada.decrypt(secretKey)
            return cadenaDesencriptada
        }

        @JvmStatic
        @Throws(
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
        )
        fun Encrypt(cadena: String): String {
            val col1Native   : String        = stringColor1FromJNI()!!
            val col2Native   : String        = stringColor2FromJNI()!!
            // Same key derivation as Decrypt, so both directions use the same key.
            val secretKey    : String        = col1Native.decrypt(col2Native)
            val cadenaEncriptada: String        = cadena.encrypt(secretKey)
            // Wraps the standard Base64 text, which may contain '+', '/' and line breaks, in
            // URL-safe Base64 so that it matches the decoding at the top of Decrypt.
            val cadenaFinal:String = android.util.Base64.encodeToString(cadenaEncriptada.toByteArray(Charsets.UTF_8), android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP)
            return cadenaFinal
        }

    }
}


fun String.decrypt(password: String): String {
    // The password's bytes are used directly as the AES key, so they must be 16, 24 or 32 bytes
    // long or init throws InvalidKeyException.
    val key = SecretKeySpec(password.toByteArray(), "AES")
    // The IV is filled with the low 8 bits of each password char, so a password longer than 16
    // chars throws ArrayIndexOutOfBoundsException; because the IV depends only on the password,
    // encrypt and decrypt rebuild the same one without storing it.
    val iv = ByteArray(16)
    val chars: CharArray = password.toCharArray()
    for (i in chars.indices) {
        iv[i] = (chars[i]).code.toByte()
    }
    val ips = IvParameterSpec(iv)
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.DECRYPT_MODE, key, ips)
    val dec64 = Base64.decode(this, Base64.DEFAULT)
    // doFinal checks the GCM tag at the end of the input, and a wrong key or altered text throws
    // AEADBadTagException, which is a BadPaddingException.
    val dec = cipher.doFinal(dec64)
    // String(dec) uses the platform default charset, which is UTF-8 on Android and matches the
    // encoding in encrypt.
    return String(dec)
}

@Throws(
    InvalidAlgorithmParameterException::class,
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    BadPaddingException::class,
    IllegalBlockSizeException::class,
    NoSuchPaddingException::class
)
fun String.encrypt(password: String): String {
    val key = SecretKeySpec(password.toByteArray(), "AES")
    // Built exactly as in decrypt; the key and IV steps must stay identical in both functions or
    // decryption fails the tag check.
    val iv = ByteArray(16)
    val chars: CharArray = password.toCharArray()
    for (i in chars.indices) {
        iv[i] = (chars[i]).code.toByte()
    }
    val ips = IvParameterSpec(iv)
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.ENCRYPT_MODE, key, ips)
    val dec = cipher.doFinal(this.toByteArray(Charsets.UTF_8))
    // Base64.DEFAULT inserts line breaks into long output, and the DEFAULT decoding in decrypt
    // accepts them.
    return Base64.encodeToString(dec, Base64.DEFAULT)
}
