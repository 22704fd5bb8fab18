package engine.core.actions.instant;

import engine.core.actions.base.Action;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An instant action that calls a public method by name on an object. With data the method is
 * looked up as name(Object sender, Object data); then, and without data, as name(Object sender);
 * last as name(). The sender is the node the action runs on.
 */
public class CallbackAction extends Action {

	protected final Object receiver;
	protected final String selector;
	protected final Object data;
	protected final boolean hasData;

	protected CallbackAction(Object receiver, String selector, Object data, boolean hasData) {
		this.receiver = receiver;
		this.selector = selector;
		this.data = data;
		this.hasData = hasData;
	}

	public static CallbackAction action(Object receiver, String selector) {
		return new CallbackAction(receiver, selector, null, false);
	}

	public static CallbackAction action(Object receiver, String selector, Object data) {
		return new CallbackAction(receiver, selector, data, true);
	}

	@Override
	public boolean isDone() {
		return true;
	}

	@Override
	public void step(float dt) {
		update(1.0f);
	}

	@Override
	public void update(float t) {
		Class cls = receiver.getClass();
		try {
			Method m;
			if (hasData && (m = findMethod(cls, Object.class, Object.class)) != null) {
				m.invoke(receiver, target, data);
			} else if ((m = findMethod(cls, Object.class)) != null) {
				m.invoke(receiver, target);
			} else {
				cls.getMethod(selector).invoke(receiver);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	private Method findMethod(Class cls, Class... parameterTypes) {
		try {
			return cls.getMethod(selector, parameterTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
}
