/*
 * Shows the user's chat inbox from the local database and reloads it whenever a chat arrives or a
 * message status changes. loadChats builds a new ChatsAdapter over db.inboxChatItems for the
 * stored "cid" and toggles the empty-state text. The receiver is registered in onResume and
 * unregistered in onPause, so updates are heard only while the fragment is in the foreground.
 */
package com.zalrelor.closeapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.other.ChatItem;
import com.zalrelor.closeapp.other.ChatsAdapter;
import com.zalrelor.closeapp.other.SQLiteHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatsFragment extends Fragment {

    private SQLiteHandler db;
    private String userid;
    private ListView chatsList;
    private TextView no_chatsTxt;

    public ChatsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chats, container, false);

        db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getSession();
        userid = user.get("cid");

        chatsList = (ListView) view.findViewById(R.id.chatsList);
        no_chatsTxt = (TextView) view.findViewById(R.id.no_chatsTxt);

        // Fills the list as soon as the view exists; onResume loads it again before it starts
        // listening.
        loadChats();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadChats();
        // Listens for both "chatarrival" and "update_message_status"; either action triggers the
        // same full reload.
        IntentFilter filter = new IntentFilter("chatarrival");
        filter.addAction("update_message_status");
        getActivity().registerReceiver(chatsChanged, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(chatsChanged);
    }

    //A message arrived or the status of one changed
    private final BroadcastReceiver chatsChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadChats();
        }
    };

    /**
     * Replaces the adapter on each call instead of updating it, so the list always matches the
     * current database rows.
     */
    private void loadChats() {
        ArrayList<ChatItem> list = db.inboxChatItems(userid);
        chatsList.setAdapter(new ChatsAdapter(getActivity(), list));
        // no_chatsTxt is shown only when the query returns zero items.
        no_chatsTxt.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
