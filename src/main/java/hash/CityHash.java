/*
 * Hashes a byte range with two static routines that share the masks from Hasher. hash128 reads the
 * input as little-endian 16-byte blocks, folds each pair of longs through mixK1 and mixK2 into two
 * running states, folds any 1 to 15 byte tail, then mixes in the length and finishes both halves
 * with mix64. hash32X86 does the same over 4-byte blocks with one state held in the low 32 bits of
 * a long, using INT_MASK and rotl32, and ends with mix32. PRIME_1 and PRIME_2 are public and not
 * final, so changing them changes every hash128 result.
 */
package hash;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** MurmurHash3-style hash functions: a 128-bit x64 variant and a 32-bit x86 variant. */
public class CityHash implements Hasher {
  public static final int MULTIPLIER_1 = 0xcc9e2d51;
  public static final int MULTIPLIER_2 = 0x1b873593;

  public static long PRIME_1 = 0x87c37b91114253d5L;
  public static long PRIME_2 = 0x4cf5ad432745937fL;

  /**
   * Arrays.copyOf pads with zero bytes when length exceeds data.length and throws for a negative
   * length.
   */
  public static long[] hash128(byte[] data, int length, long seed) {
    // A copy of the first length bytes: compact below writes into the buffer's array, which must
    // not be the caller's.
    ByteBuffer bb = ByteBuffer.wrap(Arrays.copyOf(data, length));
    bb.order(ByteOrder.LITTLE_ENDIAN);

    long h1 = seed, h2 = seed;
    // Each pass reads 16 bytes, so a 20-byte input runs once and leaves 4 bytes for the tail.
    while (bb.remaining() >= 16) {
      long k1 = bb.getLong(), k2 = bb.getLong();
      h1 = (Long.rotateLeft(h1 ^ mixK1(k1), 27) + h2) * 5 + 0x52dce729;
      h2 = (Long.rotateLeft(h2 ^ mixK2(k2), 31) + h1) * 5 + 0x38495ab5;
    }

    bb.compact(); // Moves the unread tail to the start of the buffer
    ((Buffer) bb).flip(); // Limits reading to that tail
    long k1 = 0, k2 = 0;
    // The cases fall through. With 4 bytes left, case 4 builds k1 from bytes 0 to 3 and k2 stays
    // 0. With 9 left, case 9 puts byte 8 in k2 and case 8 reads bytes 0 to 7 as k1 by relative
    // getLong from position 0.
    if (bb.remaining() > 0) {
      switch (bb.remaining()) {
        case 15:
          k2 = (long) (bb.get(14) & BYTE_MASK) << 48;
        case 14:
          k2 ^= (long) (bb.get(13) & BYTE_MASK) << 40;
        case 13:
          k2 ^= (long) (bb.get(12) & BYTE_MASK) << 32;
        case 12:
          k2 ^= (long) (bb.get(11) & BYTE_MASK) << 24;
        case 11:
          k2 ^= (long) (bb.get(10) & BYTE_MASK) << 16;
        case 10:
          k2 ^= (long) (bb.get(9) & BYTE_MASK) << 8;
        case 9:
          k2 ^= (long) (bb.get(8) & BYTE_MASK);
        case 8:
          k1 = bb.getLong();
          break;
        case 7:
          k1 = (long) (bb.get(6) & BYTE_MASK) << 48;
        case 6:
          k1 ^= (long) (bb.get(5) & BYTE_MASK) << 40;
        case 5:
          k1 ^= (long) (bb.get(4) & BYTE_MASK) << 32;
        case 4:
          k1 ^= (long) (bb.get(3) & BYTE_MASK) << 24;
        case 3:
          k1 ^= (long) (bb.get(2) & BYTE_MASK) << 16;
        case 2:
          k1 ^= (long) (bb.get(1) & BYTE_MASK) << 8;
        case 1:
          k1 ^= (long) (bb.get(0) & BYTE_MASK);
          k2 = 0;
          break;
        default:
          // Only reached if remaining is outside 1 to 15, which the loop and the enclosing if
          // exclude.
          throw new AssertionError("Code should not reach here!");
      }
      h1 ^= mixK1(k1);
      h2 ^= mixK2(k2);
    }

    h1 ^= length;
    h2 ^= length;

    // The cross-adds before and after mix64 make each output half depend on both states.
    h1 += h2;
    h2 += h1;

    h1 = mix64(h1);
    h2 = mix64(h2);

    h1 += h2;
    h2 += h1;
    return new long[] {h1, h2};
  }

