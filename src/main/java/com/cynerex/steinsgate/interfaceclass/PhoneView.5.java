package com.cynerex.steinsgate.interfaceclass;

import engine.core.actions.interval.AlphaToAction;
import app.texture.Texture;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.PhoneButton;
import com.cynerex.steinsgate.otherclass.UIViewDraw;
import java.util.Hashtable;
import java.util.Vector;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.TextLayer;
import org.kd.layers.ViewState;
import org.kd.types.Rect2;

public class PhoneView extends UIViewDraw implements PhoneButton.PhoneButtonDelegate, PhoneMailView.PhoneMailViewDelegate
{
    public PhoneButton cancelButton;

    public AnimatedImageView displayView;
    public AnimatedImageView m_vwAnimation;

    public int mode;
    public Vector stateStack;

    public GameEngine m_pEngine;

    public Vector sendMailBox;
    public Vector receiveMailBox;
    public Vector addressBook;
    public Vector ringTable;
    public Vector wallpaperTable;

    public float musicClockStartTime;
    public TextLayer musicClock;


    public int getAddressID(Hashtable<String, Object> address)
    {
        return (GlobalMacro.ObjectToInt(address.get("ID")));
    }

    public String getAddressName(Hashtable<String, Object> address)
    {
        return (GlobalMacro.toStringAny(address.get("Name")));
    }

    public String getAddressPhoneNumber(Hashtable<String, Object> address)
    {
        return (GlobalMacro.toStringAny(address.get("PhoneNumber")));
    }

    public Object initWithEngine(GameEngine engine, Rect2 rect2)
    {
        // The frame must be set first because m_vwAnimation is sized from it.
        setFrame(rect2);

        m_vwAnimation = new AnimatedImageView();
        m_vwAnimation.setFrame(0, 0, getFrame().size.width, getFrame().size.height);
        addSubview(m_vwAnimation);

        displayView = new AnimatedImageView();
        displayView.setFrame(Rect2.make((float) 32f, 67f, 200f, 250f));
        addSubview(displayView);

        displayView.setVisible(false);

        cancelButton = new PhoneButton();
        cancelButton.initWithFrame(Rect2.make((float) 32f, 88f, 50f, 25f));
        Texture t = Texture.load("cancel");
        cancelButton.setImage(t, ViewState.Normal);
        addSubview(cancelButton);
        cancelButton.setTag(12308);
        cancelButton.delegate = this;
        cancelButton.setVisible(true);

        stateStack = new Vector();

        sendMailBox = new Vector();
        receiveMailBox = new Vector();
        addressBook = new Vector();
        ringTable = new Vector();
        wallpaperTable = new Vector();

        m_pEngine = engine;

        setInteractionEnable(true);

        return this;
    }

    @Override
    public void mailAttach(PhoneMailView phoneMailView)
    {
        // Forwards to the same handler as a phone button with tag 12307, with no sender.
        phoneButton(null, 12307);
    }

    @Override
    public void mailView(PhoneMailView phoneMailView, int tag)
    {
        // Mail taps are ignored unless engine flag 2610 is set, and always ignored in mode 9.
        if (!m_pEngine.FLAG(2610))
        {
            return;
        }

        if (mode == 9)
        {
            return;
        }

        if (mode == 5)
        {
            int mailID;
            Hashtable<String, Object> mailData;

            mailID = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3307, 0, 0));
            mailData = m_pEngine.m_database.getMail(mailID);

