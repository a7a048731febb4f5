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
}