  public static long hash32X86(byte[] data, int length, long seed) {
    long h1 = seed;
    // For length 7 this gives 1 block at bytes 0 to 3 and a 3-byte tail at bytes 4 to 6.
    int numBlocks = length >> 2;

    // body
    for (int i = 0; i < numBlocks; i++) {
      int i4 = i << 2;
      long k2 = data[i4] & BYTE_MASK;
      k2 |= (data[i4 + 1] & BYTE_MASK) << 8;
      k2 |= (data[i4 + 2] & BYTE_MASK) << 16;
      k2 |= (data[i4 + 3] & BYTE_MASK) << 24;

      k2 *= MULTIPLIER_1;
      // The low 32 bits of a long product equal those of an unsigned 32-bit product, so masking
      // keeps k2 a 32-bit value.
      k2 &= INT_MASK;
      k2 = rotl32(k2, 15);
      k2 *= MULTIPLIER_2;
      k2 &= INT_MASK;

      h1 ^= k2;
      h1 = rotl32(h1, 13);
      h1 = h1 * 5 + 0xe6546b64;
      h1 &= INT_MASK;
    }

    // tail
    long k1 = 0;

    int tailStart = numBlocks << 2;
    // The cases fall through and assemble the tail little-endian. A length that is a multiple of 4
    // adds nothing here.
    switch (length & 0x03) {
      case 3:
        k1 = (long) (data[tailStart + 2] & BYTE_MASK) << 16;
      case 2:
        k1 ^= (long) (data[tailStart + 1] & BYTE_MASK) << 8;
      case 1:
        k1 ^= data[tailStart] & BYTE_MASK;

        k1 = (k1 * MULTIPLIER_1) & INT_MASK;
        k1 = rotl32(k1, 15);
        k1 = (k1 * MULTIPLIER_2) & INT_MASK;
        h1 ^= k1;
    }

    // finalization
    h1 ^= length;
    h1 = mix32(h1);
    return h1;
  }

  public static long mixK1(long k1) {
    k1 *= PRIME_1;
    k1 = Long.rotateLeft(k1, 31);
    k1 *= PRIME_2;
    return k1;
  }

  public static long mixK2(long k2) {
    k2 *= PRIME_2;
    k2 = Long.rotateLeft(k2, 33);
    k2 *= PRIME_1;
    return k2;
  }

  public static long mix32(long k) {
    // Assumes k already fits in 32 bits, so each right shift brings in only zero bits.
    k ^= (k >> 16) & INT_MASK;
    k = (k * 0x85ebca6b) & INT_MASK;
    k ^= (k >> 13) & INT_MASK;
    k = (k * 0xc2b2ae35) & INT_MASK;
    k ^= (k >> 16) & INT_MASK;
    return k;
  }

  public static long mix64(long k) {
    k ^= (k >>> 33);
    k *= 0xff51afd7ed558ccdl;
    k ^= (k >>> 33);
    k *= 0xc4ceb9fe1a85ec53l;
    k ^= (k >>> 33);
    return k;
  }

  public static long rotl32(long i, int d) {
    // Expects i within 32 bits and d from 1 to 31. For example, rotl32(0x80000000, 1) gives 1.
    return (((i << d) & INT_MASK) | ((i >>> (32 - d)) & INT_MASK));
  }
}
