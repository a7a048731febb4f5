/*
 * Writes raw bytes and multi-byte integers to a wrapped stream in a chosen byte order, as EXIF
 * data needs because it may be little- or big-endian. Array writes and single bytes go straight to
 * the wrapped stream. writeInt and writeShort split a value into bytes and emit them in the order
 * set by mByteOrder, which is read afresh on every call.
 */
package app.jalnetec.ui;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

public final class ExifOutputStream extends FilterOutputStream {
    public final int variant;
    /**
     * The same stream given to the superclass; writes go to it directly rather than through
     * FilterOutputStream's per-byte loop.
     */
    public final OutputStream mOutputStream;
    /**
     * Not final, so callers can switch the byte order between values, and later writeInt and
     * writeShort calls follow the new order.
     */
    public ByteOrder mByteOrder;

    public ExifOutputStream(OutputStream out, ByteOrder byteOrder, int i) {
        super(out);
        this.variant = i;
        this.mOutputStream = out;
        this.mByteOrder = byteOrder;
    }

    @Override
    public final void write(byte[] bArr) throws IOException {
        switch (this.variant) {
            case 0:
                this.mOutputStream.write(bArr);
                return;
            default:
                this.mOutputStream.write(bArr);
                return;
        }
    }

    @Override
    public final void write(byte[] b, int off, int len) throws IOException {
        switch (this.variant) {
            case 0:
                this.mOutputStream.write(b, off, len);
                return;
            default:
                this.mOutputStream.write(b, off, len);
                return;
        }
    }

    /**
     * OutputStream.write(int) keeps only the low 8 bits of i.
     */
    public void writeByte(int i) throws IOException {
        this.mOutputStream.write(i);
    }

    /**
     * Emits four bytes using unsigned shifts and 255 masks. For example, 0x12345678 becomes 78 56
     * 34 12 in little-endian and 12 34 56 78 in big-endian order. With a null byte order nothing
     * is written.
     */
    public final void writeInt(int i) throws IOException {
        switch (this.variant) {
            case 0:
                if (this.mByteOrder == ByteOrder.LITTLE_ENDIAN) {
                    this.mOutputStream.write(i & 255);
                    this.mOutputStream.write((i >>> 8) & 255);
                    this.mOutputStream.write((i >>> 16) & 255);
                    this.mOutputStream.write((i >>> 24) & 255);
                    return;
                }
                if (this.mByteOrder == ByteOrder.BIG_ENDIAN) {
                    this.mOutputStream.write((i >>> 24) & 255);
                    this.mOutputStream.write((i >>> 16) & 255);
                    this.mOutputStream.write((i >>> 8) & 255);
                    this.mOutputStream.write(i & 255);
                    return;
                }
                return;
            default:
                if (this.mByteOrder == ByteOrder.LITTLE_ENDIAN) {
                    this.mOutputStream.write(i & 255);
                    this.mOutputStream.write((i >>> 8) & 255);
                    this.mOutputStream.write((i >>> 16) & 255);
                    this.mOutputStream.write((i >>> 24) & 255);
                    return;
                }
                if (this.mByteOrder == ByteOrder.BIG_ENDIAN) {
                    this.mOutputStream.write((i >>> 24) & 255);
                    this.mOutputStream.write((i >>> 16) & 255);
                    this.mOutputStream.write((i >>> 8) & 255);
                    this.mOutputStream.write(i & 255);
                    return;
                }
                return;
        }
    }

    /**
     * The short is sign-extended to int before shifting, but masking with 255 still yields the
     * right bytes, e.g. -2 (0xFFFE) is written as FE FF in little-endian order.
     */
    public final void writeShort(short s) throws IOException {
        switch (this.variant) {
            case 0:
                if (this.mByteOrder == ByteOrder.LITTLE_ENDIAN) {
                    this.mOutputStream.write(s & 255);
                    this.mOutputStream.write((s >>> 8) & 255);
                    return;
                } else {
                    if (this.mByteOrder == ByteOrder.BIG_ENDIAN) {
                        this.mOutputStream.write((s >>> 8) & 255);
                        this.mOutputStream.write(s & 255);
                        return;
                    }
                    return;
                }
            default:
                if (this.mByteOrder == ByteOrder.LITTLE_ENDIAN) {
                    this.mOutputStream.write(s & 255);
                    this.mOutputStream.write((s >>> 8) & 255);
                    return;
                } else {
                    if (this.mByteOrder == ByteOrder.BIG_ENDIAN) {
                        this.mOutputStream.write((s >>> 8) & 255);
                        this.mOutputStream.write(s & 255);
                        return;
                    }
                    return;
                }
        }
    }
}
