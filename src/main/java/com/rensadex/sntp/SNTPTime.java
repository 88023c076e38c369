package com.rensadex.sntp;

import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

public class SNTPTime {
	private static final String TAG = "PGPSDownloader.SNTPTime";
	private String host;
	private int port;
	public long currentTime;
	public long clockOffset;
	
	public SNTPTime(String host, int port)
	{
		this.host = host;
		this.port = port;
	}
	
	/**
	 * Sets currentTime (seconds since 1970, corrected) and clockOffset in seconds. Both are 0
	 * after an unknown host, timeout or I/O error.
	 */
	public void getTime()
	{
		InetAddress inetSNTPAddress = null;
		DatagramSocket socket = null;
		// Receive timeout in milliseconds. No reply within it raises InterruptedIOException.
		int timeout = 3000;
		try 
		{
			inetSNTPAddress = InetAddress.getByName(host);
		} 
		catch (UnknownHostException e) 
		{
			e.printStackTrace();
			currentTime = 0;
			clockOffset = 0;
			return;
		}
	    
		try
		{
			socket = new DatagramSocket();
			socket.setSoTimeout(timeout);
			
		
			byte[] buf = new NtpMessage().toByteArray();
			/*  Create a DatagramPacket for sending the UDP packet.
			 *  We could also create a fixed packet in the Class variable declaration section 
			 *  and just update the xmit timestamp before sending it.
			 */
			try
			{
				DatagramPacket message = new DatagramPacket(buf, buf.length, inetSNTPAddress, port);
	
				socket.send(message);
				// Reuses buf, so the reply overwrites the request bytes.
				DatagramPacket receivedMessage = new DatagramPacket(buf, buf.length);
				socket.receive(receivedMessage);
				// Immediately record the incoming timestamp (seconds since 1900, the NTP epoch)
				double destinationTimestamp = (System.currentTimeMillis()/1000.0) + 2208988800.0;
	
				// Process response
				NtpMessage msg = new NtpMessage(receivedMessage.getData());
	
				// Offset = ((T2-T1)+(T3-T4))/2. For example, T1=100, T2=105, T3=106, T4=103 gives
				// (5+3)/2 = 4 s.
				double localClockOffset = ((msg.receiveTimestamp - msg.originateTimestamp) + (msg.transmitTimestamp - destinationTimestamp))/2; 
				
				// The cast drops the fraction of the offset, so results are whole seconds.
				currentTime = System.currentTimeMillis() / 1000L + (long) localClockOffset;
	
				clockOffset = (long)localClockOffset;
			}
			catch (InterruptedIOException iioe) 
			{
				// Process more specific InterruptedIOException error.
				currentTime = 0;
				clockOffset = 0;
				Log.w(TAG, "No Response from server.");
			}
		}
		catch (NoRouteToHostException nrthe)
		{
			currentTime = 0;
			clockOffset = 0;
			Log.w(TAG, "No route to host exception for address: " + inetSNTPAddress);
		}
		catch (ConnectException ce)
		{
			currentTime = 0;
			clockOffset = 0;
		}
		catch (IOException ioe) 
		{
			currentTime = 0;
			clockOffset = 0;
		}
		finally
		{
			if (socket != null)
			{
				socket.close();
			}
		}
	}
}
