/*
 * Checks an SDK licence key against the running app. validateLicense hashes the app's signing
 * certificates, decrypts the Base64 key with an AES key from the native privateKey, and compares
 * the decrypted fields with the package name, a fixed SDK tag and those hashes. bytesToHex formats
 * each hash as colon-separated hex, so key fields must use that form; letter case is ignored. The
 * result is an integer code, 0 on a match, and the native library loads when the object is first
 * used, before privateKey can run.
 */
package com.elsadex.instaxlicence

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Base64
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * SDK License Validation Helper
 */
object WeldevikLicenseValidator {

    init {
        // privateKey is external, so the library must load here before validateLicense runs; a
        // missing library makes the object's initialisation fail.
        System.loadLibrary("weldevik_licence")
    }

    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Returns 0 when every check passes, 2006 when no certificate hash can be read or the
     * decrypted key has fewer than four fields, 2003 on a package mismatch, 2004 on a wrong SDK
     * tag and 2005 when no hash matches; decryption failures are thrown rather than returned.
     */
    fun validateLicense(context: Context, apiKey: String): Int {
        val packageName = context.packageName
        var signatures: List<String> = emptyList()
        try {
            signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val packageInfo = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES
                )
                if (packageInfo.signingInfo != null) {
                    // With several signers the current signers are hashed; with one signer its
                    // whole certificate history is hashed, so a key bound to an older rotated
                    // certificate still matches.
                    if (packageInfo.signingInfo!!.hasMultipleSigners()) {
                        val arr: Array<Signature>? =
                            packageInfo.signingInfo!!.apkContentsSigners
                        val sha = arr?.map {
                            val messageDigest = MessageDigest.getInstance("SHA")
                            messageDigest.update(it.toByteArray())
                            bytesToHex(messageDigest.digest())
                        } ?: signatures
                        sha
                    } else {
                        val arr: Array<Signature>? =
                            packageInfo.signingInfo!!.signingCertificateHistory
                        val sha = arr?.map {
                            val messageDigest = MessageDigest.getInstance("SHA")
                            messageDigest.update(it.toByteArray())
                            bytesToHex(messageDigest.digest())
                        } ?: signatures
                        sha
                    }
                } else {
                    signatures
                }
            } else {
                val arr: Array<Signature>? = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_SIGNATURES
                ).signatures
                val sha = arr?.map {
                    val messageDigest = MessageDigest.getInstance("SHA")
                    messageDigest.update(it.toByteArray())
                    bytesToHex(messageDigest.digest())
                } ?: signatures
                sha
            }
        } catch (e: Exception) {
        }
        // An exception while reading certificates leaves this list empty, so it also ends here.
        if (signatures.size <= 0) {
            return 2006
        }
        val dec: ByteArray = Base64.decode(apiKey, Base64.DEFAULT)
        val keyB: ByteArray = Base64.decode(privateKey().toByteArray(), Base64.DEFAULT)
        val sk: SecretKey = SecretKeySpec(keyB, "AES")
        val c: Cipher = Cipher.getInstance("AES")
        c.init(Cipher.DECRYPT_MODE, sk)
        val dataDecrypt: ByteArray = c.doFinal(dec)
        // For example, "com.app;3DLutSDK;AB:CD;x" trims to four fields; only the first three are
        // checked, but a fourth must exist.
        val decodedInfo = String(dataDecrypt).split(";").map { it.trim() }
        if (decodedInfo.size < 4) {
            return 2006
        }
        if (packageName != decodedInfo[0]) {
            return 2003
        }
        if ("3DLutSDK" != decodedInfo[1]) {
            return 2004
        }
        // Both sides are uppercased because bytesToHex writes lowercase digits.
        val signHash = decodedInfo[2].uppercase(Locale.ENGLISH)
        for (hash in signatures) {
            if (signHash == hash.uppercase(Locale.ENGLISH)) {
                return 0
            }
        }
        return 2005
    }

    @JvmStatic
    fun bytesToHex(bytes: ByteArray): String {
        val buffer = StringBuilder()
        for (index in bytes.indices) {
            if (index != 0) {
                buffer.append(":")
            }
            // Masking with 0xFF maps a negative byte into 0..255; single digits get a leading
            // zero, so bytes 0x0A and 0xFF become "0a:ff".
            val hex = Integer.toHexString(bytes[index].toInt() and 0xFF)
            if (hex.length == 1) {
                buffer.append("0")
            }
            buffer.append(hex)
        }
        return buffer.toString()
    }

    // Implemented in the native weldevik_licence library
    private external fun privateKey(): String

}
