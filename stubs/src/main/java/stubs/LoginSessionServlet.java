/*
 * Stand-in for the login-session server (/custlogin/LoginSessionServlet), which this machine can't
 * reach. LoginSessionUtils.readRadSessionFromUrl asks it with ?cacheKey=<xssidsec cookie> for the
 * member's login session, an XMLEncoder HashMap<String,String>. Each session it holds is stored as
 * <folder>/<cacheKey>.xml (init-param "folder"); a key it does not hold gets 404.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginSessionServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String key = request.getParameter("cacheKey");
		File session = new File(getInitParameter("folder"), key + ".xml");
		if (key == null || !key.matches("[\\w.-]+") || !session.isFile()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "no login session for cacheKey=" + key);
			return;
		}
		response.setContentType("text/xml;charset=UTF-8");
		response.getOutputStream().write(Files.readAllBytes(session.toPath()));
	}
}
