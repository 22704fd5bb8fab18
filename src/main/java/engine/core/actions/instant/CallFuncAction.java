package engine.core.actions.instant;

/**
 * Calls a method by name when it runs: name(Object sender) or name(). See CallbackAction.
 */
public class CallFuncAction extends CallbackAction {

	protected CallFuncAction(Object receiver, String selector) {
		super(receiver, selector, null, false);
	}

	public static CallFuncAction action(Object receiver, String selector) {
		return new CallFuncAction(receiver, selector);
	}
}
