package co.fendavio.debugger;

/**
 * Data model that represents a single debug log.
 */
public class DebugItem {

	private long date;
	private int priority;
	private String tag;
	private String log;
	private String extra;

	// Keeps track of what the user is currently wanting to see for this debug item, i.e. date, tag, etc.
	private int visState = VIS_LOG;
	public static final int VIS_LOG = 0;
	public static final int VIS_LOG_TAG_DATE = 1;
	public static final int VIS_ALL = 2;


	// Setters and Getters
	public void setDate(long date) {
		this.date = date;
	}
	public long getDate() {
		return date;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public int getPriority() {
		return priority;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getTag() {
		return tag;
	}
	public void setLog(String log) {
		this.log = log;
	}
	public String getLog() {
		return log;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public String getExtra() {
		return extra;
	}
	public void upVisState() {
		visState++;
		if (visState >= 3) {
			visState = 0;
		}
	}

	public int getVisState() {
		return visState;
	}
}
