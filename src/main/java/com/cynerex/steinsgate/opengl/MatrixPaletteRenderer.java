/*
 * Two threads use this renderer: the GL thread calls onSurfaceCreated, onSurfaceChanged and
 * onDrawFrame, and another thread may call setEffectBitmap. They share m_bitmap and
 * m_bitmapChanged under this object's lock. The texture name is made once per surface, and
 * onDrawFrame uploads the bitmap only when the flag is set, then draws the quad every frame.
 */
package com.cynerex.steinsgate.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the captured screen of the 3D effect as one textured quad that fills the view.
 * setEffectBitmap hands it a newer capture; the texture is updated on the next frame.
 */
public class MatrixPaletteRenderer implements GLSurfaceView.Renderer
{
	// Power-of-two size the capture is scaled to before it is uploaded.
	private static final int TEXTURE_WIDTH = 1024;
	/**
	 * The capture is stretched to 1024x512 whatever its aspect, and the quad stretches it back to
	 * the viewport.
	 */
	private static final int TEXTURE_HEIGHT = 512;

	private Bitmap m_bitmap;
	/**
	 * Set only for a non-null bitmap and cleared by every onDrawFrame, so each change is uploaded
	 * at most once.
	 */
	private boolean m_bitmapChanged;
	/**
	 * Texture name from onSurfaceCreated; it is 0 before the first surface exists.
	 */
	private int m_textureId;

	private final FloatBuffer m_vertices;
	private final FloatBuffer m_texCoords;

	public MatrixPaletteRenderer(Context context, Bitmap bitmap)
	{
		m_bitmap = bitmap;
		m_bitmapChanged = bitmap != null;
		// Corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right) at z 0.
		m_vertices = floatBuffer(new float[] { -1f, -1f, 0f, 1f, -1f, 0f, -1f, 1f, 0f, 1f, 1f, 0f });
		// t is 1 at the bottom vertices because GLUtils loads the bitmap's top row at t 0; this
		// keeps the image upright.
		m_texCoords = floatBuffer(new float[] { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f });
	}

	public synchronized void setEffectBitmap(Bitmap bitmap)
	{
		m_bitmap = bitmap;
		// Passing null clears the flag, so the texture keeps showing the last upload.
		m_bitmapChanged = bitmap != null;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		m_textureId = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_textureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glClearColor(0f, 0f, 0f, 1f);
		synchronized (this)
		{
			// A new surface has a new context, so the capture is uploaded again.
			m_bitmapChanged = m_bitmap != null;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Same -1..1 range as the quad, so the quad fills the viewport at any aspect.
		gl.glOrthof(-1f, 1f, -1f, 1f, -1f, 1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_textureId);
		synchronized (this)
		{
			// A recycled bitmap is skipped, and the flag is still cleared below, so there is no
			// retry until the next setEffectBitmap or a new surface.
			if (m_bitmapChanged && m_bitmap != null && !m_bitmap.isRecycled())
			{
				Bitmap scaled = Bitmap.createScaledBitmap(m_bitmap, TEXTURE_WIDTH, TEXTURE_HEIGHT, true);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, scaled, 0);
				// createScaledBitmap can hand back the source itself when the size already
				// matches, so only a separate copy is recycled.
				if (scaled != m_bitmap)
					scaled.recycle();
			}
			m_bitmapChanged = false;
		}
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, m_vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, m_texCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	private static FloatBuffer floatBuffer(float[] values)
	{
		// A direct buffer in native byte order is used because GL reads it outside the Java heap;
		// 4 bytes per float, and the position is rewound so GL reads from the start.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
