/*
 * load opens the file, skips to the root element, which must be plist, and reads one value from
 * it. readValue builds that value by recursion: dict and array call nextStartTag until it meets
 * their end tag, reading each child in turn. Every value leaves the parser on its own end tag,
 * which is what lets the next sibling be found. Pull-parser errors are wrapped in
 * XmlParseException, and the stream is closed on every path.
 */
package com.cynerex.steinsgate.util;

import android.util.Base64;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads an XML property list: dict gives HashMap, array ArrayList, integer Integer (Long when
 * too large), real Double, string String, true/false Boolean, date Date and data byte[].
 */
public class Plist
{
	public static Object load(String path) throws XmlParseException, IOException
	{
		InputStream in = new FileInputStream(path);
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser take it from the XML declaration.
			parser.setInput(in, null);
			// Skip to <plist>, then read its one value.
			int type = parser.next();
			while (type != XmlPullParser.START_TAG)
			{
				if (type == XmlPullParser.END_DOCUMENT)
					throw new XmlParseException("No plist element in " + path);
				type = parser.next();
			}
			if (!parser.getName().equals("plist"))
				throw new XmlParseException("Root element is <" + parser.getName() + ">, not <plist>");
			// An empty plist element returns null; anything after the first value is never read.
			if (nextStartTag(parser) == null)
				return null;
			return readValue(parser);
		}
		catch (XmlPullParserException e)
		{
			throw new XmlParseException(e.getMessage(), e);
		}
		finally
		{
			in.close();
		}
	}

	/** Moves to the next start tag and returns its name; null when an end tag comes first. */
	private static String nextStartTag(XmlPullParser parser) throws XmlPullParserException, IOException, XmlParseException
	{
		while (true)
		{
			// Text and whitespace between tags are skipped.
			int type = parser.next();
			if (type == XmlPullParser.START_TAG)
				return parser.getName();
			if (type == XmlPullParser.END_TAG)
				return null;
			if (type == XmlPullParser.END_DOCUMENT)
				throw new XmlParseException("Unexpected end of document");
		}
	}

	/** Reads the value whose start tag is current; ends on its end tag. */
	private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException, XmlParseException
	{
		String tag = parser.getName();
		if (tag.equals("dict"))
		{
			HashMap map = new HashMap();
			String keyTag;
			while ((keyTag = nextStartTag(parser)) != null)
			{
				if (!keyTag.equals("key"))
					throw new XmlParseException("Expected <key> in <dict>, found <" + keyTag + ">");
				// nextText leaves the parser on the key's end tag, so the following nextStartTag
				// lands on the value.
				String key = parser.nextText();
				if (nextStartTag(parser) == null)
					throw new XmlParseException("No value for key " + key);
				// A duplicate key replaces the earlier value.
				map.put(key, readValue(parser));
			}
			return map;
		}
		if (tag.equals("array"))
		{
			ArrayList list = new ArrayList();
			while (nextStartTag(parser) != null)
			{
				list.add(readValue(parser));
			}
			return list;
		}
		if (tag.equals("true") || tag.equals("false"))
		{
			// Moves past the empty element to its end tag, as the callers require.
			parser.nextText();
			return Boolean.valueOf(tag.equals("true"));
		}
		String text = parser.nextText();
		try
		{
			if (tag.equals("string"))
				return text;
			if (tag.equals("integer"))
			{
				long value = Long.parseLong(text.trim());
				// For example, 3000000000 is above 2147483647 and comes back as a Long.
				if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
					return Integer.valueOf((int) value);
				return Long.valueOf(value);
			}
			if (tag.equals("real"))
				return Double.valueOf(text.trim());
			if (tag.equals("date"))
			{
				// Only the form with a trailing Z and no fraction is accepted, and it is read as
				// UTC.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				return format.parse(text.trim());
			}
			if (tag.equals("data"))
				return Base64.decode(text, Base64.DEFAULT);
		}
		catch (NumberFormatException e)
		{
			throw new XmlParseException("Bad <" + tag + "> value: " + text, e);
		}
		catch (ParseException e)
		{
			throw new XmlParseException("Bad <date> value: " + text, e);
		}
		catch (IllegalArgumentException e)
		{
			// NumberFormatException is a subclass and is caught first, so only Base64 decoding
			// errors reach this branch.
			throw new XmlParseException("Bad <data> value", e);
		}
		// An unknown tag's text has already been consumed when this is thrown.
		throw new XmlParseException("Unknown plist element <" + tag + ">");
	}
}
