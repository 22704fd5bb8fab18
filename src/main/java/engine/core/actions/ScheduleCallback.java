package engine.core.actions;

/**
 * A callback the Scheduler calls with the seconds since its last call.
 */
public interface ScheduleCallback {

	void update(float dt);
}
