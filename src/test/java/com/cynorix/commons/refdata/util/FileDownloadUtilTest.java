/*
 * Checks FileDownloadUtil against the test web server. A zip is fetched into a temporary folder
 * and unpacked, and its text file is renamed to the given base name plus ".txt", leaving neither
 * the zip nor the file under its unpacked name. A second test checks that a missing file throws
 * IOException, and that a download given a user name and password leaves no default Authenticator
 * behind.
 */
package com.cynorix.commons.refdata.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cynorix.commons.WebAppServer;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDownloadUtilTest {

	@BeforeAll
	static void start() throws Exception {
		WebAppServer.start();
	}

	@Test
	void zipIsDownloadedUnzippedAndRenamedInTheGivenFolder(@TempDir Path folder) throws Exception {
		String url = WebAppServer.BASE + "/download/region_eanhotelid_mapping.zip";
		String dir = folder + File.separator;
		File result = new File(dir + "test_download.txt");
		// The zip name is derived from the URL, the same name that the check on the zip below
		// looks for.
		FileDownloadUtil.downloadFile(url, FileDownloadUtil.getZipFileNameToDownload(url), dir, "test_download");
		assertEquals("RegionID|EANHotelID", Files.readAllLines(result.toPath()).get(0));
		// Both the zip and the unpacked mapping.txt are gone, so only the renamed file is left.
		assertFalse(new File(dir + "region_eanhotelid_mapping.zip").exists());
		assertFalse(new File(dir + "mapping.txt").exists());
	}

	@Test
	void aFailedDownloadIsReportedAndCredentialsServeOnlyTheirOwnDownload(@TempDir Path folder) throws Exception {
		String dir = folder + File.separator;
		assertThrows(IOException.class, () -> FileDownloadUtil.downloadFile(WebAppServer.BASE + "/download/missing.zip", "missing.zip", dir, "missing"));
		FileDownloadUtil.downloadFileFromUrl(WebAppServer.BASE + "/download/region_eanhotelid_mapping.zip", dir, "mapping", ".zip", "user", "secret".toCharArray());
		// A null default shows the credentials served that one download and were removed after it.
		assertNull(Authenticator.getDefault());
	}
}
