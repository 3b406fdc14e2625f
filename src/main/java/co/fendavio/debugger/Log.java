package co.fendavio.debugger;

import android.content.Context;
import android.text.TextUtils;

import co.fendavio.app.OstApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Log {

	public static final int VERBOSE = android.util.Log.VERBOSE;
	public static final int DEBUG = android.util.Log.DEBUG;
	public static final int INFO = android.util.Log.INFO;
	public static final int WARN = android.util.Log.WARN;
	public static final int ERROR = android.util.Log.ERROR;
	public static final int ASSERT = android.util.Log.ASSERT;

	/** Lock for the debug items and the debug file */
	private static final Object lock = new Object();

	/** Debug items */
	private static ArrayList<DebugItem> debugItems;

	/** Name of the debug file, kept in the app's private files */
	private static final String filePath = "OSTdebugFile.xml";

	/** Static flag to turn on/off logging */
	private static boolean ENABLED = false;

	public  static void setEnabled(boolean enabled) {
		ENABLED = enabled;
	}

	/**
	 * Returns debug items from the last two days with the given PRIORITY (any priority if 0), and given a list of
	 * tags will compile a list of debug items with tags that correspond (all tags if the list is empty).
	 * @param PRIORITY Priority to include in item list, or 0 for all
	 * @param TAGS Possible tags to include in item list
	 * @return List of DebugItems with the given priority and possible tags, or null if the file could not be read
	 */
	public static ArrayList<DebugItem> getDebugItems(int PRIORITY, ArrayList<String> TAGS) {

		// Only read debug items from the last 2 days (in milliseconds)
		long timeSpan = 60 * 1000 * 60 * 24 * 2;
		Date date = new Date();
		long dateTime = date.getTime();
		Long minDate = dateTime - timeSpan;
		try {
			readDebugItems(minDate, PRIORITY, TAGS);
			return debugItems;
		} catch (Exception e) {
			android.util.Log.e("LOG","Could not read debug file",e);
		}
		return null;
	}


	private static void readDebugItems(Long minDate, int PRIORITY, ArrayList<String> TAGS) throws IOException, XmlPullParserException {
		synchronized (lock) {
			debugItems = new ArrayList<>();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(OstApplication.getContext().openFileInput(filePath), null);
			int eventType = xpp.getEventType();
			String lastText = "";
			DebugItem item = new DebugItem();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = xpp.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if (tagName.equalsIgnoreCase("item")) {
							item = new DebugItem();
						}
						break;
					case XmlPullParser.TEXT:
						lastText = unescapeXml(xpp.getText());
						break;
					case XmlPullParser.END_TAG:
						if (tagName.equalsIgnoreCase("date")) {
							item.setDate(Long.parseLong(lastText));
						} else if (tagName.equalsIgnoreCase("priority")) {
							item.setPriority(Integer.parseInt(lastText));
						} else if (tagName.equalsIgnoreCase("tag")) {
							item.setTag(lastText.trim());
						} else if (tagName.equalsIgnoreCase("log")) {
							item.setLog(lastText);
						} else if (tagName.equalsIgnoreCase("extra")) {
							if (!TextUtils.isEmpty(lastText)) {
								item.setExtra(lastText);
							}
						} else if (tagName.equalsIgnoreCase("item")) {
							// Make sure the item falls in the date range, priority, and has a tag in the tag list
							if (item.getDate() > minDate) {

								// Make sure the debugItem's priority is right
								if (PRIORITY == 0 || item.getPriority() == PRIORITY) {

									// If there are no tags to show then show all
									if (TAGS.size() == 0) {
										debugItems.add(item);
									} else {
										// See if the debugItems's tag is in the requested tag list
										if (TAGS.contains(item.getTag().trim())) {
											debugItems.add(item);
										}

									}
								}
							}
						}
						break;
					default:
						break;
				}

				eventType = xpp.next();
			}
		}
	}

	public static void setDebug(boolean DEBUG) {
	}

	public static boolean isLoggable(String tag, int level) {
		return true;
	}

	public static void e(String tag, String msg) {
		if (ENABLED) {
			android.util.Log.e(tag, msg);
			writeEntry(tag, msg, null, ERROR);
		}
	}

	public static void e(String tag, String msg, Throwable error) {
		if (ENABLED) {
			android.util.Log.e(tag, msg, error);
			writeEntry(tag, msg, error.toString(), ERROR);
		}
	}

	public static void v(String tag, String msg) {
		if (ENABLED) {
			android.util.Log.v(tag, msg);
			writeEntry(tag, msg, null, VERBOSE);
		}
	}

	public static void v(String tag, String msg, Throwable error) {
		if (ENABLED) {
			android.util.Log.v(tag, msg, error);
			writeEntry(tag, msg, error.toString(), VERBOSE);
		}
	}

	public static void d(String tag, String msg) {
		if (ENABLED) {
			android.util.Log.d(tag, msg);
			writeEntry(tag, msg, null, DEBUG);
		}
	}

	public static void d(String tag, String msg, Throwable error) {
		if (ENABLED) {
			android.util.Log.d(tag, msg, error);
			writeEntry(tag, msg, error.toString(), DEBUG);
		}
	}

	public static void i(String tag, String msg) {
		if (ENABLED) {
			android.util.Log.i(tag, msg);
			writeEntry(tag, msg, null, INFO);
		}
	}

	public static void i(String tag, String msg, Throwable error) {
		if (ENABLED) {
			android.util.Log.i(tag, msg, error);
			writeEntry(tag, msg, error.toString(), INFO);
		}
	}

	public static void w(String tag, String msg) {
		if (ENABLED) {
			android.util.Log.w(tag, msg);
			writeEntry(tag, msg, null, WARN);
		}
	}

	public static void w(String tag, String msg, Throwable error) {
		if (ENABLED) {
			android.util.Log.w(tag, msg, error);
			writeEntry(tag, msg, error.toString(), WARN);
		}
	}

	private static String escapeXml(String xml) {
		if(xml!=null) {
			xml = xml.replaceAll("&", "&amp;");
			xml = xml.replaceAll("\"", "&quot;");
			xml = xml.replaceAll("'", "&apos;");
			xml = xml.replaceAll("<", "&lt;");
			xml = xml.replaceAll(">", "&gt;");
		}
		return xml;
	}
	private static String unescapeXml(String xml) {
		if(xml!=null) {
			xml = xml.replaceAll("&quot;", "\"");
			xml = xml.replaceAll("&apos;", "'");
			xml = xml.replaceAll("&lt;", "<");
			xml = xml.replaceAll("&gt;", ">");
			xml = xml.replaceAll("&amp;", "&");
		}
		return xml;
	}

	private static void writeEntry(String tag, String msg, String extra, int level) {
		synchronized (lock) {
			tag = tag.trim().replaceAll("\\s+", "_");
			tag = escapeXml(tag);
			msg = escapeXml(msg);
			extra = escapeXml(extra);
			if (extra == null) {
				extra = "";
			}

			String itemXml = "<item><date>" + new Date().getTime() + "</date>" +
					"<priority>" + level + "</priority>" +
					"<tag>" + tag + "</tag>" +
					"<log>" + msg + "</log>";

			if (!TextUtils.isEmpty(extra)) {
				itemXml = itemXml + "<extra>" + extra + "</extra>";
			}

			itemXml = itemXml + "</item>";

			appendToFile(itemXml);

		}
	}

	private static void appendToFile(String text) {
		synchronized (lock) {
			try {
				// Initialize the stream writer
				FileOutputStream fileOut = OstApplication.getContext().openFileOutput(filePath, Context.MODE_APPEND);
				OutputStreamWriter outStream = new OutputStreamWriter(fileOut);

				// Log the text to a file
				outStream.append(text);
				outStream.close();

			} catch (IOException e) {
				android.util.Log.e("Exception", "File write failed: " + e.toString());
			}
		}
	}

	public static void setPath(String applicationExternalCacheDir) {
	}
}
