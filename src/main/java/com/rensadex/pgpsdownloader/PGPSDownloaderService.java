/*
 * Runs a background thread that serves one TCP client at a time on the port from the start intent,
 * reading request lines. A line containing SNTP_Time queries the configured SNTP server and sends
 * the time and clock offset. A line containing PGPS_Seed downloads the seed URL and sends its
 * bytes. An IOException from the listening socket ends serving for good.
 */
package com.rensadex.pgpsdownloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rensadex.sntp.SNTPTime;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PGPSDownloaderService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// serve loops forever, so it needs its own thread and must not block the caller.
		new Thread(() -> serve(intent)).start();
		return START_STICKY;
	}

	private void serve(Intent intent)
	{
		try
		{
			SocketServer socket = new SocketServer(intent.getIntExtra("port", 0));
			while (true)
			{
				String request = socket.receive();
				if (request.contains("SNTP_Time"))
				{
					// A fresh query per request, with the standard port 123 when the intent gives
					// none.
					SNTPTime sntpTime = new SNTPTime(intent.getStringExtra("sntp_host"), intent.getIntExtra("sntp_port", 123));
					sntpTime.getTime();
					new SendSNTPTime(socket).xmlSocketSend(sntpTime.currentTime, sntpTime.clockOffset);
				}
				else if (request.contains("PGPS_Seed"))
				{
					// A failed download sends nothing.
					byte[] seed = null;
					try (InputStream in = new URL(intent.getStringExtra("seed_url")).openStream())
					{
						seed = in.readAllBytes();
					}
					catch (IOException e)
					{
						// A download failure is caught here, so the loop keeps serving.
						e.printStackTrace();
					}
					new SendPGPSSeed(socket).xmlSocketSend(seed, seed == null ? 0 : seed.length);
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
