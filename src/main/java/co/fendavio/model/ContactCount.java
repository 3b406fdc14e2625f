package co.fendavio.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * How many messages the threads of one recipient id hold, and the date of the latest one.
 */
public class ContactCount {

    public String receiverId;
    private int messageCount;
    private long timestamp;

    public ContactCount(String receiverId, int messageCount, long timestamp) {
        this.receiverId = receiverId;
        this.messageCount = messageCount;
        this.timestamp = timestamp;
    }

    public void incrementCountAndTimestamp(int messageCount, long timestamp) {
        this.messageCount += messageCount;
        this.timestamp = Math.max(this.timestamp, timestamp);
    }

    /**
     * Most messages first; on equal counts the more recent first.
     */
    public static List<ContactCount> getContactsSortedByMessageCount(Map<String, ContactCount> counts) {
        List<ContactCount> sorted = new ArrayList<>(counts.values());
        Collections.sort(sorted, new Comparator<ContactCount>() {
            @Override
            public int compare(ContactCount a, ContactCount b) {
                if (a.messageCount != b.messageCount) {
                    return a.messageCount > b.messageCount ? -1 : 1;
                }
                return a.timestamp > b.timestamp ? -1 : (a.timestamp == b.timestamp ? 0 : 1);
            }
        });
        return sorted;
    }
}
