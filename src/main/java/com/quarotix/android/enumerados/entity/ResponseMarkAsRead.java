/*
 * Pairs a result code with a message array, which it hands out as a list.
 */
package com.quarotix.android.enumerados.entity;

import java.util.ArrayList;

public class ResponseMarkAsRead {
	
	private int result;
	private Message[] messages;
	
	public ResponseMarkAsRead(int result, Message[] msgArray){
		
		this.setResult(result);
		
		this.messages = msgArray;
		
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * Builds a new ArrayList on each call by copying the array's references in order, so adding
	 * items to the returned list or removing them leaves the stored array unchanged.
	 */
	public ArrayList<Message> getMessages() {
		ArrayList<Message> messagesArray = new ArrayList<Message>();
		
		for (int i=0; i<this.messages.length; i++){
			
			messagesArray.add( this.messages[i]);
			
		}
		
		
		return messagesArray;
	}

	public void setMessages(Message[] messages) {
		this.messages = messages;
	}

}
