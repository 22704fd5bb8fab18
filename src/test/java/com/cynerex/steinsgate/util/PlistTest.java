/*
 * Writes property-list bodies into temporary files and loads them with Plist.load, checking that
 * each element type becomes the matching Java value and that malformed dictionaries throw
 * XmlParseException.
 */
package com.cynerex.steinsgate.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PlistTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Wraps the body in the XML declaration, the property-list doctype and the plist root, and
	 * returns the path; TemporaryFolder deletes each new file after the test.
	 */
	private String write(String body) throws Exception
	{
		File f = tmp.newFile();
		FileWriter w = new FileWriter(f);
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
				+ "<plist version=\"1.0\">\n" + body + "\n</plist>\n");
		w.close();
		return f.getPath();
	}

	@Test
	public void loadsEachValueType() throws Exception
	{
		HashMap map = (HashMap) Plist.load(write("<dict>\n"
				+ "  <key>int</key><integer>-12</integer>\n"
				+ "  <key>real</key><real>2.5</real>\n"
				+ "  <key>str</key><string>a &amp; b</string>\n"
				+ "  <key>empty</key><string></string>\n"
				+ "  <key>yes</key><true/>\n"
				+ "  <key>no</key><false/>\n"
				+ "  <key>date</key><date>2001-01-01T00:00:00Z</date>\n"
				+ "  <key>data</key><data>\n  AQID\n  </data>\n"
				+ "  <key>list</key><array><integer>1</integer><dict><key>Check</key><string>0</string></dict><array/></array>\n"
				+ "  <key>sub</key><dict/>\n"
				+ "</dict>"));
		assertEquals(10, map.size());
		assertEquals(Integer.valueOf(-12), map.get("int"));
		assertEquals(Double.valueOf(2.5), map.get("real"));
		assertEquals("a & b", map.get("str"));
		assertEquals("", map.get("empty"));
		assertEquals(Boolean.TRUE, map.get("yes"));
		assertEquals(Boolean.FALSE, map.get("no"));
		// The trailing Z makes the date UTC, so it must equal this exact epoch-millisecond value
		// whatever the machine's time zone.
		assertEquals(new Date(978307200000L), map.get("date"));
		// The newlines and indentation around the data text are ignored when it is Base64-decoded.
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) map.get("data"));
		ArrayList list = (ArrayList) map.get("list");
		assertEquals(3, list.size());
		assertEquals(1, list.get(0));
		assertEquals("0", ((HashMap) list.get(1)).get("Check"));
		// Empty <array/> and <dict/> load as empty collections, not null.
		assertEquals(new ArrayList(), list.get(2));
		assertEquals(new HashMap(), map.get("sub"));

		assertEquals(Arrays.asList("x"), Plist.load(write("<array><string>x</string></array>")));
		// A value with no key before it and integer text that is not a number must both throw
		// XmlParseException; any other exception escapes and fails the test, and fail(bad) names
		// an input that loaded.
		for (String bad : new String[] { "<dict><string>no key</string></dict>", "<dict><key>k</key><integer>z</integer></dict>" })
		{
			try
			{
				Plist.load(write(bad));
				fail(bad);
			}
			catch (XmlParseException e)
			{
			}
		}
	}
}
