package com.brirotro.zalnolia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.NotificationHelper;

/**
 * Memo reminders: the alarm that ContentMemoCreatFather sets (extras id, title, text) goes off
 * here and shows its notification; MemoListFragment cancels it when the memo is deleted.
 */
public class MemoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        if (title == null) {
            return;
        }
        NotificationHelper.getInstance(context).showWarning(intent.getIntExtra("id", 108), title, intent.getStringExtra("text"));
    }
}
