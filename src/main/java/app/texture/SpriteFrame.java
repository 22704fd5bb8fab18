/*
 * Pairs a texture with the rectangle a sprite occupies in it. The texture field is package-visible
 * so that SpriteSheet.releaseFrames can clear it after giving back the frame's reference.
 */
package app.texture;

import org.kd.types.Point;
import org.kd.types.Rect2;
import org.kd.types.Size;

public class SpriteFrame {

	Texture texture;
	Rect2 frameSize;
	
	protected SpriteFrame(Texture aTexture, Rect2 spriteFrameSize, Point offset) {

		Size frameSize;
		frameSize = spriteFrameSize.size;
		texture = aTexture;
		this.frameSize = spriteFrameSize;
	}

	public static SpriteFrame create(Texture aTexture, Rect2 spriteFrameSize, Point offset) {

		SpriteFrame aSpriteFrame = new SpriteFrame(aTexture, spriteFrameSize, offset);
		return aSpriteFrame;
	}

	public Texture getTexture() {
		return texture;
	}
	
	public Rect2 getFrameCopy() {
		return Rect2.copy(frameSize);
	}
}
