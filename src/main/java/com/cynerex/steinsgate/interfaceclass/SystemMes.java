/*
 * Modal message box drawn over a half-transparent black full-screen layer. initSystemMes stores
 * the text and loads the background texture. draw then lays the text out twice: once to size a
 * centred background, and once to paint each character, applying &c colour codes and &n line
 * breaks. Any touch posts the view's tag to the engine as an event, and cleanup releases the
 * texture.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import app.texture.Texture;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import org.kd.types.Color2;
import org.kd.types.Point;
import org.kd.types.Size;

public class SystemMes extends UIViewDraw {
    private static final int MAX_WIDTH = 500;
    private Texture bgImage;
    public static final Size OFFSET = Size.make(20, 10);

    GameEngine m_pEngine;

    String m_strMes;

    public void initSystemMes(GameEngine pEngine, String mes) {
        setFrame(0, 0, 800, 480);

        m_pEngine = pEngine;
        setColor(new Color2(0, 0, 0));
        // 0x80 out of 255 dims the screen behind the box by about half.
        setOpacity(0x80);
        setTag(9984);

        bgImage = Texture.load("bgSysMes");
        m_strMes = mes;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Frees the texture loaded in initSystemMes.
        Texture.releaseTexture(bgImage);
        GlobalMacro.releaseMemory("");
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        super.draw(canvas);
        setDrawOption(canvas);

        paint_.setTypeface(Typeface.create(m_pEngine.m_fnMesFont.m_strFontPath, Typeface.NORMAL));
        paint_.setTextSize(m_pEngine.m_fnMesFont.m_strFontSize);

        // Measure the message to size the background
        Size drawSize = getStringSize("あ", m_pEngine.m_fnMesFont.m_strFontPath,
                m_pEngine.m_fnMesFont.m_strFontSize);

        String strMes = m_strMes;

        float maxPosX = drawSize.width;
        Point textStart;
        textStart = Point.make(0, 0);

        float posX = 0;
        // The line height h is the measured height of one full-width character, and each further
        // line adds 1.5h.
        float posY = drawSize.height * 1;

        int i;
        // After a code is cut from the string, i is stepped back so that the character now at that
        // index is examined next.
        for (i = 0; i < strMes.length(); ++i) {
            String ss = strMes.substring(i);
            if (ss.startsWith("&c")) {
                strMes = UIViewDraw.stringByReplacingCharactersInRange(strMes, i, 5, "");                        // &cNN
                i--;
            } else if (ss.startsWith("&n")) {
                posX = 0;
                textStart.y = (float) (drawSize.height * 1.5 + textStart.y);
                // Once any break occurs, posY ends as 1.5h per line: the first break gives
                // textStart.y 1.5h and posY 3h, and the second gives posY 4.5h.
                posY = drawSize.height * 1.5f + textStart.y;
                strMes = UIViewDraw.stringByReplacingCharactersInRange(strMes, i, 2, "");
                i--;
            } else {
                // Wrapping is checked before a character's width is added, so a line can run one
                // character past 500.
                if (posX > MAX_WIDTH) {
                    posX = 0;
                    textStart.y = (float) (drawSize.height * 1.5 + textStart.y);
                    posY = drawSize.height * 1.5f + textStart.y;
                }
                String drawStr = ss.substring(0, 1);
                Size drawStrSize = getStringSize(drawStr, m_pEngine.m_fnMesFont.m_strFontPath,
                        m_pEngine.m_fnMesFont.m_strFontSize);
                posX += drawStrSize.width;
                if (posX > maxPosX) {
                    maxPosX = posX;
                }
            }
        }

        // A single line still gets one and a half line heights
        Size size = Size.make(MAX_WIDTH, posY == drawSize.height ? (float) (posY * 1.5) : posY);

        // The box is always 500 wide and centred; with h = 30 and two lines the height is 90, so
        // after padding the background rect runs from 130,185 to 670,295.
        float startX = (800 - size.width) / 2;
        float startY = (480 - size.height) / 2;

        Rect bgRect = new Rect((int)(startX - OFFSET.width), (int)(startY - OFFSET.height), (int)(startX + OFFSET.width + size.width), (int)(startY + OFFSET.height + size.height));
        canvas.drawBitmap(bgImage.getBitmap(), null, bgRect, this.paint_);

        // drawText positions the baseline, so the first line sits one line height below the top of
        // the box.
        Point startPoint = Point.make((800 - size.width) / 2, (480 - size.height) / 2 + drawSize.height);
        float px, py;
        px = 0;
        py = 0;

        // 透明度
        if (m_pEngine.m_bAnimating == true) {
            this.paint_.setColor(Color.argb(getOpacity(), 255, 255, 255));
        } else {
            this.paint_.setColor(Color.WHITE);
        }

        // The second pass restarts from the unmodified message and applies the same wrapping
        // rules, so the drawn text matches the measured box.
        strMes = m_strMes;
        for (i = 0; i < strMes.length(); ++i) {
            // 顏色值 ===================
            String ss = strMes.substring(i);
            if (ss.startsWith("&c")) {
                // The two digits after &c select a row of GlobalMacro.colorTable, and that colour
                // stays in effect until the next code.
                int index = Integer.parseInt(ss.substring(2, 4));
                int color = GlobalMacro.colorTable[index][0];

                // 透明度
                if (m_pEngine.m_bAnimating == true) {
                    this.paint_.setColor(Color.argb(getOpacity(), GlobalMacro.RED(color), GlobalMacro.GREEN(color), GlobalMacro.BLUE(color)));
                } else {
                    this.paint_.setColor(Color.argb(255, GlobalMacro.RED(color), GlobalMacro.GREEN(color), GlobalMacro.BLUE(color)));
                }
                strMes = UIViewDraw.stringByReplacingCharactersInRange(strMes, i, 5, "");    // &cNN
                i--;
            } else if (ss.startsWith("&n")) {
                px = 0;
                py += 1.5f * drawSize.height;
                strMes = UIViewDraw.stringByReplacingCharactersInRange(strMes, i, 2, "");
                i--;
            } else {
                if (px > MAX_WIDTH) {
                    px = 0;
                    py += 1.5f * drawSize.height;
                }
                String drawStr = ss.substring(0, 1);
                Size drawStrSize = getStringSize(drawStr, m_pEngine.m_fnMesFont.m_strFontPath,
                        m_pEngine.m_fnMesFont.m_strFontSize);
                Point posDraw = Point.make(px + startPoint.x, py + startPoint.y);
                canvas.drawText(drawStr, posDraw.x, posDraw.y, this.paint_);
                px += drawStrSize.width;
            }
        }

        canvas.restore();
    }

    @Override
    public boolean kdTouchesBegan(MotionEvent e) {
        // A touch anywhere posts 9984, the tag set in initSystemMes, and consumes the event.
        m_pEngine.eventProcess(getTag());
        return true;
    }
}
