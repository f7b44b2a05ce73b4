/*
 * Supplies the rows of a chat list from a list of messages, picking a row layout by comparing each
 * message's sender and receiver ids with the current user id. getView picks the branch.
 * getViewSender or getViewReceiver then inflates the matching layout, fills its text view with the
 * message body passed through AndroidEmoji.ensure, and makes the row inert. The list given to the
 * constructor is stored as is, so later changes to it show when the list is redrawn.
 */
package com.quarotix.android.enumerados.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.Message;
import com.quarotix.android.enumerados.utils.AndroidEmoji;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {

	private Context context = null;
	private Activity activity = null;
	private ArrayList<Message> messagesFullList = null;
	/**
	 * Compared against each message's sender and receiver ids; holds -1 until the constructor sets
	 * it.
	 */
	private int currentUserId = -1;
	
	public ChatAdapter(Context context, ArrayList<Message> messageFullList, int currentUserId) {
		this.context = context;
		this.messagesFullList = messageFullList;
		this.currentUserId = currentUserId;
	}
	
	@Override
	public int getCount() {
		return messagesFullList.size();
	}

	@Override
	public Object getItem(int position) {
		return messagesFullList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message currentMsg = messagesFullList.get(position);
		// The sender check runs first, so a message whose sender and receiver are both the current
		// user is drawn as an own message. A message matching neither id returns null instead of a
		// row.
		if (currentMsg.getSender_id() == currentUserId) {
			return getViewSender(currentMsg);
		} else if (currentMsg.getReceiver_id() == currentUserId) {
			return getViewReceiver(currentMsg);
		}
		
		return null;
	}

	private View getViewSender(Message currentMsg) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not reused here; each call inflates a new row with no parent.
		View rowView = inflater.inflate(R.layout.item_owner_message_row, null);
		TextView tvSender = (TextView) rowView.findViewById(R.id.tv_sender);
		tvSender.setText(AndroidEmoji.ensure(currentMsg.getBody(), tvSender.getContext()));
		
		// Disabling the row and clearing its click listener keeps chat bubbles from reacting to
		// taps.
		rowView.setEnabled(false);
		rowView.setOnClickListener(null);
		return rowView;
	}
	
	private View getViewReceiver(Message currentMsg) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.item_joined_message_row, null);
		TextView tvReceiver = (TextView) rowView.findViewById(R.id.tv_receiver);
		tvReceiver.setText(AndroidEmoji.ensure(currentMsg.getBody(), tvReceiver.getContext()));

		rowView.setEnabled(false);
		rowView.setOnClickListener(null);
		return rowView;
	}
}
