package com.cynorix.commons;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Runs code on a real request of a small in-memory Jetty (context /commons, sessions on), for
 * rules that need a request object that no page of the app hands to them.
 */
public final class InContainer {

	public interface Work {
		String run(HttpServletRequest request, HttpServletResponse response) throws Exception;
	}

	private InContainer() {
	}

	/** Sends the request head (lines ending in CRLF) and returns what the work returned. */
	public static String run(String requestHead, Work work) throws Exception {
		Server server = new Server();
		LocalConnector connector = new LocalConnector(server);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(server, "/commons", ServletContextHandler.SESSIONS);
		String[] result = new String[1];
		context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest request, HttpServletResponse response) {
				try {
					result[0] = work.run(request, response);
				} catch (Exception e) {
					result[0] = e.toString();
				}
			}
		}), "/*");
		server.start();
		try {
			connector.getResponse(requestHead + "\r\n");
		} finally {
			server.stop();
		}
		return result[0];
	}
}
