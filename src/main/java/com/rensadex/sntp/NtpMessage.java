/*
 * Builds the 48-byte client request carrying the current time, and parses a server reply's
 * originate, receive and transmit timestamps at offsets 24, 32 and 40.
 */
package com.rensadex.sntp;

import java.nio.ByteBuffer;

// An SNTP message; timestamps in seconds since 1900.
public class NtpMessage
{
	public double originateTimestamp;
	public double receiveTimestamp;
	public double transmitTimestamp;

	public NtpMessage()
	{
		// Adds 2208988800 seconds to move from the 1970 epoch to the 1900 one.
		transmitTimestamp = (System.currentTimeMillis()/1000.0) + 2208988800.0;
	}

	public NtpMessage(byte[] array)
	{
		originateTimestamp = decodeTimestamp(array, 24);
		receiveTimestamp = decodeTimestamp(array, 32);
		transmitTimestamp = decodeTimestamp(array, 40);
	}

	// Version 3, mode 3 (client).
	public byte[] toByteArray()
	{
		byte[] p = new byte[48];
		p[0] = 0x1B;
		long seconds = (long) transmitTimestamp;
		// The long-to-int cast keeps the low 32 bits, so seconds above 2^31 still fill the
		// unsigned field. The fraction is scaled by 2^32, so 0.25 becomes 0x40000000.
		ByteBuffer.wrap(p).putInt(40, (int) seconds).putInt(44, (int) ((transmitTimestamp - seconds) * 4294967296.0));
		return p;
	}

	// Unsigned 32 bits of seconds and 32 of fraction.
	private static double decodeTimestamp(byte[] array, int offset)
	{
		ByteBuffer b = ByteBuffer.wrap(array);
		// Masking reads each word as unsigned, so large seconds stay positive.
		return (b.getInt(offset) & 0xFFFFFFFFL) + (b.getInt(offset + 4) & 0xFFFFFFFFL) / 4294967296.0;
	}
}
