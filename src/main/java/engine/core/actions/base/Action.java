package engine.core.actions.base;

import app.texture.KDNode;

/**
 * The root of every action. ActionManager starts an action on its node, steps it each frame
 * and removes it once isDone() is true.
 */
public abstract class Action {

	/** The node the action runs on, set by start. */
	protected KDNode target;

	/** Duration in seconds; 0 for instant actions. */
	protected float duration;

	private int tag = KDNode.kKDNodeTagInvalid;

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}

	public float getDuration() {
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	/** Called before the first step. Running the same action again calls start again. */
	public void start(KDNode target) {
		this.target = target;
	}

	/** Called once the action is done. */
	public void stop() {
	}

	public abstract boolean isDone();

	/** Advances the action by dt seconds. */
	public abstract void step(float dt);

	/** Sets the state at t, from 0 (start) to 1 (end). */
	public void update(float t) {
	}
}
