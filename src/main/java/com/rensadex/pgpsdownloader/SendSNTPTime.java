/*
 * Formats a time and clock offset as decimal text in an XML response and sends it, ending in a NUL
 * byte, through a SocketServer.
 */
package com.rensadex.pgpsdownloader;

	public class SendSNTPTime 
	{
		

		private SocketServer socket;
		
		public SendSNTPTime(SocketServer socket)
		{
			this.socket = socket;
		}
		
		public void xmlSocketSend(long time, long clockOffset) 
		{
		
			try
			{
				//create buffer to send to server.				
				String xmlMessage = "<RXN_Response>\n<name>SNTP_Time</name>\n<data>\n<time>" + Long.toString(time) + "</time>\n<clock offset>" + Long.toString(clockOffset) + "</clock offset>\n</data>\n</RXN_Response>" + '\0';
				// This uses the platform default charset, and the appended '\0' becomes the final
				// terminator byte.
				socket.send(xmlMessage.getBytes());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
