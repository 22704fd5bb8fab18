/*
 * Holds a font path and size exactly as given, while the typeface is always the default bold
 * system face, whatever the path.
 */
package com.cynerex.steinsgate.util;

import android.app.Activity;
import android.graphics.Typeface;

public class Font 
{
    public Typeface m_pTypeFace 	= null;     
    public String   m_strFontPath 	= null;
    public int 		m_strFontSize   = 0;

    public Font (Activity activity, String strName, int nSize) 
    {
        m_strFontPath 		= strName;
        m_strFontSize 		= nSize;
        m_pTypeFace = Typeface.DEFAULT_BOLD;
    }    
}
