package engine.core.actions.instant;

/**
 * Calls a method by name when it runs, usually name(Object sender). See CallbackAction.
 */
public class SelectorCallbackAction extends CallbackAction {

	protected SelectorCallbackAction(Object receiver, String selector) {
		super(receiver, selector, null, false);
	}

	public static SelectorCallbackAction action(Object receiver, String selector) {
		return new SelectorCallbackAction(receiver, selector);
	}
}
