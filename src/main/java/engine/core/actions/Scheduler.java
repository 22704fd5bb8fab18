package engine.core.actions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Calls timed callbacks once a frame. GameRenderer.drawFrame calls update(dt), which steps the
 * ActionManager, then every scheduled selector (a public method name(float dt) of its target)
 * and every ScheduleCallback whose interval has passed. A callback may schedule or unschedule
 * anything, itself included.
 */
public class Scheduler {

	private static Scheduler instance;

	/** One scheduled selector or callback. */
	private static class Timer {
		final Object target;
		final String selector;
		final ScheduleCallback callback;
		Method method;
		float interval;
		float elapsed;
		boolean paused;
		boolean removed;

		Timer(Object target, String selector, ScheduleCallback callback, float interval, boolean paused) {
			this.target = target;
			this.selector = selector;
			this.callback = callback;
			this.interval = interval;
			this.paused = paused;
		}

		boolean matches(Object target, String selector, ScheduleCallback callback) {
			return this.target == target && this.callback == callback
					&& (selector == null ? this.selector == null : selector.equals(this.selector));
		}
	}

	private final ArrayList<Timer> timers = new ArrayList<Timer>();

	protected Scheduler() {
	}

	public static synchronized Scheduler sharedScheduler() {
		if (instance == null) {
			instance = new Scheduler();
		}
		return instance;
	}

	public static Scheduler getInstance() {
		return sharedScheduler();
	}

	/**
	 * Calls target.selector(float dt) every interval seconds (every frame for 0). Scheduling it
	 * again only changes the interval.
	 */
	public void schedule(String selector, Object target, float interval, boolean paused) {
		scheduleSelector(selector, target, interval, paused);
	}

	public void unschedule(String selector, Object target) {
		unscheduleSelector(selector, target);
	}

	public synchronized void scheduleSelector(String selector, Object target, float interval, boolean paused) {
		add(target, selector, null, interval, paused);
	}

	public synchronized void unscheduleSelector(String selector, Object target) {
		remove(target, selector, null);
	}

	/** Calls callback.update(dt) every interval seconds (every frame for 0). */
	public synchronized void scheduleCallback(ScheduleCallback callback, Object target, float interval, boolean paused) {
		add(target, null, callback, interval, paused);
	}

	public synchronized void unscheduleCallback(ScheduleCallback callback, Object target) {
		remove(target, null, callback);
	}

	/** Calls target.update(float dt) every frame. The priority is not used: timers run in the order scheduled. */
	public synchronized void scheduleUpdateForTarget(Object target, int priority, boolean paused) {
		add(target, "update", null, 0, paused);
	}

	public synchronized void unscheduleUpdateForTarget(Object target) {
		remove(target, "update", null);
	}

	/** Removes every selector and callback of the target. */
	public synchronized void unscheduleAllSelectors(Object target) {
		for (int i = timers.size() - 1; i >= 0; i--) {
			Timer timer = timers.get(i);
			if (timer.target == target) {
				timer.removed = true;
				timers.remove(i);
			}
		}
	}

	public synchronized void pauseTarget(Object target) {
		for (Timer timer : timers) {
			if (timer.target == target) {
				timer.paused = true;
			}
		}
	}

	public synchronized void resumeTarget(Object target) {
		for (Timer timer : timers) {
			if (timer.target == target) {
				timer.paused = false;
			}
		}
	}

	/** Advances everything by dt seconds. */
	public void update(float dt) {
		ActionManager.sharedManager().update(dt);

		ArrayList<Timer> current;
		synchronized (this) {
			current = new ArrayList<Timer>(timers);
		}
		for (Timer timer : current) {
			float elapsed;
			synchronized (this) {
				if (timer.removed || timer.paused) {
					continue;
				}
				timer.elapsed += dt;
				if (timer.elapsed < timer.interval) {
					continue;
				}
				elapsed = timer.elapsed;
				timer.elapsed = 0;
			}
			fire(timer, elapsed);
		}
	}

	private void fire(Timer timer, float dt) {
		if (timer.callback != null) {
			timer.callback.update(dt);
			return;
		}
		try {
			if (timer.method == null) {
				timer.method = timer.target.getClass().getMethod(timer.selector, float.class);
			}
			timer.method.invoke(timer.target, dt);
		} catch (NoSuchMethodException e) {
			// It can never be called: drop it.
			e.printStackTrace();
			synchronized (this) {
				timer.removed = true;
				timers.remove(timer);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	private void add(Object target, String selector, ScheduleCallback callback, float interval, boolean paused) {
		for (Timer timer : timers) {
			if (timer.matches(target, selector, callback)) {
				timer.interval = interval;
				return;
			}
		}
		timers.add(new Timer(target, selector, callback, interval, paused));
	}

	private void remove(Object target, String selector, ScheduleCallback callback) {
		for (int i = 0; i < timers.size(); i++) {
			Timer timer = timers.get(i);
			if (timer.matches(target, selector, callback)) {
				timer.removed = true;
				timers.remove(i);
				return;
			}
		}
	}
}
