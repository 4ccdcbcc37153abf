// Stand-in for the publisher's config and thumbnail service (outside service, not rebuilt): a small
// HTTP server on this machine's loopback. Requests under /client/ get the file config.json of the folder
// it is given; any other request gets the file named by the last part of its path (the thumbnails under
// /suggest/); a missing file gets 404. The app is pointed at it with -Dadservice.root=http://localhost:PORT/
// Start: java -cp <classes> adservice.ConfigServer PORT FOLDER
package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigServer {
	/** The path and query of each request, in order. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("-Dadservice.root=http://localhost:" + server.getAddress().getPort() + "/");
	}

	/** Serves folder on the loopback port (0: any free port); stop it with server.stop(0). */
	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				requests.add(ex.getRequestURI().toString());
				String name = path.startsWith("/client/") ? "config.json" : path.substring(path.lastIndexOf('/') + 1);
				File file = new File(folder, name);
				if (name.isEmpty() || !file.isFile()) {
					ex.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
					ex.close();
					return;
				}
				byte[] data = Files.readAllBytes(file.toPath());
				ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "application/json");
				ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, data.length);
				OutputStream out = ex.getResponseBody();
				out.write(data);
				out.close();
			}
		});
		server.start();
		return server;
	}
}
