/*
 * Adds no behaviour of its own; all handling is inherited from PushReceiver.
 */
package co.fendavio.receivers;

import com.android.mms.transaction.PushReceiver;

public class MmsReceiver extends PushReceiver {
}
