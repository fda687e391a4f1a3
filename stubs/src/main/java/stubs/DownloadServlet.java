/* Stand-in for the file server FileDownloadUtil downloads zip files from (see below). */
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the file server that com.cynorix.commons.refdata.util.FileDownloadUtil.downloadFile
 * fetches zip files from: GET /download/<name>.zip answers a zip of the files in <folder>/<name>/
 * (init-param "folder"), 404 when there is no such folder.
 */
public class DownloadServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private File folder;

	@Override
	public void init() {
		folder = new File(getInitParameter("folder"));
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String name = request.getPathInfo();
		File[] files = name == null || !name.endsWith(".zip") ? null
				: new File(folder, name.substring(1, name.length() - ".zip".length())).listFiles(File::isFile);
		if (files == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		response.setContentType("application/zip");
		try (ZipOutputStream zip = new ZipOutputStream(response.getOutputStream())) {
			for (File file : files) {
				zip.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
			}
		}
	}
}
