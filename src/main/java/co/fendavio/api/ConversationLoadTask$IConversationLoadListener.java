/*
 * Callback for ConversationLoadTask: onLoad receives the loaded conversation, and onError means
 * none was produced.
 */
package co.fendavio.api;

import co.fendavio.model.Conversation;

public interface ConversationLoadTask$IConversationLoadListener {

        public void onLoad(Conversation conversation);

        public void onError();

    }
