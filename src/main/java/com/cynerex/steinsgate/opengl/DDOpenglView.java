/*
 * A GLSurfaceView that keeps the renderer given to setRenderer so getRenderer can return it later;
 * until then getRenderer returns null.
 */
package com.cynerex.steinsgate.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class DDOpenglView extends GLSurfaceView
{
    public DDOpenglView(Context context)
    {
        super(context);        
    }        
    public GLSurfaceView.Renderer getRenderer()
    {
    	return m_renderer;
    }
    public void setRenderer(GLSurfaceView.Renderer renderer)
    {
    	super.setRenderer(renderer);
    	m_renderer = renderer;
    }
    private GLSurfaceView.Renderer m_renderer;
}
