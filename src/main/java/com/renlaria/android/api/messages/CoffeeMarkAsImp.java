/*
 * Sends one message id and an important flag to messages.markAsImportant, with no result data
 * expected.
 */
package com.renlaria.android.api.messages;

import com.renlaria.android.api.ResultlessAPIRequest;

public class CoffeeMarkAsImp extends ResultlessAPIRequest {
    public CoffeeMarkAsImp(int messageId, int important) {
        super("messages.markAsImportant");
        param("message_ids", messageId)
                .param("important", important);

    }
}
