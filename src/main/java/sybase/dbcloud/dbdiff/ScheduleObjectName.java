package sybase.dbcloud.dbdiff;

import java.util.HashMap;
import java.util.Map;

/**
 * Cached name of a schedule of an event: event.schedule.
 */
class ScheduleObjectName extends ObjectName
{
	/**
	 * One instance per event.schedule text, so equal texts give the same object.
	 */
	static ScheduleObjectName getInstance(final String event, final String schedule) {
		final String sqlName = buildSQLName(event, schedule);
		ScheduleObjectName result = cache.get(sqlName);
		if (result == null) {
			result = new ScheduleObjectName(event, schedule);
			cache.put(sqlName, result);
		}
		return result;
	}  // end of getInstance(String, String)

	/**
	 * The quotes stay: "e" and "s" give "e"."s", which is also the cache key.
	 */
	static String buildSQLName(final String event, final String schedule) {
		return new StringBuilder().append(event).append('.').append(schedule).toString();
	}

	/**
	 * The quotes go: "e" and "s" give e - s.
	 */
	static String buildDisplayName(final String event, final String schedule) {
		return new StringBuilder().append(Utils.removeDoubleQuotes(event)).append(" - ").append(Utils.removeDoubleQuotes(schedule)).toString();
	}

	private ScheduleObjectName(final String event, final String schedule) {
		super(buildSQLName(event, schedule), buildDisplayName(event, schedule), Utils.removeDoubleQuotes(event), Utils.removeDoubleQuotes(schedule));
		this.eventOname = ObjectName.getInstance(event);
		// Kept as written, quotes included, for the SQL.
		this.scheduleName = schedule;
	}

	final ObjectName eventOname;
	final String scheduleName;

	private static final Map<String, ScheduleObjectName> cache = new HashMap<String, ScheduleObjectName>();
}

// eof
