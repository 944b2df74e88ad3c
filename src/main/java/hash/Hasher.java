package hash;

/** Interface for hash functions. */
public interface Hasher {

  /**
   * Masks that let a long emulate unsigned 32-bit arithmetic, and that read a signed byte as 0 to
   * 255.
   */
  static final long INT_MASK = 0xFFFFFFFFl;

  static final long LONG_MASK = 0xffffffffffffffffl;

  static final int BYTE_MASK = 0xff;
}
