/*
 * Stand-in for the reference-data service (the server the refdata classes ask at
 * <refdataUrl>/refdata/<collection>[/<sub>][?query]). It answers each GET with the XMLEncoder
 * document kept for that collection in its folder (init-param "folder"): the path segments and
 * then each query parameter as it is written ("name=value") name the folders down to the file,
 * which ends in ".xml". For example /refdata/AirlineNames is <folder>/AirlineNames.xml and
 * /refdata/Locations/?locationTypeCd=B is <folder>/Locations/locationTypeCd=B.xml. A collection
 * with no document gets 404.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RefdataServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private File folder;

	@Override
	public void init() {
		folder = new File(getInitParameter("folder"));
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		StringBuilder path = new StringBuilder();
		String query = request.getQueryString() == null ? "" : request.getQueryString().replace('&', '/');
		String segments = request.getPathInfo() + "/" + URLDecoder.decode(query, StandardCharsets.UTF_8);
		for (String part : segments.split("/")) {
			if (!part.isEmpty()) {
				path.append('/').append(part);
			}
		}
		File file = new File(folder, path + ".xml");
		if (path.indexOf("..") >= 0 || !file.isFile()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No reference data kept for " + path);
			return;
		}
		response.setContentType("text/xml");
		response.setContentLengthLong(file.length());
		Files.copy(file.toPath(), response.getOutputStream());
	}
}
