package com.welvavan.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK's server (api.example, api.pay.example and their test hosts): an HTTPS
 * server on port 443 of the address the hosts file gives api.example (127.0.0.1) that answers the
 * SDK's calls from what it holds in memory. The JVM
 * reaches it through -Djdk.net.hosts.file=stubs/server/hosts, and trusts it through the build-made
 * keystore (-Dstub.keystore, also the trust store). Codes a user would receive, such as captcha
 * answers, are printed to its log, where a tester reads them.
 */
public class StubServer {

	/** One call: its path and its parameters, from the query and a posted form together. */
	public static class Call {
		public final String path;
		public final Map<String, String> params;

		Call(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}

		public String get(String name) {
			return params.get(name);
		}
	}

	/** What an endpoint sends back. */
	public static class Answer {
		final String contentType;
		final byte[] body;

		Answer(String contentType, byte[] body) {
			this.contentType = contentType;
			this.body = body;
		}
	}

	public interface Endpoint {
		Answer handle(Call call) throws Exception;
	}

	/** The codes of failed answers, as com.welvavan.sdk.Code gives them. */
	static final int ERR_CLIENT = 2;
	static final int ERR_DEFINE = 4;
	static final int ERR_PATCH_NULL = 5;
	static final int ERR_PATCH_ERROR = 6;
	static final int ERR_BIND_OTHER = 7;
	static final int ERR_TOKEN_OUTDATE = 8;

	private static final Gson GSON = new Gson();
	private static StubServer sInstance;

	private final HttpsServer mServer;
	private final Map<String, Endpoint> mEndpoints = new HashMap<String, Endpoint>();
	private final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> mSettings = new ConcurrentHashMap<String, String>();

	/** The accounts all endpoints share. */
	public Accounts accounts;

	/** Starts the server once per JVM and returns it. */
	public static synchronized StubServer start() throws Exception {
		if (sInstance == null) {
			sInstance = new StubServer();
		}
		return sInstance;
	}

	private StubServer() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(System.getProperty("stub.keystore"));
		keyStore.load(in, password);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 443), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		install();
		mServer.start();
		log("listening on " + mServer.getAddress());
	}

	/** Forgets everything the endpoints hold: they are installed anew. */
	public synchronized void reset() {
		mEndpoints.clear();
		mLog.clear();
		mSettings.clear();
		install();
	}

	/** Each part of the SDK's server installs its endpoints here. */
	private void install() {
		accounts = new Accounts();
		LoginEndpoints.install(this);
		AccountEndpoints.install(this);
		PayEndpoints.install(this);
		UsageEndpoints.install(this);
		FloatEndpoints.install(this);
	}

	/** The content the stand-in serves, from its data file (-Dstub.data, stubs/server/data.json). */
	public JsonObject data() throws IOException {
		InputStream in = new FileInputStream(System.getProperty("stub.data"));
		try {
			return JsonParser.parseString(new String(readAll(in), "UTF-8")).getAsJsonObject();
		} finally {
			in.close();
		}
	}

	/** A setting of the stand-in's answers, such as rebate_enabled; a test's own call sets it. */
	public void set(String name, String value) {
		mSettings.put(name, value);
	}

	public String setting(String name, String defValue) {
		String value = mSettings.get(name);
		return value == null ? defValue : value;
	}

	/** Answers calls to the path with the endpoint. */
	public void route(String path, Endpoint endpoint) {
		mEndpoints.put(path, endpoint);
	}

	public void log(String line) {
		mLog.add(line);
		System.out.println("[stub server] " + line);
	}

	/** The latest log line that starts with prefix, without the prefix; null when none does. */
	public String lastLog(String prefix) {
		synchronized (mLog) {
			for (int i = mLog.size() - 1; i >= 0; i--) {
				if (mLog.get(i).startsWith(prefix)) {
					return mLog.get(i).substring(prefix.length());
				}
			}
		}
		return null;
	}

	public static Answer json(Object value) {
		return new Answer("application/json; charset=utf-8", bytes(GSON.toJson(value)));
	}

	/** The frame of every answer: status 1 for success, else 0 with a code and a message. */
	public static Map<String, Object> ok() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("status", 1);
		return map;
	}

	public static Map<String, Object> fail(int code, String msg) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("status", 0);
		map.put("code", code);
		map.put("msg", msg);
		return map;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Answer answer;
		int status = 200;
		try {
			Map<String, String> params = new HashMap<String, String>();
			parse(exchange.getRequestURI().getRawQuery(), params);
			parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
			Endpoint endpoint = mEndpoints.get(path);
			if (endpoint == null) {
				status = 404;
				answer = new Answer("text/plain", bytes("no endpoint " + path));
			} else {
				answer = endpoint.handle(new Call(path, params));
			}
		} catch (Exception e) {
			status = 500;
			answer = new Answer("text/plain", bytes(String.valueOf(e)));
		}
		log(exchange.getRequestMethod() + " " + path + " -> " + status);
		exchange.getResponseHeaders().set("Content-Type", answer.contentType);
		exchange.sendResponseHeaders(status, answer.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer.body);
		out.close();
	}

	private static void parse(String query, Map<String, String> params) throws IOException {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.put(key, value);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	static byte[] bytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
