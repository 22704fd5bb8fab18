package engine.core.actions.interval;

import app.texture.KDNode;
import app.texture.SpriteFrame;
import app.texture.SpriteSheet;

import java.util.ArrayList;

import org.kd.layers.AnimatedImageView;

/**
 * Shows the frames of a sprite sheet one after another on an AnimatedImageView, spread evenly
 * over the duration. With restoreOriginalFrame the view gets its frame from before the start
 * back when the action stops.
 */
public class AnimateAction extends ActionInterval {

	private final SpriteSheet frames;
	private final boolean restoreOriginalFrame;
	private SpriteFrame originalFrame;

	protected AnimateAction(float d, SpriteSheet frames, boolean restoreOriginalFrame) {
		super(d);
		this.frames = frames;
		this.restoreOriginalFrame = restoreOriginalFrame;
	}

	public static AnimateAction create(float d, SpriteSheet frames, boolean restoreOriginalFrame) {
		return new AnimateAction(d, frames, restoreOriginalFrame);
	}

	@Override
	public void start(KDNode target) {
		super.start(target);
		originalFrame = restoreOriginalFrame ? ((AnimatedImageView) target).displayedFrame() : null;
	}

	@Override
	public void stop() {
		if (originalFrame != null) {
			((AnimatedImageView) target).setDisplayFrame(originalFrame);
			originalFrame = null;
		}
		super.stop();
	}

	@Override
	public void update(float t) {
		ArrayList list = frames.getFrames();
		int count = list.size();
		if (count == 0) {
			return;
		}
		int index = Math.min((int) (t * count), count - 1);
		SpriteFrame frame = (SpriteFrame) list.get(index);
		AnimatedImageView view = (AnimatedImageView) target;
		if (!view.isFrameDisplayed(frame)) {
			view.setDisplayFrame(frame);
		}
	}
}
