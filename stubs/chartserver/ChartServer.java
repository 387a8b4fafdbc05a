package chartserver;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the chart server new.meteo.pl, which renders model output and is out of reach
 * here. It listens on 127.0.0.1:80 (the test JVM's hosts file, stubs/hosts, points new.meteo.pl
 * there) and answers a GET of /um/pict/DAR/CODE_0000.0_0U_DAR_HHH-00.png with a plain solid PNG
 * that it makes itself; any other path gets 404.
 */
public final class ChartServer {

	private static final Pattern CHART =
			Pattern.compile("/um/pict/(\\d{10})/[A-Za-z_+]{4}_0000\\.0_0U_\\1_\\d{3}-00\\.png");
	/** Marks a running server for the whole JVM, whose test runners load this class more than once. */
	private static final String STARTED = "chartserver.started";

	private ChartServer() {
	}

	/** Starts the server once for this JVM. */
	public static synchronized void start() throws IOException {
		if (System.getProperty(STARTED) != null) {
			return;
		}
		final byte[] png = solidPng();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			boolean chart = "GET".equals(exchange.getRequestMethod())
					&& CHART.matcher(exchange.getRequestURI().getPath()).matches();
			if (chart) {
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, png.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(png);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.setProperty(STARTED, "true");
	}

	private static byte[] solidPng() throws IOException {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x4A90D9));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}
}
