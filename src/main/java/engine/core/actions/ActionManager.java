package engine.core.actions;

import app.texture.KDNode;
import engine.core.actions.base.Action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Runs the actions of every node. Scheduler.update steps it each frame; a finished action is
 * stopped and removed. Actions may add or remove actions while they run.
 */
public class ActionManager {

	private static ActionManager instance;

	/** The actions of one node and whether they are paused. */
	private static class Element {
		final ArrayList<Action> actions = new ArrayList<Action>();
		boolean paused;
	}

	private final LinkedHashMap<KDNode, Element> targets = new LinkedHashMap<KDNode, Element>();

	protected ActionManager() {
	}

	public static synchronized ActionManager sharedManager() {
		if (instance == null) {
			instance = new ActionManager();
		}
		return instance;
	}

	public static ActionManager getInstance() {
		return sharedManager();
	}

	/** Drops the shared instance; the next sharedManager() makes a new one. */
	public static synchronized void release() {
		instance = null;
	}

	/** Removes every action of every node. */
	public synchronized void shutdown() {
		for (Element element : targets.values()) {
			element.actions.clear();
		}
		targets.clear();
	}

	/**
	 * Starts the action on the node. paused counts only for a node that has no actions yet;
	 * otherwise the node keeps its paused state.
	 */
	public void addAction(Action action, KDNode target, boolean paused) {
		synchronized (this) {
			Element element = targets.get(target);
			if (element == null) {
				element = new Element();
				element.paused = paused;
				targets.put(target, element);
			}
			element.actions.add(action);
		}
		action.start(target);
	}

	public synchronized void removeAction(Action action) {
		for (Element element : targets.values()) {
			if (element.actions.remove(action)) {
				return;
			}
		}
	}

	/** Removes the first action of the node with that tag. */
	public synchronized void removeActionByTag(int tag, KDNode target) {
		Element element = targets.get(target);
		if (element != null) {
			for (int i = 0; i < element.actions.size(); i++) {
				if (element.actions.get(i).getTag() == tag) {
					element.actions.remove(i);
					return;
				}
			}
		}
	}

	public synchronized void removeAllActionsFromTarget(KDNode target) {
		Element element = targets.remove(target);
		if (element != null) {
			element.actions.clear();
		}
	}

	/** Returns the first action of the node with that tag, or null. */
	public synchronized Action getActionByTag(int tag, KDNode target) {
		Element element = targets.get(target);
		if (element != null) {
			for (Action action : element.actions) {
				if (action.getTag() == tag) {
					return action;
				}
			}
		}
		return null;
	}

	public synchronized int numberOfRunningActionsInTarget(KDNode target) {
		Element element = targets.get(target);
		return element == null ? 0 : element.actions.size();
	}

	public synchronized void pauseTarget(KDNode target) {
		Element element = targets.get(target);
		if (element != null) {
			element.paused = true;
		}
	}

	public synchronized void resumeTarget(KDNode target) {
		Element element = targets.get(target);
		if (element != null) {
			element.paused = false;
		}
	}

	/** Steps every action of every node that is not paused. */
	public void update(float dt) {
		ArrayList<Object[]> running = new ArrayList<Object[]>();
		synchronized (this) {
			for (Element element : targets.values()) {
				if (!element.paused) {
					for (Action action : element.actions) {
						running.add(new Object[] { element, action });
					}
				}
			}
		}
		for (Object[] entry : running) {
			Element element = (Element) entry[0];
			Action action = (Action) entry[1];
			// An action removed or paused by one that ran before it this frame is skipped.
			synchronized (this) {
				if (element.paused || !element.actions.contains(action)) {
					continue;
				}
			}
			action.step(dt);
			if (action.isDone()) {
				boolean removed;
				synchronized (this) {
					removed = element.actions.remove(action);
				}
				if (removed) {
					action.stop();
				}
			}
		}
		synchronized (this) {
			Iterator<Element> it = targets.values().iterator();
			while (it.hasNext()) {
				if (it.next().actions.isEmpty()) {
					it.remove();
				}
			}
		}
	}
}
