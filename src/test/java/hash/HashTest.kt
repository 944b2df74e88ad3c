/*
 * Compares the hash functions with Guava's Murmur3 implementations and with fixed reference
 * results. Inputs come from bytes(), a fixed pattern, so a failure repeats with the same data.
 * Lengths run past whole blocks, so every tail length is covered.
 */
package hash

import com.google.common.hash.Hashing
import hashing.HashFunctions
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class HashTest {

    /**
     * Index i gives 37i - 100 as a byte: index 0 gives -100 and index 3 gives 11, so tails include
     * bytes above 0x7f.
     */
    private fun bytes(length: Int) = ByteArray(length) { (it * 37 - 100).toByte() }

    /** hash128 is MurmurHash3 x64 128: every tail length from 0 to 15 and whole blocks match Guava's. */
    @Test
    fun hash128MatchesMurmur3X64For128BitsAtEveryTailLength() {
        for (length in 0..40) {
            // Guava's 16 bytes are read little-endian as two longs in order, the form that hash128
            // returns.
            val expected = ByteBuffer.wrap(Hashing.murmur3_128(42).hashBytes(bytes(length)).asBytes()).order(ByteOrder.LITTLE_ENDIAN)

            // Lengths 0 to 40 cover the empty input, every tail length from 0 to 15 and up to two
            // whole 16-byte blocks.
            assertArrayEquals("length $length", longArrayOf(expected.long, expected.long), CityHash.hash128(bytes(length), length, 42))
        }
    }

    /** hash128 hashes only the first length bytes and leaves the caller's array as it was. */
    @Test
    fun hash128HashesThePrefixAndLeavesTheInputAlone() {
        val data = bytes(40)

        // Hashing 20 bytes of a 40-byte array must equal hashing a separate 20-byte array.
        assertArrayEquals(CityHash.hash128(bytes(20), 20, 42), CityHash.hash128(data, 20, 42))
        assertArrayEquals(bytes(40), data)
    }

    /** hash32X86 is MurmurHash3 x86 32, tails with bytes above 0x7f included. */
    @Test
    fun hash32X86MatchesMurmur3X86For32BitsWithHighTailBytes() {
        for (length in 0..12) {
            // asInt is signed; masking with 0xffffffff gives the unsigned value that hash32X86
            // returns as a Long.
            val expected = Hashing.murmur3_32_fixed(7).hashBytes(bytes(length)).asInt().toLong() and 0xffffffffL

            assertEquals("length $length", expected, CityHash.hash32X86(bytes(length), length, 7))
        }
    }

    /** toSecureHash's standard hash prints the 128-bit hash as Guava prints it. */
    @Test
    fun standardHashPrintsTheHash128BytesInHex() {
        val text = "msisdn+49170licence".toByteArray()

        // Both sides print through toString, so the byte order and hex form must match Guava's
        // HashCode.
        assertEquals(Hashing.murmur3_128(0).hashBytes(text).toString(), HashFunctions.standard.hash(text).toString())
    }

    /** Murmur1 and Murmur2 (32 bit) against the reference C code's results, with bytes above 0x7f in the tail. */
    @Test
    fun murmur1AndMurmur2MatchTheReferenceWithHighTailBytes() {
        // Seven bytes from 0xf0 upward make one 4-byte block and a tail of three high bytes.
        val data = ByteArray(7) { (0xf0 + it).toByte() }

        assertEquals(32608788L, Murmur1Hash.hash32(data, 7, 7))
        assertEquals(1181563311L, Murmur2Hash.hash32(data, 7, 7))
    }
}
