package com.cynerex.steinsgate.gameclass;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import java.io.InputStream;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone, from the title's Start in the scenes of PhoneScenario: opening and
 * closing it, the mailbox, replies, attachments, the address book and calls, the dial pad, the
 * settings, and incoming mail and calls.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    /** The colour at the middle of a placeholder picture the app ships. */
    static int asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name + ".sdt")) {
            Bitmap b = BitmapFactory.decodeStream(in);
            return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        }
    }

    /** The colour of the screen at (x, y) of the phone's display. */
    static int display(PhoneScenario p, int x, int y) {
        int[] at = p.displayAt(x, y);
        p.d.screen();
        return p.d.pixel(at[0], at[1]);
    }

    @Test
    public void thePhoneOpensFromTheScriptAndFromItsTriggerAndCloses() throws Exception {
        PhoneScenario p = PhoneScenario.start("OPEN").shows("The phone lay on the table.");
        // flag 2612 set: no phone button, and turning the device to portrait opens nothing
        assertEquals("false", p.phone().get("trigger"));
        p.d.tilt(0, -9.8f, 0);
        p.d.tilt(-9.8f, 0, 0);
        assertEquals("false", p.phone().get("shown"));
        // flag 2600 from the script: the phone at the right of the scene, on its home screen
        p.s.next();
        p.shows("The screen lit up.").until(m -> m.get("v3302").equals("0") && m.get("shown").equals("true"));
        p.d.waitSeconds(0.5);
        assertEquals(PhoneScenario.WALL01, display(p, 100, 40));
        p.d.shot("15-1-script");
        p.s.next();
        p.shows("It went dark again.").until("shown", "false");
        // 2612 cleared: the phone button opens the phone in the player's hands and closes it
        p.s.next();
        p.shows("Pick it up when you like.");
        assertEquals("true", p.phone().get("trigger"));
        p.home();
        p.until(m -> m.get("manual").equals("true") && m.get("flags").equals("2600 2610"));
        assertEquals(PhoneScenario.WALL01, display(p, 100, 40));
        p.d.shot("15-1-trigger");
        p.close();
        assertEquals("", p.phone().get("flags"));
        // the tilt sensor (the sensor option is on): to portrait opens, back to landscape closes
        p.d.tilt(0, -9.8f, 0);
        p.until(m -> m.get("manual").equals("true") && m.get("flags").equals("2600 2610"));
        p.d.tilt(-9.8f, 0, 0);
        p.until(m -> m.get("shown").equals("false") && m.get("flags").isEmpty());
        assertEquals("Pick it up when you like.", p.d.inApp(Scenario.State.class).get("text"));
        assertTrue(p.d.errors().isEmpty());
    }

    @Test
    public void theMailboxListsNewestFirstWithUnreadMarksAndReadingMarksRead() throws Exception {
        PhoneScenario p = PhoneScenario.start("MAIL").shows("Mail had come in."); // Check_UnRead_Mail: unread
        int unread = asset("mail_icon"), read = asset("mail_icon1"), mark = asset("mark_mail");
        assertEquals("3,0,4", p.inbox().get("inbox")); // 7/28 10:15, 7/28 9:30, 7/27 22:00
        assertEquals(unread, display(p, 8, 50)); // each row's icon
        assertEquals(unread, display(p, 8, 70));
        assertEquals(read, display(p, 8, 90));
        assertEquals(mark, display(p, 152, 10)); // the status bar's unread mark
        p.d.shot("15-2-inbox");
        // the newest opens and is read; one unread is left, so the mark stays
        p.tap(10001);
        Map<String, String> m = p.until("mode", "5");
        assertEquals("3 [0] 5", m.get("v3307") + " " + m.get("unread") + " " + m.get("mailflags").split(" ")[3]);
        assertEquals(mark, display(p, 152, 10));
        p.d.shot("15-2-mail");
        p.tap(12308); // back to the list: the first row is read now
        p.until("mode", "3");
        assertEquals(read, display(p, 8, 50));
        p.tap(10002);
        p.until(s -> s.get("mode").equals("5") && s.get("unread").equals("[]"));
        assertNotEquals(mark, display(p, 152, 10));
        p.close();
        p.s.next();
        p.shows("Every mail was read."); // Check_UnRead_Mail after reading: none left
        assertTrue(p.d.errors().isEmpty());
    }

    @Test
    public void aMailThatCanBeAnsweredOffersTheReplyAndSendingSetsTheScriptsFlags() throws Exception {
        PhoneScenario p = PhoneScenario.start("REPLY").shows("Kai wrote about lunch.");
        p.inbox();
        p.tap(10001);
        p.until("mode", "5");
        p.d.shot("15-3-mail");
        p.tapHighlight(0); // "yes": its reply is mail 1
        assertEquals("1", p.until("mode", "19").get("v3317"));
        p.tap(12310); // Reply: the answer to send
        p.until("mode", "22");
        p.d.shot("15-3-answer");
        p.tapDisplay(100, 150); // send
        p.until("mode", "9");
        Map<String, String> m = p.until("mode", "24");
        // mail 0 answered (0x10, no longer 0x08), the answer in the outbox (received bit), 2615
        String[] flags = m.get("mailflags").split(" ");
        assertEquals(0x10, Integer.parseInt(flags[0]) & 0x18);
        assertEquals(1, Integer.parseInt(flags[1]) & 1);
        assertTrue(m.get("flags").contains("2615"));
        p.d.shot("15-3-sent");
        p.close();
        p.s.next();
        p.shows("The answer was yes."); // flagOnJump_MailReplySend 0, flagOnJump_MailRecive 1
        assertTrue(p.d.errors().isEmpty());
    }

    @Test
    public void attachmentsOpenAnImageATextAndAMovieAndTheScriptsTextScrolls() throws Exception {
        PhoneScenario p = PhoneScenario.start("ATTACH").shows("Three mails came with attachments.");
        assertEquals("5,3,4", p.inbox().get("inbox"));
        for (int row = 1; row <= 3; row++) {
            p.tap(10000 + row);
            p.until("mode", "5");
            p.tapDisplay(80, 150); // the mail: its attachment
            p.until("mode", "19");
            p.tap(12298);
            assertEquals("false", p.until("phase", "502").get("shown")); // the phone gives way
            p.d.waitSeconds(0.5);
            p.d.screen();
            if (row == 1) { // the movie plays (and loops) until a tap
                assertEquals("atmov01.mp4 true", p.until(s -> s.get("movie").endsWith("true")).get("movie"));
                p.d.waitSeconds(2.5);
                assertEquals("atmov01.mp4 true", p.phone().get("movie"));
            } else if (row == 2) {
                assertEquals(PhoneScenario.PHOTO, p.d.pixel(300, 100));
                p.d.shot("15-4-image");
                p.d.tap(400, 200); // its second image, an event CG, lies on the attachment view itself
                p.until("cg", "true");
            } else {
                assertEquals(0xffffffff, p.d.pixel(500, 300)); // the text ATCH_01 on white
                assertEquals("NOTICE\nThe office opens at nine.\nBring the blue form.\n", p.phone().get("text"));
                p.d.shot("15-4-text");
            }
            p.d.tap(400, 200);
            assertEquals("none", p.until(s -> s.get("phase").equals("8") && s.get("shown").equals("true")).get("movie"));
            assertEquals("false", p.phone().get("cg"));
            p.tap(12308);
            p.tap(12308);
            p.until("mode", "3");
        }
        p.close();
        // the script's text attachment atch_09: each tap scrolls; at its end the script goes on
        p.d.tap(400, 200);
        p.until(m -> m.get("phase").equals("503") && m.get("attach").equals("255 0.0"));
        assertTrue(p.phone().get("text").startsWith("Rule 1: keep the hall tidy.\nRule 2:"));
        p.d.shot("15-4-atch09");
        float offset = 0;
        for (int n = 0; !p.d.inApp(Scenario.State.class).get("text").equals("The notice ended there."); n++) {
            assertTrue(n < 8);
            p.d.tap(400, 200);
            p.d.waitSeconds(1);
            float now = Float.parseFloat(p.phone().get("attach").split(" ")[1]);
            assertTrue(now >= offset);
            offset = now;
        }
        assertTrue(offset > 200); // the whole text scrolled by first
        p.shows("The notice ended there.");
        assertEquals("0", p.phone().get("attach").split(" ")[0]);
        assertTrue(p.d.errors().isEmpty());
    }

    @Test
    public void skippingPastAnAttachmentTextReleasesItsTip() throws Exception {
        PhoneScenario p = PhoneScenario.start("TIPS").shows("A long notice was pinned up.");
        assertEquals("0 null", p.phone().get("tip"));
        p.d.drag(500, 250, 200, 250); // skip (flag 3100 set)
        p.shows("The hall was quiet.");
        assertEquals("1 Hall Rules", p.phone().get("tip")); // text 1023 releases tip 66
        assertTrue(p.d.errors().isEmpty());
    }

    @Test
    public void theAddressBookIsSortedByReadingAndOnlyTheActiveAddressCanBeCalled() throws Exception {
        PhoneScenario p = PhoneScenario.start("CALL").shows("Kai asked for a call.");
        p.home();
        p.tapDisplay(100, 150);
        p.tap(12295); // address book
        assertEquals("Aunt Hana,Kai,Taxi Stand,North Office", p.until("mode", "6").get("addresses"));
        p.d.shot("15-5-book");
        p.tap(10001); // Aunt Hana: not made active, so there is nothing to do with her
        p.d.waitSeconds(0.5);
        assertEquals("6 1", p.phone().get("mode") + " " + p.phone().get("v3322"));
        p.tap(10002); // Kai (ID 3): PhoneCallActive 3
        assertEquals("3", p.until("mode", "39").get("v3322"));
        p.tap(12299); // Telephone Call: the phone leaves the player's hands, the script goes on
        Map<String, String> m = p.until("mode", "10");
        assertTrue(m.get("flags").contains("2609") && !m.get("flags").contains("2610"));
        assertEquals("3 STARTED ring_p1", m.get("v3311") + " " + m.get("se1"));
        p.shows("It was ringing.");
        p.d.shot("15-5-calling");
        assertTrue(p.d.errors().isEmpty());
    }

    @Test
    public void theDialPadTakesTheNumberAndTheScriptGoesOn() throws Exception {
        PhoneScenario p = PhoneScenario.start("DIAL").shows("A number had to be dialled.");
        p.d.tap(400, 200);
        p.until("phase", "22");
        p.d.shot("15-6-pad");
        // the pad's keys: 80x48 from (273, 124); "1", "2", then "0" and "#" on the fourth row
        int[][] keys = {{313, 148}, {393, 148}, {393, 292}, {473, 292}};
        String[] typed = {"1", "12", "120"};
        for (int k = 0; k < 3; k++) {
            p.d.tap(keys[k][0], keys[k][1]);
            assertEquals(typed[k], p.phone().get("v2250"));
        }
        assertEquals("23", p.phone().get("mode")); // the phone shows the number as it is typed
        p.d.tap(keys[3][0], keys[3][1]);
        Map<String, String> m = p.phone();
        assertEquals("120# 1", m.get("v2250") + " " + m.get("v3333"));
        assertTrue(m.get("flags").contains("2609"));
        p.shows("The line was open.");
        assertTrue(p.d.errors().isEmpty());
    }

    @Test
    public void wallpaperRingTonesAndVibrationHoldAfterSaveAndLoad() throws Exception {
        PhoneScenario p = PhoneScenario.start("SETTINGS").shows("Time to set up the phone.");
        p.home();
        p.tapDisplay(100, 150);
        p.tap(12297); // settings
        p.tap(12301); // wallpaper: the second, then Setting
        p.tap(10002);
        p.tap(12318);
        assertEquals("wall02", p.until("mode", "106").get("v993"));
        p.tap(12308);
        p.tap(12308);
        p.tap(12302); // ring tone for calls
        p.tap(10002);
        p.tap(12320);
        assertEquals("ring_p2", p.until("mode", "108").get("v994"));
        p.tap(12308);
        p.tap(12308);
        p.tap(12303); // ring tone for mail
        p.tap(10002);
        p.tap(12322);
        assertEquals("ring_m2", p.until("mode", "110").get("v996"));
        p.close();
        // the call vibration list, which the script puts in the player's hands
        p.s.next();
        p.shows("Pick a vibration for calls.").until(m -> m.get("mode").equals("17") && m.get("manual").equals("true"));
        p.tap(10003); // type 2: the test vibrates, back ends it
        p.tap(12323);
        p.until(m -> m.get("mode").equals("111") && m.get("vibrating").equals("true"));
        p.until("vibrator", "true");
        p.tap(12308);
        p.until(m -> m.get("mode").equals("17") && m.get("vibrating").equals("false"));
        p.tap(10003);
        p.tap(12324);
        assertEquals("2", p.until("mode", "112").get("v995"));
        p.close();
        // a quick save from the game menu, then the app ends and starts again
        p.s.next();
        p.shows("Settings done.");
        p.d.key(KeyEvent.KEYCODE_MENU);
        p.d.waitSeconds(1);
        p.d.tap(127, 68); // Quick Save
        p.d.waitSeconds(1);
        p.d.tap(721, 456); // close the menu
        p.s.relaunch();
        p.shows("Settings done.");
        // the call rings with the chosen tone and vibrates
        p.s.next();
        p.shows("The phone rang.");
        Map<String, String> m = p.until(s -> s.get("se2").equals("STARTED ring_p2") && s.get("vibrating").equals("true"));
        assertEquals("[$W(995)]", m.get("v505"));
        // the quick save loaded from the game menu: the settings are the chosen ones, the ringing gone
        p.d.key(KeyEvent.KEYCODE_MENU);
        p.d.waitSeconds(1);
        p.d.tap(127, 114); // Quick Load
        p.d.waitSeconds(1.5);
        p.tapPath("2816/0");
        p.tapPath("3328/3330");
        p.shows("Settings done.");
        m = p.phone();
        assertEquals("wall02 ring_p2 2 ring_m2", m.get("v993") + " " + m.get("v994") + " " + m.get("v995") + " " + m.get("v996"));
        assertEquals("none false", m.get("se2") + " " + m.get("vibrating"));
        p.home();
        p.d.waitSeconds(0.5);
        assertEquals(PhoneScenario.WALL02, display(p, 100, 40));
        p.d.shot("15-7-wallpaper");
        assertTrue(p.d.errors().isEmpty());
    }

    @Test
    public void incomingMailAndCallsRingVibrateAndShowOnThePhoneAndTheDateStrip() throws Exception {
        PhoneScenario p = PhoneScenario.start("INCOMING").shows("A quiet evening.");
        int idle = asset("bgPhoneSD1"), news = asset("bgPhoneSD2");
        // the date strip (flag 2616): 7/28 on its idle background
        assertEquals("true", p.phone().get("date"));
        p.d.screen();
        assertEquals(idle, p.d.pixel(205, 120));
        p.d.shot("15-8-date");
        // a mail comes in: the strip tells of it (for 2 s), the mail ring loops, the phone vibrates
        p.s.next();
        p.until(s -> s.get("flags").contains("2617"));
        p.d.screen();
        assertEquals(news, p.d.pixel(205, 120));
        p.d.shot("15-8-mail");
        p.shows("The phone buzzed.").until(s -> s.get("se2").equals("STARTED ring_m1") && s.get("vibrating").equals("true"));
        p.until("vibrator", "true");
        p.until(s -> !s.get("flags").contains("2617"));
        // the phone's home screen shows the new mail; a tap goes to the mailbox and ends the ringing
        p.home();
        p.d.shot("15-8-mail-phone");
        p.tapDisplay(100, 150);
        Map<String, String> m = p.until("mode", "3");
        assertEquals("none false", m.get("se2") + " " + m.get("vibrating"));
        assertFalse(m.get("flags").contains("2604"));
        p.close();
        // a call comes in: the call ring, the vibration, the caller on the strip
        p.s.next();
        p.shows("The phone rang.").until(s -> s.get("se2").equals("STARTED ring_p1") && s.get("vibrating").equals("true"));
        p.d.screen();
        assertEquals(news, p.d.pixel(205, 120));
        p.d.shot("15-8-call");
        // answered on the phone: the vibration ends and the script goes on
        p.home();
        p.tapDisplay(100, 150);
        p.shows("Kai was on the line.");
        m = p.phone();
        assertEquals("false", m.get("vibrating"));
        assertFalse(m.get("flags").contains("2605"));
        p.s.next();
        p.shows("The call ended.");
        assertEquals("false", p.phone().get("date")); // 2616 cleared: the strip goes
        assertTrue(p.d.errors().isEmpty());
    }
}
