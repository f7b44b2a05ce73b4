/*
 * Serves one small PNG from a local HTTP server and checks ImageDownloader's download, its
 * listener callbacks and loadBitmap. The listener records each callback as "ok name" or "fail
 * name" in events and keeps the bitmap it last received. Each test registers the listener, starts
 * downloads, and then polls with waitForEvents. That helper keeps idling the main looper until
 * enough events arrive or ten seconds pass. After each test, stop() removes the listener and shuts
 * the server down.
 */
package com.quarotix.android.enumerados.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The test runs with the plain Application class, so the app's own application class is never
 * started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageDownloaderTest {

	private HttpServer server;
	private String base;
	private final List<String> events = new ArrayList<String>();
	private Bitmap received;

	private final ImageDownloaderListener listener = new ImageDownloaderListener() {
		@Override
		public void onImageDownloadedSuccess(String name, Bitmap b) {
			events.add("ok " + name);
			received = b;
		}

		@Override
		public void onImageDownloadedFailure(String name) {
			events.add("fail " + name);
		}
	};

	@Before
	public void serveOnePng() throws Exception {
		// A 2x2 RGB image is encoded to PNG once, and the same bytes answer every request.
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		final byte[] bytes = png.toByteArray();

		// Port 0 lets the system pick a free port. base is read only after start, from the address
		// the server actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				boolean found = exchange.getRequestURI().getPath().equals("/promo.png");
				// Only the exact path /promo.png gets a 200 with the PNG. Any other path gets a
				// 404, and the length -1 tells HttpExchange to send no body.
				exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
				OutputStream out = exchange.getResponseBody();
				if (found) {
					out.write(bytes);
				}
				// The stream is closed on both branches; closing it is what ends the exchange.
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// The same listener object is added in every test, so it is removed here to keep it from
		// hearing the next test's downloads.
		ImageDownloader.getInstance().removeListener(listener);
		server.stop(0);
	}

	@Test
	public void downloadedImageIsKeptUnderItsNameAndEveryListenerHearsOnce() throws Exception {
		ImageDownloader downloader = ImageDownloader.getInstance();
		// The listener is added twice, yet the event list below must hold exactly one entry.
		downloader.addListener(listener);
		downloader.addListener(listener);

		downloader.download(base + "/promo.png", "PromoImage_7_big");
		waitForEvents(1);

		assertEquals("[ok PromoImage_7_big]", events.toString());
		assertNotNull(received);
		// loadBitmap must return the very Bitmap object the listener received, stored under that
		// name. No other name has a bitmap stored.
		assertSame(received, downloader.loadBitmap("PromoImage_7_big"));
		assertNull(downloader.loadBitmap("PromoImage_7_small"));
	}

	@Test
	public void failedDownloadsAreReportedAndKeepNothing() throws Exception {
		ImageDownloader downloader = ImageDownloader.getInstance();
		downloader.addListener(listener);

		downloader.download(base + "/missing.png", "PromoImage_8_big");
		waitForEvents(1);
		// A null URL must also be reported as a failure, not thrown.
		downloader.download(null, "PromoImage_8_small");
		waitForEvents(2);

		// Exactly two events are expected, one failure for each name, and nothing is stored under
		// the 404 name.
		assertEquals(2, events.size());
		assertEquals(true, events.contains("fail PromoImage_8_big"));
		assertEquals(true, events.contains("fail PromoImage_8_small"));
		assertNull(downloader.loadBitmap("PromoImage_8_big"));
	}

	private void waitForEvents(int count) throws InterruptedException {
		// The wait is capped at ten seconds. If no event arrives in that time, the loop ends and
		// the assertions fail instead of the test hanging.
		long end = System.currentTimeMillis() + 10000;
		while (events.size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			// Idling runs whatever has been posted to the main looper, which lets a callback
			// delivered there reach the listener.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A final idle runs anything posted after the last check of events.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
