package app.media;

import com.google.common.annotations.GwtCompatible;
import com.google.common.base.Preconditions;

@ElementTypesAreNonnullByDefault
@GwtCompatible(emulated = true)
public final class Utf8 {

  /**
   * Returns whether the given byte array is a well-formed UTF-8 byte sequence.
   *
   * <p>This is a convenience method, equivalent to a call to {@link #isUtf8Range} for the entire
   * array.
   */
  public static boolean isUtf8(byte[] bytes) {
    // A null array throws NullPointerException when its length is read.
    return isUtf8Range(bytes, 0, bytes.length);
  }

  /**
   * Returns whether the given byte array slice is a well-formed UTF-8 byte sequence. That is to
   * say:
   *
   * <ul>
   *   <li>Invalid code points are disallowed. In particular, UTF-16 surrogates are not allowed
   *       ({@code 0xD800..0xDFFF}).
   *   <li>All byte sequences must be as short as possible. That is, UTF-8 sequences beginning with
   *       {@code 0xC0} and {@code 0xC1} are not allowed.
   *   <li>Bytes after {@code 0xF4} are not allowed (larger than the highest code point)
   * </ul>
   */
  public static boolean isUtf8Range(byte[] bytes, int index, int size) {
    int limit = index + size;
    Preconditions.checkPositionIndexes(index, limit, bytes.length);
    // This loop optimizes for ASCII.
    for (; index < limit; index++) {
      // Java bytes are signed, so any byte of 0x80 or above reads as negative. The first such byte
      // hands the rest of the slice to the slower check.
      if (bytes[index] < 0) {
        return hasValidContinuation(bytes, index, limit);
      }
    }
    return true;
  }

  private static boolean hasValidContinuation(byte[] bytes, int index, int limit) {
    while (index < limit) {
      byte byte1 = bytes[index++];
      if (byte1 < 0) {
        // Comparisons use signed values: (byte) 0xE0 is -32, so this branch takes lead bytes
        // 0x80..0xDF. Stray continuation bytes 0x80..0xBF then fail the 0xC2 check.
        if (byte1 < (byte) 0xE0) {
          // Two-byte form.
          if (index == limit) {
            return false;
          }
          // Rejects the overlong lead bytes 0xC0 and 0xC1.
          if (byte1 < (byte) 0xC2 || bytes[index++] > (byte) 0xBF) {
            return false;
          }
        } else if (byte1 < (byte) 0xF0) {
          // Three-byte form.
          if (index + 1 >= limit) {
            return false;
          }
          byte byte2 = bytes[index++];
          // Rejects overlongs after 0xE0 and surrogates after 0xED.
          if (byte2 > (byte) 0xBF
              || (byte1 == (byte) 0xE0 && byte2 < (byte) 0xA0)
              || (byte1 == (byte) 0xED && (byte) 0xA0 <= byte2)
              || bytes[index++] > (byte) 0xBF) {
            return false;
          }
        } else {
          // Four-byte form.
          if (index + 2 >= limit) {
            return false;
          }
          int byte2 = bytes[index++];
          if (byte2 > (byte) 0xBF) {
            return false;
          }
          // Rejects overlongs after 0xF0 and code points above U+10FFFF.
          if (((byte1 << 28) + (byte2 + 0x70)) >> 30 != 0) {
            return false;
          }
          if (bytes[index++] > (byte) 0xBF) {
            return false;
          }
          if (bytes[index++] > (byte) 0xBF) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Returns the length of the given {@code CharSequence} in UTF-8 bytes.
   *
   * @throws IllegalArgumentException if the sequence contains an unpaired surrogate, or if its
   *     encoded length exceeds {@code Integer.MAX_VALUE}
   */
  public static int utf8Length(CharSequence sequence) {
    int utf16Length = sequence.length();
    int utf8Length = utf16Length;
    int i = 0;

    // This loop optimizes for pure ASCII.
    while (i < utf16Length && sequence.charAt(i) < 0x80) {
      i++;
    }

    // This loop optimizes for chars less than 0x800.
    for (; i < utf16Length; i++) {
      char c = sequence.charAt(i);
      if (c < 0x800) {
        // The result is 1 when c > 0x7F, otherwise 0. For c = 0xE9, 0x7F - c is negative, so one
        // extra byte is added.
        utf8Length += ((0x7f - c) >>> 31); // branch free!
      } else {
        utf8Length += utf8LengthFrom(sequence, i);
        break;
      }
    }

    // Each char adds at most two, so a wrapped sum lands below utf16Length. The message adds 2^32
    // to show the true length.
    if (utf8Length < utf16Length) { // the int sum overflowed
      throw new IllegalArgumentException(
          "UTF-8 length does not fit in int: " + (utf8Length + (1L << 32)));
    }
    return utf8Length;
  }

  /** Returns the extra UTF-8 bytes needed for the {@code CharSequence} from {@code start} on. */
  private static int utf8LengthFrom(CharSequence sequence, int start) {
    int utf8Length = 0;
    for (int len = sequence.length(); start < len; start++) {
      char c = sequence.charAt(start);
      if (c < 0x800) {
        utf8Length += (0x7f - c) >>> 31; // branch free!
      } else {
        // Chars from 0x800 up take three bytes, two more than counted. A surrogate pair gets 2
        // here plus its skipped low half, giving 4 bytes for 2 chars.
        utf8Length += 2;
        if (Character.MIN_SURROGATE <= c && c <= Character.MAX_SURROGATE) {
          // Check that we have a well-formed surrogate pair.
          int cp = Character.codePointAt(sequence, start);
          // codePointAt returns the char itself unless a high surrogate is followed by a low one.
          // So a lone high or low surrogate ends up here.
          if (cp == c) {
            throw new IllegalArgumentException(unpairedSurrogateMsg(start));
          }
          start++;
        }
      }
    }
    return utf8Length;
  }

  private static String unpairedSurrogateMsg(int i) {
    return "Unpaired surrogate at index " + i;
  }

  private Utf8() {}
}
