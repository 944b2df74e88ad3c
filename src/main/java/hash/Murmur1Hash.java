/*
 * Computes a 32-bit hash held in a long. The state is masked to 32 bits after each step. Each
 * little-endian 4-byte word is added to the state, multiplied and shift-mixed. Any 1 to 3
 * remaining bytes are added and mixed the same way, then two multiply-and-shift rounds finish.
 * hashBytes only forwards to hash32.
 */
package hash;

/** MurmurHash1 hashing. */
public class Murmur1Hash implements Hasher {
  /** 32-bit variant of MurmurHash1. */
  public static long hash32(byte[] data, int length, long seed) {
    final long m = 0xc6a4a793L;
    final long r = 16;
    long h = (seed ^ (length * m)) & INT_MASK;

    final int length4 = length >> 2;
    for (int i = 0; i < length4; i++) {
      final int i4 = i << 2;
      long k =
          (data[i4] & BYTE_MASK)
              | ((data[i4 + 1] & BYTE_MASK) << 8)
              | ((data[i4 + 2] & BYTE_MASK) << 16)
              | ((data[i4 + 3] & BYTE_MASK) << 24);
      k = (k + h) & INT_MASK;
      k = (k * m) & INT_MASK;
      k ^= (k >> r) & INT_MASK;
      h = k;
    }

    final int offset = length4 << 2;
    switch (length & 3) {
      case 3:
        // The cases fall through. The additions in cases 3 and 2 are left unmasked until case 1
        // masks the sum.
        h += (data[offset + 2] & BYTE_MASK) << 16;
      case 2:
        h += (data[offset + 1] & BYTE_MASK) << 8;
      case 1:
        h = (h + (data[offset] & BYTE_MASK)) & INT_MASK;
        h = (h * m) & INT_MASK;
        h ^= (h >> r) & INT_MASK;
    }

    h = (h * m) & INT_MASK;
    h ^= (h >> 10) & INT_MASK;
    h = (h * m) & INT_MASK;
    h ^= (h >> 17) & INT_MASK;

    return h;
  }

  public static long hashBytes(byte[] data, int length, long seed) {
    return hash32(data, length, seed);
  }
}
