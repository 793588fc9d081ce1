/*
 * Carries one chat message in public, non-final fields that ChatAdapter reads directly.
 */
package com.zalrelor.closeapp.other;

public class ChatMessage {
    public String receiver,sender, body,date,time, message_id, senderName, attachments, mgs_type, mgs_status ;
    public boolean isMine;

    /**
     * date and time are left null here, and senderName copies the sender; ChatAdapter splits time,
     * so it must be assigned before the message is displayed.
     */
    public ChatMessage(String Sender, String Receiver, String MesssageString,String attachments, String mgs_type, String mgs_status, String ID, boolean MINE) {
        this.body = MesssageString;
        this.isMine = MINE;
        this.sender = Sender;
        this.message_id = ID;
        this.receiver = Receiver;
        this.senderName = this.sender;
        this.attachments = attachments;
        this.mgs_type = mgs_type;
        this.mgs_status = mgs_status;

    }
}
