/*
 * Wraps a 128-bit hash in a small function type, with a result that prints as lowercase hex.
 */
package hashing

import hash.CityHash

/** The hash functions that the push SDK uses, built on the hash package. */
object HashFunctions {

    /**
     * The standard hash: [CityHash.hash128] (MurmurHash3 x64, 128 bits) with seed 0. Its string
     * form is the 16 result bytes, low byte of each half first, in lowercase hex.
     */
    val standard = HashFunction { bytes -> HashCode(CityHash.hash128(bytes, bytes.size, 0)) }

    fun interface HashFunction {
        fun hash(bytes: ByteArray): HashCode
    }

    class HashCode(private val words: LongArray) {
        override fun toString() = buildString {
            // Each word gives 16 hex digits, lowest byte first, and ushr keeps negative words from
            // sign-extending. For example, the word 0x0A0B gives "0b0a000000000000".
            for (word in words) for (shift in 0 until 64 step 8) append("%02x".format((word ushr shift) and 0xff))
        }
    }
}
