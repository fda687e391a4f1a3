package com.cynorix.commons;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts, once per test run, the container the way the README's start command does: the app
 * from src/main/webapp at /commons and the stand-ins from stubs/webapp at the root, on port 8080.
 */
public final class WebAppServer {

	public static final String BASE = "http://localhost:8080";
	public static final String APP = BASE + "/commons";

	private static Server server;

	private WebAppServer() {
	}

	public static synchronized void start() throws Exception {
		// The server is static and never stopped, so all test classes in the JVM share it. Later
		// calls return at once, and synchronized keeps parallel callers from starting two servers.
		if (server != null) {
			return;
		}
		// BASE and APP assume this fixed port; the start fails if it is taken.
		server = new Server(8080);
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		contexts.addHandler(webApp("src/main/webapp", "/commons"));
		contexts.addHandler(webApp("stubs/webapp", "/"));
		server.setHandler(contexts);
		server.start();
	}

	private static WebAppContext webApp(String war, String contextPath) {
		WebAppContext context = new WebAppContext(war, contextPath);
		// Classes are loaded from the test classpath first, so the tests and the web apps share
		// the same statics.
		context.setParentLoaderPriority(true);
		// A web app that fails to start makes server.start() throw instead of leaving the context
		// unavailable.
		context.setThrowUnavailableOnStartupException(true);
		return context;
	}

	/** A GET of the URL; returns the status and the body. */
	public static String[] get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// A 3xx status is reported as it is, not followed.
		connection.setInstanceFollowRedirects(false);
		int status = connection.getResponseCode();
		// getInputStream throws for an error status, so the error stream is read instead; it can
		// be null, hence the empty body.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		return new String[] { String.valueOf(status), body };
	}
}
