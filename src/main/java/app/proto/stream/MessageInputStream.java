/*
 * Exposes a protobuf message as an InputStream and serializes it only when first read. A read
 * whose buffer is large enough gets the bytes written straight in. Any other read turns the
 * message into a byte-array stream that later reads drain. After the data is used up, reads return
 * -1.
 */
package app.proto.stream;

import app.rpc.MessageSource;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MessageInputStream extends InputStream implements MessageSource {
    /**
     * Non-null only until the first read; while set, nothing has been serialized.
     */
    public MessageLite message;
    /**
     * Holds the serialized bytes when a read could not take the whole message at once.
     */
    public ByteArrayInputStream partialStream;
    public final Parser parser;

    @Override // java.io.InputStream
    public final int available() {
        MessageLite messageLite = this.message;
        if (messageLite != null) {
            return messageLite.getSerializedSize();
        }
        ByteArrayInputStream byteArrayInputStream = this.partialStream;
        if (byteArrayInputStream != null) {
            return byteArrayInputStream.available();
        }
        return 0;
    }

    @Override // java.io.InputStream
    public final int read() {
        // A single-byte read always serializes the whole message into partialStream first.
        if (this.message != null) {
            this.partialStream = new ByteArrayInputStream(this.message.toByteArray());
            this.message = null;
        }
        ByteArrayInputStream byteArrayInputStream = this.partialStream;
        if (byteArrayInputStream != null) {
            return byteArrayInputStream.read();
        }
        return -1;
    }

    @Override // java.io.InputStream
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        MessageLite messageLite = this.message;
        if (messageLite != null) {
            int serializedSize = messageLite.getSerializedSize();
            // An empty message ends the stream at once and clears both fields.
            if (serializedSize == 0) {
                this.message = null;
                this.partialStream = null;
                return -1;
            } else if (i2 >= serializedSize) {
                // The whole message fits: serialize it straight into the caller's buffer.
                CodedOutputStream newInstance = CodedOutputStream.newInstance(bArr, i, serializedSize);
                this.message.writeTo(newInstance);
                newInstance.flush();
                // Checks that exactly serializedSize bytes were written into the given range.
                newInstance.checkNoSpaceLeft();
                this.message = null;
                this.partialStream = null;
                return serializedSize;
            } else {
                // For example, a 300-byte message read with i2 = 100 is turned into a stream here;
                // reads then return 100, 100, 100 and then -1.
                this.partialStream = new ByteArrayInputStream(this.message.toByteArray());
                this.message = null;
            }
        }
        ByteArrayInputStream byteArrayInputStream = this.partialStream;
        if (byteArrayInputStream != null) {
            return byteArrayInputStream.read(bArr, i, i2);
        }
        return -1;
    }

    public MessageInputStream(MessageLite messageLite, Parser parser) {
        this.message = messageLite;
        this.parser = parser;
    }
}
