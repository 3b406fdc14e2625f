/*
 * On each data change, waits 300 ms and then runs ScrollToLatestTask through a Handler bound to
 * the current thread's looper.
 */
package unnamed;

import android.database.DataSetObserver;
import android.os.Handler;

public final class ConversationDataObserver
        extends DataSetObserver
{
    public void onChanged()
    {
        super.onChanged();
        new Handler().postDelayed(new ScrollToLatestTask(this), 300L);
    }
}
