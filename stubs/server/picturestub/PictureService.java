package picturestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's picture web service, which can't be had. It serves the PNG files of a
 * folder under /pictures/NAME, numbered 1, 2, ... in name order, and answers a form POST of
 * PictureName and PictureID with the next page of pictures whose name contains PictureName (any
 * case; empty for all) and whose ID is greater than PictureID, as the app's GetPictureResponse
 * reads it.
 *
 * Run: java stubs/server/picturestub/PictureService.java [port] [folder]
 */
public class PictureService implements HttpHandler {

	public static final int PORT = 8765;
	public static final int PAGE_SIZE = 20;

	final HttpServer server;
	final File folder;

	PictureService(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
	}

	public static PictureService start(int port, File folder) throws IOException {
		PictureService service = new PictureService(port, folder);
		service.server.start();
		return service;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		File folder = new File(args.length > 1 ? args[1] : "stubs/pictures");
		start(port, folder);
		System.out.println("Picture service on http://127.0.0.1:" + port + "/ serving " + folder);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File picture = new File(folder, path.substring(path.lastIndexOf('/') + 1));
		if ("POST".equals(exchange.getRequestMethod())) {
			Map<String, String> form = parseForm(exchange.getRequestBody());
			answer(exchange, 200, "application/json", page(form).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/pictures/") && picture.isFile()) {
			answer(exchange, 200, "image/png", Files.readAllBytes(picture.toPath()));
		} else {
			answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	String page(Map<String, String> form) {
		String name = form.getOrDefault("PictureName", "").trim().toLowerCase();
		long after;
		try {
			after = Long.parseLong(form.getOrDefault("PictureID", "0").trim());
		} catch (NumberFormatException e) {
			return "{\"response\":{\"#attributes\":{\"error\":1},\"errors\":[{\"code\":\"1\",\"message\":\"PictureID is not a number\"}],\"result\":[]}}";
		}
		String[] files = folder.list((dir, file) -> file.endsWith(".png"));
		Arrays.sort(files);
		StringBuilder result = new StringBuilder();
		int count = 0;
		for (int id = (int) Math.max(after, 0) + 1; id <= files.length && count < PAGE_SIZE; id++) {
			String file = files[id - 1];
			if (!file.substring(0, file.length() - 4).toLowerCase().contains(name))
				continue;
			if (count++ > 0)
				result.append(',');
			result.append("{\"URL\":\"http://127.0.0.1:").append(server.getAddress().getPort()).append("/pictures/")
					.append(file).append("\",\"ID\":\"").append(id).append("\"}");
		}
		return "{\"response\":{\"#attributes\":{\"error\":0},\"errors\":[],\"result\":[" + result + "]}}";
	}

	static Map<String, String> parseForm(InputStream body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(body.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
