/*
 * Stand-in for the Facebook SDK's GameRequestDialog: the user sends the request to its recipients, or else to
 * the suggested ones; the result is the new request's id and who it went to.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public GameRequestDialog(Activity activity) {
        super(activity, 0xface + 2);
    }

    @Override
    Result result(Intent data) {
        GameRequestContent content = (GameRequestContent) data.getSerializableExtra("content");
        List<String> recipients = content.getRecipients() != null ? content.getRecipients() : content.getSuggestions();
        return new Result(newId(), recipients != null ? recipients : new ArrayList<String>());
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
