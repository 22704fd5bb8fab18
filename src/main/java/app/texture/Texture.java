/*
 * Wraps an Android bitmap together with its size and a manual reference count shared with
 * TextureCache. setBitmap and each cache hit add a reference. releaseTexture removes one and, once
 * the count falls below 1, drops the texture from the cache and recycles its bitmap.
 */
package app.texture;

import android.graphics.Bitmap;

import org.kd.types.Size;

public class Texture {

	private int refCount;
	private Size textureSize;
	private Bitmap bitmap;

	public static void releaseTexture(Texture bitmapTexture) {
		if (bitmapTexture == null) {
			return;
		} else {
			// The count goes down even when no bitmap is set, but a texture without a bitmap is
			// never removed from the cache here.
			int refCount = --(bitmapTexture.refCount);
			if ((bitmapTexture.bitmap != null) && (refCount < 1)) {
				TextureCache.getInstance().removeTexture(bitmapTexture);
				if (!bitmapTexture.bitmap.isRecycled()) {
					bitmapTexture.bitmap.recycle();
					bitmapTexture.bitmap = null;
				}
				return;
			}
		}
	}

	public void setBitmap(Bitmap bitmap2) {
		Size textureSize = Size.make(bitmap2.getWidth(), bitmap2.getHeight());
		bitmap = bitmap2;
		this.textureSize = Size.make(textureSize.width, textureSize.height);
		// Setting the bitmap counts as the first reference, so a newly loaded texture starts with
		// a count of 1.
		retain();
	}

	public static Texture fromBitmap(Bitmap bitmap) {
		return TextureCache.getInstance().cacheBitmap(bitmap, null);
	}

	public static Texture load(String textureName) {
		return TextureCache.getInstance().loadTexture(textureName);
	}

	/**
	 * Swaps the red and blue channels of each pixel: 0xFF112233 becomes 0xFF332211, while alpha
	 * and green keep their places.
	 */
	public int[] getArgbPixels() {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int pixel[] = new int[width * height];

		bitmap.getPixels(pixel, 0, width, 0, 0, width, height);

		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int index = i * width + j;
				int color = 0;
				color = 0x000000ff & pixel[index]; // Blue
				color <<= 16;
				color |= (((pixel[index] >> 16) & 0xff) << 0); // Red
				color |= (((pixel[index] >> 8) & 0xff) << 8); // Green
				color |= (((pixel[index] >> 24) & 0xff) << 24); // Alpha
				pixel[index] = color;
			}
		}
		return pixel;
	}

	public int[] getRawPixels() {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int pixel[] = new int[width * height];

		bitmap.getPixels(pixel, 0, width, 0, 0, width, height);
		return pixel;
	}

	/**
	 * pixels must hold at least width*height values, and width and height must fit within the
	 * bitmap; the array passed in is filled and returned.
	 */
	public int[] readPixels(int[] pixels, int width, int height) {
		Bitmap bitmap = this.bitmap;
		int[] nPixels = pixels;
		int width2 = width;
		int height2 = height;
		bitmap.getPixels(nPixels, 0, width2, 0, 0, width2, height2);
		return pixels;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Size getSize() {
		return textureSize;
	}

	/** Gives back one reference, like releaseTexture(this). */
	public void releaseReference() {
		releaseTexture(this);
	}
	
	public void retain() {
		++refCount;
	}
}
