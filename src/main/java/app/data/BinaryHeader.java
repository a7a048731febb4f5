package app.data;

import app.device.response.DeviceResponse;

/**
 * Header fields start at zero; the constructor only hands rawBytes to DeviceResponse.
 */
public final class BinaryHeader extends DeviceResponse {
    public short type;
    public int offset;
    public int length;
    public short major;
    public short minor;
    public int version;
    public int flags;

    public BinaryHeader(byte[] rawBytes) {
        super(rawBytes);
    }

    // Head-light correction reply: length is the head's manufacture year, offset its month, and
    // major, minor and type the red, green and blue base levels.
    public short getWearInput0() { return major; }

    public short getWearInput1() { return minor; }

    public short getWearInput2() { return type; }

    public int getPrinterYear() { return length; }

    public int getPrinterMonth() { return offset; }
}
