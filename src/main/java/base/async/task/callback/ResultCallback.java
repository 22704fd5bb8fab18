package base.async.task.callback;

/**
 * Receives the server's reply to a request made in the background.
 */
public interface ResultCallback
{
	Object onResult(Object result);
}
