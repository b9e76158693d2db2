// Stand-in for the 7moor customer service SDK (com.m7.imkfsdk): the chat is a remote service, so
// this one keeps the chat it was asked to open (access id, user, card) and logs it.
package com.m7.imkfsdk;

import android.content.Context;
import android.util.Log;

import com.moor.imkf.model.entity.CardInfo;

public class KfStartHelper {

    private static final String TAG = "KfStartHelper";

    private CardInfo card;
    private String chat;

    public KfStartHelper(Context context) {
    }

    // The stand-in has no SDK log of its own to silence; the chat it opens is still logged.
    public void closeLog() {
    }

    public void setCard(CardInfo card) {
        this.card = card;
    }

    public void initSdkChat(String accessId, String userName, String userId) {
        chat = "chat opened: access id " + accessId + ", user " + userName + " (" + userId + "), card " + card;
        Log.i(TAG, chat);
    }
}
