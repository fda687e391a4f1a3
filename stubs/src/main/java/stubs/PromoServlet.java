/* Stand-in for the promotion servers' PromoServlet (see below). */
package stubs;

import com.cynorix.commons.refdata.promos.Promos;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the promotion servers' PromoServlet (/apptools/PromoServlet), which
 * com.cynorix.commons.refdata.promos.Promos calls on the staging, host and target servers. It keeps
 * each promo as its XMLEncoder document in <folder>/<promoType>/<uniqueOfferName>.xml (init-param
 * "folder"):
 * action=get&promoType=..&uniqueOfferName=.. answers the stored promo (404 when there is none);
 * action=put with an XMLEncoder promo as the body stores it under its own type and name;
 * action=delete&promoType=..&uniqueOfferName=.. removes it.
 */
public class PromoServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private File folder;

	@Override
	public void init() {
		folder = new File(getInitParameter("folder"));
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String action = request.getParameter(Promos.ARG_ACTION);
		response.setContentType("text/plain");
		if (Promos.ACTION_PUT.equals(action)) {
			byte[] body = request.getInputStream().readAllBytes();
			Promos.Promo promo = (Promos.Promo) new XMLDecoder(new ByteArrayInputStream(body)).readObject();
			File file = file(promo.getPromotype(), promo.getUniqueOfferName());
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), body);
			response.getWriter().println("stored " + file);
			return;
		}
		File file = file(request.getParameter(Promos.ARG_PROMO_TYPE), request.getParameter(Promos.ARG_OFFER_NAME));
		if (Promos.ACTION_GET.equals(action) && file.isFile()) {
			response.setContentType("application/xml");
			Files.copy(file.toPath(), response.getOutputStream());
		} else if (Promos.ACTION_DELETE.equals(action)) {
			response.getWriter().println((file.delete() ? "deleted " : "not present ") + file);
		} else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/** Promos.promotePromo sends the promo as the body of a POST. */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doGet(request, response);
	}

	private File file(String promoType, String uniqueOfferName) {
		return new File(new File(folder, promoType), uniqueOfferName + ".xml");
	}
}
