/*
 * Loads a packed integer table from a stream once a license key validates. loadTable returns the
 * validator's nonzero code, or 2006 when no key is set. Otherwise it fills a 16,777,216-entry
 * table from 4-byte records, sets loaded and returns 0. An IOException returns 2002.
 */
package app.license

import android.content.Context
import com.bumptech.glide.d_2
import com.elsadex.instaxlicence.WeldevikLicenseValidator
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

class LicensedTableLoader {
  var table: IntArray? = null
  var licenseKey: String? = null
  var loaded = false

  @Throws(
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    BadPaddingException::class,
    IllegalBlockSizeException::class,
    NoSuchPaddingException::class
  )
  fun loadTable(context: Context?, inputStream: InputStream?): Int {
    val key = licenseKey
    val validateLicense =
      if (key != null) WeldevikLicenseValidator.validateLicense(context!!, key) else 2006
    if (validateLicense != 0) return validateLicense
    // 0x1000000 is 16,777,216 entries; a stream holding more records than that overflows the
    // array.
    table = IntArray(0x1000000)
    val bufferedInputStream = BufferedInputStream(inputStream)
    return try {
      val bArr = ByteArray(1024)
      var i = 0
      var read = readFully(bufferedInputStream, bArr)
      while (read != -1) {
        var i2 = 0
        // Each 4-byte record holds one RGB entry; the first byte is skipped
        while (i2 < read) {
          // Masks keep 8 bits per byte and drop sign extension. Example: the bytes 00 12 34 56
          // give 0x123456.
          table!![i] = bArr[i2 + 1].toInt() shl 16 and 0xFF0000
          table!![i] = table!![i] + (bArr[i2 + 2].toInt() shl 8 and 0xFF00) + (bArr[i2 + 3].toInt() and 0xFF)
          i++
          i2 += 4
        }
        read = readFully(bufferedInputStream, bArr)
      }
      bufferedInputStream.close()
      inputStream!!.close()
      loaded = true
      0
    } catch (e2: IOException) {
      e2.printStackTrace()
      try {
        bufferedInputStream.close()
      } catch (e3: IOException) {
      }
      2002
    }
  }

  /**
   * Fills the buffer until it is full or the stream ends, so every block but the last holds 1024
   * bytes, which is 256 records. It returns -1 only when nothing was read.
   */
  private fun readFully(input: InputStream, buf: ByteArray): Int {
    var total = 0
    while (total < buf.size) {
      val n = input.read(buf, total, buf.size - total)
      if (n == -1) break
      total += n
    }
    return if (total == 0) -1 else total
  }

  companion object {
    val lazyInstance = d_2.o(UnitLambda.instance)
  }
}
