/*
 * Writes a base properties file and a .rad file into the data directory, loads them once, and
 * checks which value wins. The .rad file wins over the base file, and a key ending in .rad wins
 * over the plain key. A {name} value is replaced by another key's value, while a value that refers
 * to its own key stays literal. The files and the directory are deleted after all tests.
 */
package com.cynorix.commons.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cynorix.commons.util.CoreUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The overlay rules of an application's properties, in the rad environment the tests run in. */
class LocalPropertiesTest {

	private static final File DIR = new File(CoreUtils.getDataDirectory(), "properties/overlaytest");

	@BeforeAll
	static void writeFiles() throws Exception {
		DIR.mkdirs();
		Files.writeString(new File(DIR, "overlaytest.properties").toPath(),
				"plain=base\noverlaid=base\nkeyed=base\nkeyed.rad=fromKey\nref={plain}\nself={self}\n");
		Files.writeString(new File(DIR, "overlaytest.properties.rad").toPath(), "overlaid=fromEnvFile\n");
		LocalProperties.load("overlaytest", "overlaytest");
	}

	@AfterAll
	static void removeFiles() {
		// The files are deleted first because File.delete does not remove a directory that still
		// has entries.
		for (File file : DIR.listFiles()) {
			file.delete();
		}
		DIR.delete();
	}

	@Test
	void environmentFileWinsOverPlainFile() {
		assertEquals("fromEnvFile", LocalProperties.get("overlaytest", "overlaid"));
		assertEquals("base", LocalProperties.get("overlaytest", "plain"));
	}

	@Test
	void environmentKeyWinsOverPlainKey() {
		assertEquals("fromKey", LocalProperties.get("overlaytest", "keyed"));
	}

	@Test
	void braceValueRefersToAnotherKey() {
		assertEquals("base", LocalProperties.get("overlaytest", "ref"));
		assertEquals("{self}", LocalProperties.get("overlaytest", "self"));
	}
}
