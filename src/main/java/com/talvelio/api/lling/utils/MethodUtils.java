package com.talvelio.api.lling.utils;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * The open protocol. Command: the ASCII bytes of "UOD:" + secret (the secret of the key, see
 * DeviceInfo). Reply: "UOD:OK" when the door opened, "UOD:ERR" when it refused. A reply may carry a
 * header: 0xFE first, bytes 2-3 (big-endian) the offset of the payload.
 */
public class MethodUtils {

	private static final Charset ASCII = Charset.forName("US-ASCII");
	private static final byte[] OK = "UOD:OK".getBytes(ASCII);

	public static byte[] buildOpenDoorCmd(String secret) {
		if (secret == null || secret.length() == 0)
			return null;
		return ("UOD:" + secret).getBytes(ASCII);
	}

	/** Skips a 0xFE header; data without one (already stripped, or null) is returned as is. */
	public static byte[] stripHeader(byte[] data) {
		if (data == null || data.length < 4 || (data[0] & 0xff) != 0xFE)
			return data;
		int offset = Math.min(((data[2] & 0xff) << 8) | (data[3] & 0xff), data.length);
		return Arrays.copyOfRange(data, offset, data.length);
	}

	public static boolean isSuccess(byte[] reply) {
		if (reply == null || reply.length < OK.length)
			return false;
		return Arrays.equals(Arrays.copyOf(reply, OK.length), OK);
	}
}
