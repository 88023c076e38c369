/*
 * Starts the service under Robolectric with its port, SNTP host and port, and seed URL taken from
 * system properties.
 */
package com.rensadex.pgpsdownloader;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

// The start: Robolectric hosts the service until stopped.
@RunWith(RobolectricTestRunner.class)
public class StartService
{
	@Test
	public void run() throws Exception
	{
		Intent intent = new Intent().putExtra("port", Integer.getInteger("port"))
			.putExtra("sntp_host", System.getProperty("sntp_host"))
			.putExtra("sntp_port", Integer.getInteger("sntp_port"))
			.putExtra("seed_url", System.getProperty("seed_url"));
		Robolectric.buildService(PGPSDownloaderService.class, intent).create().startCommand(0, 1);
		// Sleeping forever keeps the process, and so the serving thread, alive.
		Thread.sleep(Long.MAX_VALUE);
	}
}
