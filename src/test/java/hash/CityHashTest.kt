package hash

import com.google.common.hash.Hashing
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertArrayEquals
import org.junit.Test

class CityHashTest {

    /** hash128 is MurmurHash3 x64 128: every tail length from 0 to 15 and whole blocks match Guava's. */
    @Test
    fun hash128MatchesMurmur3X64For128BitsAtEveryTailLength() {
        for (length in 0..40) {
            val data = ByteArray(length) { (it * 37 - 100).toByte() }
            val expected = ByteBuffer.wrap(Hashing.murmur3_128(42).hashBytes(data).asBytes()).order(ByteOrder.LITTLE_ENDIAN)

            assertArrayEquals("length $length", longArrayOf(expected.long, expected.long), CityHash.hash128(data, length, 42))
        }
    }
}
