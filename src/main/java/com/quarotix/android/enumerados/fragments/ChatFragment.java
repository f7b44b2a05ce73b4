/*
 * Shows a conversation with another player, together with a counter of typed characters and a send
 * button, and hands outgoing text to the hosting activity through ChatInterface. showMessages
 * installs a ChatAdapter for the whole message list, shows the date and time of the last message,
 * and scrolls to it. setChatWith sets the header name. Both write to views found in onCreateView,
 * so they need that method to have run first. Sending reads and clears the input, then forwards
 * the trimmed text only when it is not blank.
 */
package com.quarotix.android.enumerados.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.adapters.ChatAdapter;
import com.quarotix.android.enumerados.entity.Message;
import com.quarotix.android.enumerados.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ChatFragment extends Fragment implements View.OnClickListener {

    private ChatInterface listener;
    private View thisView = null;
    private TextView tvChatWith = null,
            tvLastMsgDate = null,
            tvLastMsgHour = null,
            tvRemainingChars = null;
    /**
     * Updates the counter on every edit with the current length out of 160; for example, typing
     * "hello" shows 5/160. The watcher only displays the count and does not itself limit input.
     */
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            tvRemainingChars.setText(s.length() + "/160");
        }

        public void afterTextChanged(Editable s) {}

    };
    private EditText etMessageSend = null;
    private ListView listMessages = null;
    private TextView btnSend = null;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chat, container,
                false);

        thisView = view.findViewById(android.R.id.content);
        tvChatWith = (TextView) view.findViewById(R.id.tv_chat_with);
        tvLastMsgDate = (TextView) view.findViewById(R.id.tv_last_message_date);
        tvLastMsgHour = (TextView) view.findViewById(R.id.tv_last_message_hour);
        tvRemainingChars = (TextView) view.findViewById(R.id.tv_remaining_chars);
        etMessageSend = (EditText) view.findViewById(R.id.et_send_message);
        listMessages = (ListView) view.findViewById(R.id.list_message_holder);
        btnSend = (TextView) view.findViewById(R.id.btn_send_message);

        tvChatWith.setTypeface(Utils.getTypeface());
        tvLastMsgDate.setTypeface(Utils.getTypeface());
        tvLastMsgHour.setTypeface(Utils.getTypeface());
        tvRemainingChars.setTypeface(Utils.getTypeface());
        btnSend.setTypeface(Utils.getTypeface());

        etMessageSend.addTextChangedListener(mTextEditorWatcher);
        btnSend.setOnClickListener(this);
        // The cast requires the host activity to implement ChatInterface.
        listener = (ChatInterface) getActivity();
        return view;
    }

    /**
     * Treats the last element as the newest message, so the list is expected in oldest-first order
     * and must be non-empty for get(size-1) to succeed.
     */
    public void showMessages(ArrayList<Message> messagesFullList, int senderId) {
        ChatAdapter adapterChat = new ChatAdapter(getActivity(), messagesFullList, senderId);
        listMessages.setAdapter(adapterChat);
        Message msg = messagesFullList.get(messagesFullList.size()-1);
        SimpleDateFormat dateOutputFormatter = new
                SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat timeOutputFormatter = new
                SimpleDateFormat("HH:mm");

        // created_at must match day/month/year, 24-hour hour:minute and a Joda zone id, or
        // parseDateTime throws. toDate gives an instant, so both output formats show it in the
        // device's default zone.
        DateTimeFormatter df = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm ZZZ");
        Date date = df.withOffsetParsed().parseDateTime(msg.getCreated_at()).toDate();

        tvLastMsgDate.setText(dateOutputFormatter.format(date));
        tvLastMsgHour.setText(timeOutputFormatter.format(date));
        scrollMyListViewToBottom();
    }

    /**
     * Posting defers the selection until the list has laid out the new adapter's rows, so getCount
     * includes them and selecting the last index brings that row into view.
     */
    private void scrollMyListViewToBottom() {
        listMessages.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                listMessages.setSelection(listMessages.getCount() - 1);
            }
        });
    }

    public void setChatWith(String chatWith){
        tvChatWith.setText(chatWith);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_send_message:
                // The field is cleared before the blank check, so pressing send with only spaces
                // still empties it. Trim removes leading and trailing whitespace, and an empty
                // result sends nothing.
                String message = etMessageSend.getText().toString();
                etMessageSend.getText().clear();
                message = message.trim();
                if(!(message == null || message.length() == 0)){
                    listener.sendMessage(message);
                }
                break;
        }
    }

    public interface ChatInterface{
        void sendMessage(String message);
    }
}
