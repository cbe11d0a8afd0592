/*
 * Moves bytes between a FileChannel and an okio Buffer at explicit file positions. Both methods
 * loop because a single FileChannel transfer can move fewer bytes than requested.
 */
package app.media;

import java.io.IOException;
import java.nio.channels.FileChannel;

import okio.Buffer;

final class ChannelTransfer {
    private final FileChannel channel;

    ChannelTransfer(FileChannel fileChannel) {
        this.channel = fileChannel;
    }

    /**
     * Writes byteCount bytes from the buffer into the file, starting at position; byteCount must
     * lie between 0 and the buffer's size. For example, asking for 100 bytes and writing 60 leaves
     * 40 to write, starting at position + 60.
     */
    public void transferFrom(long position, Buffer segmentedBuffer, long byteCount) throws IOException {
        long remaining = byteCount;
        if (remaining < 0 || remaining > segmentedBuffer.size()) {
            throw new IndexOutOfBoundsException();
        }
        long nextPosition = position;
        while (true) {
            long count = remaining;
            long offset = nextPosition;
            if (remaining > 0) {
                long bytesWritten = this.channel.transferFrom(segmentedBuffer, offset, count);
                nextPosition = offset + bytesWritten;
                remaining = count - bytesWritten;
            } else {
                return;
            }
        }
    }

    /**
     * Reads byteCount bytes from the file, starting at position, into the buffer. Only a negative
     * count is rejected, and a count of zero returns at once.
     */
    public void transferTo(long position, Buffer segmentedBuffer, long byteCount) throws IOException {
        long remaining = byteCount;
        if (remaining < 0) {
            throw new IndexOutOfBoundsException();
        }
        long nextPosition = position;
        while (true) {
            long count = remaining;
            long offset = nextPosition;
            if (remaining > 0) {
                long bytesRead = this.channel.transferTo(offset, count, segmentedBuffer);
                nextPosition = offset + bytesRead;
                remaining = count - bytesRead;
            } else {
                return;
            }
        }
    }
}
