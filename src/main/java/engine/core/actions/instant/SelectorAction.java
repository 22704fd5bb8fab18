package engine.core.actions.instant;

/**
 * Calls a method by name when it runs, usually name(). See CallbackAction.
 */
public class SelectorAction extends CallbackAction {

	protected SelectorAction(Object receiver, String selector) {
		super(receiver, selector, null, false);
	}

	public static SelectorAction action(Object receiver, String selector) {
		return new SelectorAction(receiver, selector);
	}
}
