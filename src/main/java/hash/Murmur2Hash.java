/*
 * Holds two hash functions over the first length bytes of data. hash32 keeps its state in the low
 * 32 bits of a long by masking after every multiply. It multiplies each little-endian 4-byte word
 * in, folds the tail and finishes with shift and multiply steps. hash64 works on 8-byte words in
 * plain long arithmetic, which wraps modulo 2^64, so it needs no masks.
 */
package hash;

public class Murmur2Hash implements Hasher {
  /** 32-bit variant of MurmurHash2. */
  public static long hash32(byte[] data, int length, long seed) {
    final int m = 0x5bd1e995;
    final int length4 = length >>> 2;

    long h = (seed ^ length) & INT_MASK;
    for (int i = 0; i < length4; i++) {
      final int i4 = i << 2;
      long k =
          (data[i4] & BYTE_MASK)
              | ((data[i4 + 1] & BYTE_MASK) << 8)
              | ((data[i4 + 2] & BYTE_MASK) << 16)
              | ((data[i4 + 3] & BYTE_MASK) << 24);
      k = (k * m) & INT_MASK;
      k ^= (k >>> 24) & INT_MASK;
      k = (k * m) & INT_MASK;
      h = (h * m) & INT_MASK;
      h ^= k;
    }
    final int offset = length4 << 2;
    switch (length & 3) {
      case 3:
        h ^= (data[offset + 2] & BYTE_MASK) << 16;
      case 2:
        h ^= (data[offset + 1] & BYTE_MASK) << 8;
      case 1:
        h = (h ^ (data[offset] & BYTE_MASK)) & INT_MASK;
        h = (h * m) & INT_MASK;
    }

    h ^= (h >>> 13) & INT_MASK;
    h = (h * m) & INT_MASK;

    return h ^ ((h >>> 15) & INT_MASK);
  }

  /** 64-bit variant of MurmurHash2 (MurmurHash64A). */
  public static long hash64(byte[] data, int length, long seed) {
    final long m = 0xc6a4a7935bd1e995L;
    final int r = 47;
    // Only the low 32 bits of seed take part, so seeds that differ only in their upper bits give
    // the same hash.
    long h = (seed & 0xffffffffl) ^ (length * m);

    final int length8 = length >> 3;
    for (int i = 0; i < length8; i++) {
      final int offset = i << 3;
      // Each shift (n << 3) is n * 8 bits, which assembles the eight bytes little-endian.
      long k =
          (data[offset + 0] & 0xffL)
              + ((data[offset + 1] & 0xffL) << (1 << 3))
              + ((data[offset + 2] & 0xffL) << (2 << 3))
              + ((data[offset + 3] & 0xffL) << (3 << 3))
              + ((data[offset + 4] & 0xffL) << (4 << 3))
              + ((data[offset + 5] & 0xffL) << (5 << 3))
              + ((data[offset + 6] & 0xffL) << (6 << 3))
              + (((long) (data[offset + 7] & 0xff)) << (7 << 3));
      k = k * m;
      k ^= k >>> r;
      k *= m;

      h ^= k;
      h *= m;
    }

    // length & ~7 is where the tail starts. For length 13 that is index 8, and case 5 folds bytes
    // 8 to 12 in before the multiply in case 1.
    switch (length & 7) {
      case 7:
        h ^= ((long) (data[(length & ~7) + 6] & 0xff)) << 48;
      case 6:
        h ^= ((long) (data[(length & ~7) + 5] & 0xff)) << 40;
      case 5:
        h ^= ((long) (data[(length & ~7) + 4] & 0xff)) << 32;
      case 4:
        h ^= ((long) (data[(length & ~7) + 3] & 0xff)) << 24;
      case 3:
        h ^= ((long) (data[(length & ~7) + 2] & 0xff)) << 16;
      case 2:
        h ^= ((long) (data[(length & ~7) + 1] & 0xff)) << 8;
      case 1:
        h ^= ((long) (data[length & ~7] & 0xff));
        h *= m;
    }

    // Runs for every length, including multiples of 8 and zero, so the state is always mixed at
    // the end.
    h ^= h >>> r;
    h *= m;
    h ^= h >>> r;

    return h;
  }
}
