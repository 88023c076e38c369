/*
 * Builds an XML response around a binary seed and hands it to a SocketServer in one send. The
 * ASCII header carries the size as decimal text, and the raw seed bytes go inside a CDATA section.
 */
package com.rensadex.pgpsdownloader;

import java.io.ByteArrayOutputStream;

public class SendPGPSSeed 
{
	private SocketServer socket;
	
	public SendPGPSSeed(SocketServer socket)
	{
		this.socket = socket;
	}
	
	public void xmlSocketSend(byte[] seed, int seedSize) 
	{
		ByteArrayOutputStream xmlMessage = new ByteArrayOutputStream();
		
		try
		{			
			//create buffer to send to server.		
			String xmlMessageStart = "<RXN_Response>\n<name>PGPS_Seed</name>\n<data>\n<seed size>" + Integer.toString(seedSize) + "</seed size>\n<seed><![CDATA[";
			String xmlMessageEnd = "]]></seed>\n</data>\n</RXN_Response>";
			
			xmlMessage.write(xmlMessageStart.getBytes("US-ASCII"));
			// All of the seed array is written; seedSize only appears as text and does not limit
			// these bytes.
			xmlMessage.write(seed);
			xmlMessage.write(xmlMessageEnd.getBytes("US-ASCII"));						
			
			socket.send(xmlMessage.toByteArray());
		}
		catch (Exception e)
		{
			// Any failure is only printed, so the caller cannot tell whether anything was sent.
			e.printStackTrace();
		}
	}
}
