/*
 * Serves one TCP client at a time: receive returns the next text line and swaps in a newly
 * accepted client when there is none or the current one reaches end of stream. send needs a prior
 * receive, since client stays null until then.
 */
package com.rensadex.pgpsdownloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketServer
{
	private ServerSocket server;
	private Socket client;
	private BufferedReader in;

	public SocketServer(int port) throws IOException
	{
		server = new ServerSocket(port);
	}

	// Waits for a client when none is connected or the last one closed.
	public String receive() throws IOException
	{
		String line;
		// Short-circuit order matters: in is read only once a client exists.
		while (client == null || (line = in.readLine()) == null)
		{
			if (client != null)
			{
				client.close();
			}
			client = server.accept();
			in = new BufferedReader(new InputStreamReader(client.getInputStream()));
		}
		return line;
	}

	public void send(byte[] data) throws IOException
	{
		client.getOutputStream().write(data);
	}
}
