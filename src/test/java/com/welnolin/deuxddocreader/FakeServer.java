/*
 * Serves canned answers by path and records every request so that tests can check what the app
 * sent. answer registers a status and body per path, replaces any earlier one and can be chained.
 * handle runs on the server's threads, hence the concurrent collections. basic and result build
 * the expected header and the body of a check answer, and close stops the server, so tests open it
 * in try-with-resources.
 */
package com.welnolin.deuxddocreader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tests' server on 127.0.0.1: each path answers the status and JSON body given to it, any
 * other path 404, and each request is kept as "METHOD uri Authorization body".
 */
class FakeServer implements AutoCloseable {

	/**
	 * Appended from server threads and read by the tests; the copy-on-write list allows both at
	 * the same time.
	 */
	final List<String> requests = new CopyOnWriteArrayList<>();

	private final Map<String, Object[]> answers = new ConcurrentHashMap<>();

	private final HttpServer server;

	FakeServer(int port) throws IOException {
		// Binds only the loopback address; create throws if the port is taken.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The Authorization header of Basic credentials */
	static String basic(String credentials) {
		return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
	}

	/** A check answer of the given status, one page whose fields are given as id, label, value */
	static String result(String status, String... fields) {
		StringBuilder json = new StringBuilder("{'documentType':'01','barcodeStatus':'" + status
				+ "','pages':[{'title':'Document','fields':[");
		// The fields come in threes, so ("40", "Numéro fiscal", "123") gives one field with id 40.
		for (int i = 0; i < fields.length; i += 3) {
			json.append(i > 0 ? "," : "").append("{'id':'").append(fields[i]).append("','label':'")
					.append(fields[i + 1]).append("','value':'").append(fields[i + 2]).append("'}");
		}
		// Written with single quotes for readability and then turned into double quotes, so values
		// must not contain a quote.
		return json.append("]}]}").toString().replace('\'', '"');
	}

	FakeServer answer(String path, int status, String body) {
		answers.put(path, new Object[]{status, body});
		return this;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
				+ exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
		// Only the path is matched, so a query string does not change the answer; unknown paths
		// get a 404 with an empty body.
		Object[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Object[]{404, ""});
		byte[] bytes = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.getResponseHeaders().set("Connection", "close");
		// A length of -1 tells HttpServer that there is no body, which an empty answer needs.
		exchange.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Override
	public void close() {
		// A delay of 0 stops the server at once, without waiting for exchanges to finish.
		server.stop(0);
	}
}