            // Replies are taken only when bit 8 of this mail's flags is set, bit 0x10 is clear and
            // a real row was tapped (tag not -1). mailID from variable 3307 must be a valid index
            // into mailFlag.
            if ((GlobalMacro.intToBoolean(m_pEngine.m_database.mailFlag[mailID] & 8))
                && (!(GlobalMacro.intToBoolean(m_pEngine.m_database.mailFlag[mailID]
                    & 0x10)) && tag != -1))
            {

                int reply;

                reply = PhoneMailView.MailData.getMailReply(mailData, tag);
                m_pEngine.SET_VAR_INT_VALUE(3317, 0, 0, reply);

                phoneSetMailViewInfo2();

                setMode(19);

            }
            else
            {

                // Without a reply, 999 is stored in variable 3317, and mode 19 is entered only if
                // the attachment value differs from that same 999.
                m_pEngine.SET_VAR_INT_VALUE(3317, 0, 0, 999);

                if (PhoneMailView.MailData.getMailAttach(mailData) != 999)
                {
                    setMode(19);
                }
            }
        }
        else if (mode == 22)
        {
            if ((m_pEngine.getFlag(449)) && (m_pEngine.getFlag(451)))
            {
                // both flags set: leave the phone and continue the script
                m_pEngine.setFlag(2610, false);
                m_pEngine.setFlag(2615, true);
                m_pEngine.runScript();
            }
            else
            {
                setModeWithOutSaveState(9);
            }

            // The achievement is submitted in both branches.
            m_pEngine.submitAchievement(25);
        }
    }

    public void musicTimerProc(float elap)
    {
        float startTime;
        startTime = this.musicClockStartTime;
        // The clock accumulates the frame deltas passed in, so it depends on musicClockStartTime
        // being reset before timing starts.
        this.musicClockStartTime = startTime + elap;

        int elapsedTime;
        int seconds;
        int hours;
        int minutes;

        // get elapsed time.
        elapsedTime = (int) (this.musicClockStartTime);
        hours = elapsedTime / 3600;

        minutes = (elapsedTime % 3600) / 60;
        seconds = elapsedTime % 60;
        // update clock text
        musicClock.text = (String.format("%02d:%02d:%02d", hours, minutes, seconds));
    }

    public int numberOfRowsInSection()
    {
        Vector returnArray;
        int returnValue;

        switch (this.mode)
        {
        case 2:
            returnArray = sendMailBox;
            break;
        case 3:
            returnArray = receiveMailBox;
            break;
        case 6:
            returnArray = addressBook;
            break;
        case 14:
            returnArray = wallpaperTable;
            break;
        case 15:
        case 16:
            returnArray = ringTable;
            break;
        // Modes 17 and 18 always show a fixed 4 rows with no backing list. Mode 1 and unlisted
        // modes show none.
        case 17:
        case 18:
            returnArray = null;
            returnValue = 4;

            return (returnValue);

        case 1:
        default:
            returnValue = 0;

            return (returnValue);
        }

        // Each listed mode maps to its list, and that list's size is the row count.
        returnValue = returnArray.size();

        return (returnValue);
    }

    public void open()
    {
        cancelButton.setIsTouchEnabled(true);
        if (m_pEngine.FLAG(1600))
        {
            m_pEngine.SET_FLAG(1600, false);
        }

        displayView.setVisible(false);
        cancelButton.setVisible(false);

        PhoneInit();

        // Each open starts with an empty state history.
        stateStack = new Vector();

        int v;

        // opening animation type
        v = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0));

        switch (v)
        {
        case 0:

            m_vwAnimation.stopAnimating();
            m_vwAnimation.removeAnimationImage();
            m_vwAnimation.setOpacity(255);

            displayView.setFrame(Rect2.make((float) 32f, 67f, 200f, 250f));
            cancelButton.setFrame(Rect2.make((float) 32f, 88f, 50f, 25f));

            // Type 0 plays frames phone01 to phone04 once over 0.2 s.
            for (int i = 1; i <= 4; i++)
            {
                m_vwAnimation.addAnimationImages(String.format("phone%02d", i),
                        "icons");
            }
            m_vwAnimation.setImage(Texture.load("phone00"));
            m_vwAnimation.setAnimationRepeatCount(1);
            m_vwAnimation.setAnimationDuration(0.2f);
            m_vwAnimation.startAnimating();
            break;

        case 1:
        case 2:
        case 3:
        case 4:
            displayView.setFrame(Rect2.make((float) 33f, 67f, 200f, 250f));
            cancelButton.setFrame(Rect2.make((float) 33f, 86f, 50f, 25f));

            // Types 1 to 4 load phone10 to phone40 and fade in over 0.2 s, using frames shifted 1
            // px right from type 0. Script running is disabled here only. Any other type leaves
            // frames and animation untouched.
            Texture img = Texture.load(String.format("phone%d", v * 10));
            m_vwAnimation.initWithImage(img);
            m_vwAnimation.setOpacity(0);
            AlphaToAction act1 = AlphaToAction.action(0.2f, 255);
            m_vwAnimation.runAction(act1);
            m_pEngine.m_bScriptRunDisable = true;
            break;

        default:
            break;
        }
        m_pEngine.SET_VAR_STRING_VALUE(2250, 0, 0, "");

        // Matches the 0.2 s opening animation so the display is drawn after it finishes.
        schedule("performSelector", 0.2f);
    }

    public void performSelector(float dt)
    {
        // Unscheduled first so the callback fires only once.
        unschedule("performSelector");
        drawDisplay(GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3302, 0, 0)));

    }

    public void performSelector1(float dt)
    {
        unschedule("performSelector1");
        phoneCloseDelay();

    }

    public void performSelector2(float dt)
    {
        unschedule("performSelector2");
        drawDisplay(24);

    }
}
