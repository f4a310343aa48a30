/*
 * Shows the activity_conversationlist layout with no extra logic; FragmentActivity gives any
 * fragments that layout declares a fragment manager.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valritia.productions.gardenworld.maas.R;

/**
 * 自定义会话列表
 */
public class ConversationListActviity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversationlist);
    }
}
