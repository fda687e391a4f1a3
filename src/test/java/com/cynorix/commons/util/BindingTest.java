/*
 * Checks the binding helpers. JaxBWrapper takes an RpadAttributes bean to XML and back,
 * ReflectionUtils finds a method by name in any letter case and picks an overload by parameter
 * type, and ObjectUtil writes objects as XML to streams and files and converts them to and from
 * JSON with Gson. The shared attributes() builder gives each test a new bean with the same two
 * fields set.
 */
package com.cynorix.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynorix.commons.util.jaxb.JaxBWrapper;
import com.cynorix.commons.util.rpad.RpadAttributes;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BindingTest {

	/**
	 * Only deviceType and referralType are set, so the other fields, such as operating system,
	 * stay null after a round trip.
	 */
	private static RpadAttributes attributes() {
		RpadAttributes attributes = new RpadAttributes();
		attributes.setDeviceType("Mobile");
		attributes.setReferralType("CORPEDP");
		return attributes;
	}

	@Test
	void jaxbWrapperMarshalsAndUnmarshalsABean() throws Exception {
		JaxBWrapper wrapper = new JaxBWrapper(RpadAttributes.class);
		String xml = wrapper.marshalObject(attributes());
		assertTrue(xml.contains("<RpadAttributes><deviceType>Mobile</deviceType>"), xml);
		// The leading spaces show that unmarshalling accepts whitespace before the root element.
		RpadAttributes back = wrapper.unmarshallXML("  " + xml);
		assertEquals("Mobile", back.getDeviceType());
		assertEquals("CORPEDP", back.getReferralType());
		assertNull(back.getOperatingSystem());
	}

	@Test
	void reflectionUtilsFindsAMethodByItsNameInAnyCase() throws Exception {
		// "GETDEVICETYPE" in capitals still finds getDeviceType; it is invoked on a second new
		// bean, which holds the same values.
		assertEquals("Mobile", ReflectionUtils.getMethod(attributes(), "GETDEVICETYPE").invoke(attributes()));
		// StringBuilder has many append overloads, so the given parameter type decides between the
		// String and int versions.
		assertEquals(String.class, ReflectionUtils.getMethod(new StringBuilder(), "append", String.class).getParameterTypes()[0]);
		assertEquals(int.class, ReflectionUtils.getMethod(new StringBuilder(), "append", int.class).getParameterTypes()[0]);
	}

	@Test
	void objectUtilWritesAndReadsXmlStreamsFilesAndJson(@TempDir Path dir) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectUtil.sendObject(out, attributes());
		RpadAttributes back = (RpadAttributes) ObjectUtil.receiveObject(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("Mobile", back.getDeviceType());
		// a stream naming a class that the application's objects are not written with is refused
		byte[] otherClass = "<java><object class=\"java.io.File\"><string>map.xml</string></object></java>".getBytes();
		assertThrows(IOException.class, () -> ObjectUtil.receiveObject(new ByteArrayInputStream(otherClass)));

		String file = dir.resolve("map.xml").toString();
		Map<String, String> map = new HashMap<String, String>();
		map.put("ATL", "Atlanta");
		ObjectUtil.sendObject(file, map);
		assertEquals(map, ObjectUtil.receiveObject(file));
		// A file that does not exist reads back as null instead of throwing.
		assertNull(ObjectUtil.receiveObject(dir.resolve("missing.xml").toString()));

		String json = ObjectUtil.serializeObjToJSON(map);
		// Gson writes the one-entry map as a compact object with no spaces.
		assertEquals("{\"ATL\":\"Atlanta\"}", json);
		// The anonymous TypeToken subclass keeps the generic type HashMap<String, String>, so the
		// JSON is read back into that type and equals the original map.
		assertEquals(map, ObjectUtil.deSerializeObjFromJSON(json, new TypeToken<HashMap<String, String>>() { }.getType()));
	}
}
