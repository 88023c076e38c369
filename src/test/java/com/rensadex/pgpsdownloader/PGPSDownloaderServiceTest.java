/*
 * Starts the service against a local UDP socket that acts as the SNTP server, connects a TCP
 * client, and checks the text replies for time, seed and failure cases.
 */
package com.rensadex.pgpsdownloader;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.net.*;
import java.nio.*;
import java.nio.file.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PGPSDownloaderServiceTest
{
	private DatagramSocket sntpServer;
	private Socket client;

	private void start(String seedUrl) throws Exception
	{
		sntpServer = new DatagramSocket(0);
		// Opening and closing an ephemeral socket finds a free port for the service.
		ServerSocket free = new ServerSocket(0);
		free.close();
		Robolectric.buildService(PGPSDownloaderService.class, new Intent().putExtra("port", free.getLocalPort())
			.putExtra("sntp_host", "127.0.0.1").putExtra("sntp_port", sntpServer.getLocalPort()).putExtra("seed_url", seedUrl))
			.create().startCommand(0, 1);
		// Gives the serving thread time to bind before connecting.
		Thread.sleep(500);
		client = new Socket("127.0.0.1", free.getLocalPort());
	}

	private String read(String request, String end) throws Exception
	{
		// A missing reply fails the test instead of hanging it.
		client.setSoTimeout(9000);
		client.getOutputStream().write(request.getBytes());
		String s = "";
		// Reads byte by byte until the end marker or end of stream.
		for (int b; !s.endsWith(end) && (b = client.getInputStream().read()) >= 0; )
		{
			s += (char) b;
		}
		return s;
	}

	@Test
	public void sntpTimeFromAServerWhoseClockIsAhead() throws Exception
	{
		start(null);
		client.getOutputStream().write("SNTP_Time\n".getBytes());
		DatagramPacket p = new DatagramPacket(new byte[48], 48);
		sntpServer.receive(p);
		ByteBuffer reply = ByteBuffer.wrap(p.getData());
		assertEquals(0x1B, reply.get(0));
		// Answers as a clock 1000.5 s ahead.
		long ahead = reply.getLong(40) + (2001L << 31);
		// Echoes the client's transmit time as originate and puts receive and transmit 1000.5 s
		// later.
		reply.putLong(24, reply.getLong(40)).putLong(32, ahead).putLong(40, ahead);
		sntpServer.send(new DatagramPacket(p.getData(), 48, p.getSocketAddress()));
		// Splitting on the tags leaves the time at index 1 and the offset at index 3.
		String[] answer = read("", "\0").split("</?(time|clock offset)>");
		assertEquals("1000", answer[3]);
		assertEquals(System.currentTimeMillis() / 1000 + 1000, Long.parseLong(answer[1]), 2);
	}

	@Test
	public void pgpsSeedSentUnchanged() throws Exception
	{
		// Covers NUL, 0xFF, high-bit and newline bytes. ISO-8859-1 maps each char to one byte.
		String seed = "\0\u00ff\u0080A\n\u00c3";
		start(Files.write(Files.createTempFile("seed", ""), seed.getBytes("ISO-8859-1")).toUri().toString());
		assertEquals("<RXN_Response>\n<name>PGPS_Seed</name>\n<data>\n<seed size>6</seed size>\n<seed><![CDATA[" + seed
			+ "]]></seed>\n</data>\n</RXN_Response>", read("PGPS_Seed\n", "</RXN_Response>"));
	}

	@Test
	public void errorPathsLeaveServingGoingOn() throws Exception
	{
		// No SNTP answer, no seed: nothing is sent for the seed.
		String zero = "<RXN_Response>\n<name>SNTP_Time</name>\n<data>\n<time>0</time>\n<clock offset>0</clock offset>\n</data>\n</RXN_Response>\0";
		start("file:/no-such-seed");
		// The fake server never answers, so the query yields zeros.
		assertEquals(zero, read("PGPS_Seed\nSNTP_Time\n", "\0"));
		client.close();
		// Other lines are ignored.
		client = new Socket("127.0.0.1", client.getPort());
		assertEquals(zero, read("hello\nSNTP_Time\n", "\0"));
	}
}
