/*
 * Checks how CoreUtils derives environment, swim lane and other settings from system properties,
 * plus small path and file helpers. environment() loads a separate copy of CoreUtils per call, so
 * its static state starts afresh under each set of properties while the copy the other tests use
 * keeps its own.
 */
package com.cynorix.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnvironmentTest {

	/** CoreUtils loaded afresh under the given system properties (name, value pairs). */
	private static Object[] environment(String... properties) throws Exception {
		URL classes = CoreUtils.class.getProtectionDomain().getCodeSource().getLocation();
		String name = CoreUtils.class.getName();
		// Child-first for CoreUtils alone: its class file is defined in this loader, while every
		// other class, including those it uses, comes from the parent.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, CoreUtils.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
				return className.equals(name) ? findClass(className) : super.loadClass(className, resolve);
			}
		}) {
			// Properties are set before loadClass so the fresh class sees them; the finally block
			// clears them, which removes rather than restores any earlier value.
			for (int i = 0; i < properties.length; i += 2) {
				System.setProperty(properties[i], properties[i + 1]);
			}
			Class<?> coreUtils = loader.loadClass(name);
			Object[] answers = new Object[5];
			String[] getters = { "getEnvironment", "getSwimLane", "getAB", "getInstancePort", "getHostAirline" };
			for (int i = 0; i < getters.length; i++) {
				// Each getter is static, hence invoke with a null target.
				answers[i] = coreUtils.getMethod(getters[i]).invoke(null);
			}
			return answers;
		} finally {
			for (int i = 0; i < properties.length; i += 2) {
				System.clearProperty(properties[i]);
			}
		}
	}

	@Test
	void coreUtilsReadsTheEnvironmentFromSystemProperties() throws Exception {
		// QAT comes back lower-cased, stg1app2a gives swim lane stg1 and AB A, and app-31000-x
		// gives port 31000; with no HostAirline set the answer is DL.
		assertEquals(Arrays.asList("qat", "stg1", "A", "31000", "DL"),
				Arrays.asList(environment("Environment", "QAT", "SLcname", "stg1app2a", "InstanceName", "app-31000-x")));
		// An unknown environment falls back to rad, and so does the swim lane; AB is empty and the
		// port null without their properties.
		assertEquals(Arrays.asList("rad", "rad", "", null, "KL"),
				Arrays.asList(environment("Environment", "nowhere", "HostAirline", "KL")));
		// The class loaded the usual way is untouched by the fresh copies above.
		assertEquals("rad", CoreUtils.getEnvironment());
		assertEquals(System.getProperty("data.dir"), CoreUtils.getDataDirectory());
	}

	@Test
	void pathUtilFormatsApplicationKeys() {
		assertEquals("commons", PathUtil.formatAppNameKey("/commons.war"));
		assertEquals("commons", PathUtil.formatAppNameKey("\\commons"));
		assertNull(PathUtil.formatAppNameKey(null));
	}

	@Test
	void fileUtilReadsFilesAndPicksTheEnvironmentVariant(@TempDir Path dir) throws Exception {
		Path file = Files.write(dir.resolve("app.properties"), Arrays.asList("first", "second"));
		assertEquals(Arrays.asList("first", "second"), FileUtil.readFile(file.toString()));
		assertEquals("first", FileUtil.readFileFirstline(file.toString()));
		assertNull(FileUtil.readFile(dir.resolve("missing").toString()));
		assertEquals("app", FileUtil.getFileNameWithoutExt(file.toString()));
		assertEquals("properties", FileUtil.getFileExt(file.toString()));
		// With no variant beside it the path comes back as given; once app.properties.rad exists
		// that variant is picked, rad being this test's environment.
		assertEquals(file.toString(), FileUtil.getPropFilePath(file.toString()));
		Files.write(dir.resolve("app.properties.rad"), Arrays.asList("rad"));
		assertEquals(file + ".rad", FileUtil.getPropFilePath(file.toString()));
	}

	@Test
	void gzipFlatFileIsCopiedAgainOverAnEarlierCopy(@TempDir Path dir) throws Exception {
		Path source = dir.resolve("flat.gz");
		try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(source))) {
			out.write("ATL|Atlanta".getBytes(StandardCharsets.UTF_8));
		}
		String dest = dir.resolve("copy.gz").toString();
		FileUtil.copyGZipFlatFile("flat", source.toString(), dest);
		// The second copy onto an existing destination must still leave a readable gzip with the
		// same content.
		FileUtil.copyGZipFlatFile("flat", source.toString(), dest);
		try (InputStream in = new GZIPInputStream(new FileInputStream(dest))) {
			assertEquals("ATL|Atlanta", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
