/*
 * Once the conversation for a share has loaded, opens the fragment host showing
 * ConversationDetailFragment for that thread. It carries the activity's shared items along and
 * then finishes the share activity.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import co.fendavio.api.ConversationLoadTask;
import co.fendavio.model.Conversation;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.activity.ShareMessageActivity;
import co.fendavio.ui.fragment.ConversationDetailFragment;

public class ShareMessageLoadListener implements ConversationLoadTask.IConversationLoadListener {
  final ShareMessageActivity activity;

  public ShareMessageLoadListener(ShareMessageActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onLoad(Conversation conversation) {
    String title = conversation.getFullNamesTitle();
    Bundle args = ConversationDetailFragment.getExtras(conversation.getThreadId(), activity.sharedItems);
    Intent intent = FragmentHostActivity.getIntent(activity, title, ConversationDetailFragment.class, args);
    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing host instance in the task.
    // The finish call then takes the share screen off the back stack.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(intent);
    activity.finish();
  }

  @Override
  public void onError() {

  }
}
