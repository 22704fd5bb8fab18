/*
 * Fixes how GlobalMacro's conversion helpers treat each input form that callers pass: ints,
 * booleans, floats, strings and tables. It also covers opacity clamping and fade-time conversion.
 * null maps to 0, false, 0f or null rather than failing. The language getters are checked against
 * the "Lang" string in the activity's "O" shared preferences.
 */
package com.cynerex.steinsgate.gameclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalrinia.steinsgate.SteinsGateMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kd.base.GameRenderer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class GlobalMacroTest
{
	@Test
	public void conversionsTakeEachFormTheCallersPass()
	{
		// ints: script and plist numbers, hex literals (Long), text from saves and pak headers
		assertEquals(5, GlobalMacro.ObjectToInt(5));
		// A Long, as hex literals give, is taken like an int.
		assertEquals(31, GlobalMacro.ObjectToInt(0x1FL));
		assertEquals(650, GlobalMacro.ObjectToInt("650"));
		assertEquals(-3, GlobalMacro.ObjectToInt("-3"));
		// A fraction is truncated toward zero, not rounded: 2.7 gives 2.
		assertEquals(2, GlobalMacro.ObjectToInt(2.7));
		assertEquals(1, GlobalMacro.ObjectToInt(Boolean.TRUE));
		assertEquals(0, GlobalMacro.ObjectToInt(null));
		// Leading zeros are ignored, and "" gives 0 instead of an exception.
		assertEquals(64, GlobalMacro.toInt("0000000064"));
		assertEquals(0, GlobalMacro.toInt(""));

		// booleans: flags "YES"/"NO", "1"/"0" (EV "Check"), Boolean.toString(), numbers
		Object[] yes = { Boolean.TRUE, "YES", "1", "true", 1 };
		// null is false, like the explicit false forms.
		Object[] no = { Boolean.FALSE, "NO", "0", "false", 0, null };
		for (Object o : yes)
			assertTrue(String.valueOf(o), GlobalMacro.ObjectToBoolean(o));
		for (Object o : no)
			assertFalse(String.valueOf(o), GlobalMacro.ObjectToBoolean(o));

		assertEquals(3f, GlobalMacro.ObjectToFloat(3), 0f);
		assertEquals(1.5f, GlobalMacro.ObjectToFloat(1.5f), 0f);
		assertEquals(2.5f, GlobalMacro.ObjectToFloat(2.5), 0f);
		// A decimal string is parsed.
		assertEquals(0.25f, GlobalMacro.ObjectToFloat("0.25"), 0f);
		assertEquals(0f, GlobalMacro.ObjectToFloat(null), 0f);

		// null stays null and does not become the text "null".
		assertNull(GlobalMacro.toStringAny(null));
		assertEquals("12", GlobalMacro.toStringAny(12));
		assertEquals("YES", GlobalMacro.toStringAny("YES"));

		// a Hashtable stays the same object (callers change it in place); a plist HashMap is copied
		Hashtable table = new Hashtable();
		assertSame(table, GlobalMacro.getHashtableFromObject(table));
		HashMap map = new HashMap();
		map.put("Check", "1");
		// The copy holds the same entries as the HashMap.
		assertEquals(map, GlobalMacro.getHashtableFromObject(map));
		assertNull(GlobalMacro.getHashtableFromObject(null));

		// Clamped to 0..255: -20 becomes 0 and 256 becomes 255.
		assertEquals(0, GlobalMacro.checkOpacity(-20));
		assertEquals(128, GlobalMacro.checkOpacity(128));
		assertEquals(255, GlobalMacro.checkOpacity(256));
		// The count is divided by 60: 30 gives 0.5 and 0 gives 0.
		assertEquals(0.5f, GlobalMacro.floatFadeTime(30), 0f);
		assertEquals(0f, GlobalMacro.floatFadeTime(0), 0f);
	}

	@Test
	public void languageFollowsTheLangPreference()
	{
		// The language getters read preferences through this static activity.
		GameRenderer.activity = Robolectric.buildActivity(SteinsGateMain.class).get();
		// Each row is a stored Lang, the expected index and the folder suffix; an empty value
		// means index 0 and no suffix.
		String[][] cases = { { "en", "1", "_en" }, { "ko", "2", "_ko" }, { "", "0", "" } };
		for (String[] c : cases)
		{
			// commit writes synchronously, so the getters on the next lines see the new value.
			GameRenderer.activity.getSharedPreferences("O", Context.MODE_PRIVATE).edit().putString("Lang", c[0]).commit();
			assertEquals(c[0], GlobalMacro.getLang());
			assertEquals(Integer.parseInt(c[1]), GlobalMacro.getLangIndex());
			assertEquals(c[2], GlobalMacro.getLangFolderName());
		}
	}
}
