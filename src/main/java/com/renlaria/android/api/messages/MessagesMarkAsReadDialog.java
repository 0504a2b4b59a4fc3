/*
 * Marks a conversation as read through messages.markAsRead, sending the given user id as peer_id.
 */
package com.renlaria.android.api.messages;

import com.renlaria.android.api.ResultlessAPIRequest;

public class MessagesMarkAsReadDialog extends ResultlessAPIRequest {
    public MessagesMarkAsReadDialog(int user_id) {
        super("messages.markAsRead");
        param("peer_id", user_id);
    }
}
