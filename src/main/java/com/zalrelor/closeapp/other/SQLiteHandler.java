/*
 * Keeps a local SQLite store with two tables: one for the signed-in user's session and one for
 * chat messages between user ids. The session methods insert, read, update and delete rows in the
 * user table with no WHERE clause, so updates and deletes touch every row, while getSession reads
 * only the first row returned. The chat methods insert messages, change their status codes, list
 * one conversation or an inbox of one row per conversation, and count unread messages, where
 * status 2 counts as unread and updateAllMessageRead writes "3". Most methods open the database,
 * run one statement and close it again; chat_alerts, unread_chats and getConversationID close only
 * their cursor.
 */
package com.zalrelor.closeapp.other;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class SQLiteHandler extends SQLiteOpenHelper{

    private static final String TAG = SQLiteHandler.class.getSimpleName();

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time the database is
     * opened.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "db";

    private static final String TABLE_USER = "user";
    private static final String TABLE_CHATS = "chats";

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_PIC = "pic";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_CID = "cid";
    private static final String KEY_UID = "uid";
    private static final String KEY_CHATTER = "chatter";
    private static final String KEY_SESSION = "session";

    /**
     * Same column name as KEY_ID, but here it is the chats table's auto-increment key, so ordering
     * by it gives insertion order in the inbox and conversation-ID queries.
     */
    private static final String KEY_CHATID = "id";

    private static final String KEY_FROMID = "fromid";
    private static final String KEY_FROMNAME = "fromname";
    private static final String KEY_FROMIMAGE = "fromimage";

    private static final String KEY_TOID = "toid";
    private static final String KEY_TONAME = "toname";
    private static final String KEY_TOIMAGE = "toimage";

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_ATTACHMENTS = "attachments";
    private static final String KEY_MESSAGE_TYPE = "mgs_type";
    /**
     * Declared as TEXT, yet the unread queries compare it to the number 2, and
     * updateAllMessageRead writes the string "3".
     */
    private static final String KEY_MESSAGE_STATUS = "mgs_status";

    /**
     * When an insert leaves these columns out, SQLite fills date with CURRENT_DATE and time with
     * CURRENT_TIMESTAMP (both UTC); addChat relies on this, while addChatFromSender supplies both
     * values.
     */
    private static final String KEY_DATE = "date";
    private static final String KEY_TIME = "time";
    private static final String KEY_CONVERSATION_ID = "conversation_id";
    private static final String KEY_MESSAGE_ID = "mgs_id";

    private Random random;

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getSession reads these columns by position (id at 0, then name at 1 through session at
        // 7), so reordering them or inserting a column breaks that mapping.
        String CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_USER + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_NAME + " TEXT,"
                + KEY_PIC + " TEXT,"
                + KEY_PHONE + " TEXT,"
                + KEY_CID + " TEXT ,"
                + KEY_UID + " TEXT,"
                + KEY_CHATTER + " TEXT,"
                + KEY_SESSION + " TEXT"
                +")";
        db.execSQL(CREATE_LOGIN_TABLE);

        // conversation_id is the key that inboxChatItems groups by, and the two trailing columns
        // stamp the insert time unless a value is given.
        String CREATE_CHAT_TABLE = "CREATE TABLE " + TABLE_CHATS + "("
                + KEY_CHATID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_FROMID + " TEXT,"
                + KEY_FROMNAME + " TEXT,"
                + KEY_FROMIMAGE + " TEXT,"
                + KEY_TOID + " TEXT,"
                + KEY_TONAME + " TEXT,"
                + KEY_TOIMAGE + " TEXT,"
                + KEY_MESSAGE + " TEXT,"
                + KEY_ATTACHMENTS + " TEXT,"
                + KEY_MESSAGE_TYPE + " TEXT,"
                + KEY_MESSAGE_STATUS + " TEXT,"
                + KEY_CONVERSATION_ID + " TEXT,"
                + KEY_MESSAGE_ID + " TEXT,"
                + KEY_DATE + " DATE DEFAULT CURRENT_DATE,"
                + KEY_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP"
                +")";
        db.execSQL(CREATE_CHAT_TABLE);

        Log.d(TAG, "Database tables created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables before recreating them, so the stored session and
        // all chat history are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHATS);

        onCreate(db);
    }

    /**
     * Adds a new row rather than replacing the old one, and leaves id for SQLite to assign; insert
     * returns -1 on failure, and that result is only logged.
     */
    public void addSession(String name, String pic, String phone, String cid, String uid, String chatter, String session) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_PIC, pic);
        values.put(KEY_PHONE, phone);
        values.put(KEY_CID, cid);
        values.put(KEY_UID, uid);
        values.put(KEY_CHATTER, chatter);
        values.put(KEY_SESSION, session);

        long id = db.insert(TABLE_USER, null, values);
        db.close();

        Log.d(TAG, "New user inserted into sqlite: " + id);
    }

    /**
     * Returns an empty map when the user table has no rows; otherwise the keys name, pic, phone,
     * cid, uid, chatter and session hold columns 1 to 7 of the first row. If addSession runs twice
     * with no deleteSession between the calls, the table holds two rows and only one of them is
     * read.
     */
    public HashMap<String, String> getSession(){
        HashMap<String, String> user = new HashMap<String, String>();
        String selectQuery = "SELECT  * FROM " + TABLE_USER;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        //Move to first row
        cursor.moveToFirst();
        // moveToFirst returns false on an empty cursor without throwing, so this count check is
        // what keeps the positional reads from running with no current row.
        if(cursor.getCount() > 0){
            user.put("name", cursor.getString(1));
            user.put("pic", cursor.getString(2));
            user.put("phone", cursor.getString(3));
            user.put("cid", cursor.getString(4));
            user.put("uid", cursor.getString(5));
            user.put("chatter", cursor.getString(6));
            user.put("session", cursor.getString(7));

        }

        cursor.close();
        db.close();

        Log.d(TAG, "Fetching user from Sqlite: " + user.toString());

        return user;
    }

    /**
     * With a null WHERE clause, every row in the user table gets the new chatter value; updatePic,
     * updateName and updatePhone behave the same way for their columns.
     */
    public void updateChatter(String chatter) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CHATTER, chatter);

        long id = db.update(TABLE_USER, values, null, null);
        db.close();

    }

    public void updatePic(String pic) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PIC, pic);

        long id = db.update(TABLE_USER, values, null, null);
        db.close();

    }

    public void updateName(String name) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);

        long id = db.update(TABLE_USER, values, null, null);
        db.close();

    }

    public void updatePhone(String phone) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PHONE, phone);

        long id = db.update(TABLE_USER, values, null, null);
        db.close();

    }

    /**
     * Sender, recipient and message id must all match, so the same mgs_id under a different
     * from/to pair is left alone. String.valueOf turns a null argument into the text "null".
     */
    public void updateMessageStatus(String from, String to, String mgs_id, String status) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_MESSAGE_STATUS, status);

        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_CHATS, cv, KEY_FROMID + "=? AND " + KEY_TOID + "=? AND " + KEY_MESSAGE_ID + "=?",
                new String[]{String.valueOf(from), String.valueOf(to), String.valueOf(mgs_id)});
        db.close();
    }

    /**
     * Sets status "3" on every message sent from `from` to `to`, whatever its current status;
     * messages going the other way are not changed.
     */
    public void updateAllMessageRead(String from, String to) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_MESSAGE_STATUS, "3");

        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_CHATS, cv, KEY_FROMID + "=? AND " + KEY_TOID + "=?",
                new String[]{String.valueOf(from), String.valueOf(to)});
        db.close();
    }

    /**
     * Fetches both directions of the conversation between the two users, in whatever order SQLite
     * returns them, because the query has no ORDER BY.
     */
    public ArrayList<ChatMessage> getChats(String user1, String user2) {
        ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

        String selectQuery = "SELECT  * FROM " + TABLE_CHATS + " where (" + KEY_FROMID + "=? and " + KEY_TOID + "=?) or (" + KEY_FROMID + "=? and " + KEY_TOID + "=?)";

        Log.d(TAG, "Chat Query:" + selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user1), String.valueOf(user2),
                String.valueOf(user2), String.valueOf(user1)});

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String fromid = cursor.getString(cursor.getColumnIndex(KEY_FROMID));
                String fromname = cursor.getString(cursor.getColumnIndex(KEY_FROMNAME));
                String toid = cursor.getString(cursor.getColumnIndex(KEY_TOID));
                String toname = cursor.getString(cursor.getColumnIndex(KEY_TONAME));
                String message = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                String attachments = cursor.getString(cursor.getColumnIndex(KEY_ATTACHMENTS));
                String mgs_type = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE_TYPE));
                String mgs_status = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE_STATUS));
                String date = cursor.getString(cursor.getColumnIndex(KEY_DATE));
                String time = cursor.getString(cursor.getColumnIndex(KEY_TIME));
                String mgs_id = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE_ID));

                random = new Random();


                // Rows with a null fromid are skipped and never reach the returned list.
                if (fromid != null) {
                    // Every message is built with user1 and user2 in the same slots no matter who
                    // sent the row, so isMine is the only thing that records the direction.
                    ChatMessage chatMessage = new ChatMessage(user1, user2, message, attachments, mgs_type, mgs_status, mgs_id, true);
                    // For example, with user1 "7", a row with fromid "7" is marked as mine and a
                    // row with fromid "9" is not.
                    if (user1.equals(fromid)) {
                        chatMessage.isMine = true;
                    } else {
                        chatMessage.isMine = false;
                    }
                    // Body, date and time are set after construction; date and time come from the
                    // column defaults or from the values addChatFromSender stored.
                    chatMessage.body = message;
                    chatMessage.date = date;
                    chatMessage.time = time;

                    chatMessages.add(chatMessage);

                    Log.d(TAG, "Chat info: Fromid:" + fromid + " Fromname:" + fromname + " " +
                            "Toid:" + toid + " Toname:" + toname + " Message:" + message);
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        db.close();

        return chatMessages;
    }

    /**
     * Returns one row per conversation_id group, with groups ordered by the chats id of the row
     * SQLite picks for each group, descending. The query does not filter by userid; userid is used
     * only to count alerts and is copied into each ChatItem.
     */
    public ArrayList<ChatItem> inboxChatItems(final String userid) {
        ArrayList<ChatItem> chatMessages = new ArrayList<ChatItem>();

        String selectQuery = "SELECT  * FROM " + TABLE_CHATS + " group by " +
                KEY_CONVERSATION_ID + " order by " + KEY_CHATID + " desc";

        Log.d(TAG, "Chat Query:" + selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String fromid = cursor.getString(cursor.getColumnIndex(KEY_FROMID));
                String fromname = cursor.getString(cursor.getColumnIndex(KEY_FROMNAME));
                String fromimage = cursor.getString(cursor.getColumnIndex(KEY_FROMIMAGE));
                String toid = cursor.getString(cursor.getColumnIndex(KEY_TOID));
                String toname = cursor.getString(cursor.getColumnIndex(KEY_TONAME));
                String toimage = cursor.getString(cursor.getColumnIndex(KEY_TOIMAGE));
                String message = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                String attachments = cursor.getString(cursor.getColumnIndex(KEY_ATTACHMENTS));
                String mgs_type = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE_TYPE));
                String mgs_status = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE_STATUS));
                // The value passed to ChatItem as its date is the time column, which holds the
                // full timestamp, not the date column.
                String date = cursor.getString(cursor.getColumnIndex(KEY_TIME));

                // This runs before the null check, so every row, including a skipped one, costs
                // one extra count query.
                int alerts = chat_alerts(userid, fromid, toid);

                if (fromid != null) {
                    ChatItem chatItem = new ChatItem(userid, fromid, fromname, fromimage, toid,
                            toname, toimage, message, attachments, mgs_type, mgs_status, date, alerts);
                    chatMessages.add(chatItem);

                    Log.d(TAG, "Chat info: Fromid:" + fromid + " Fromname:" + fromname + " " +
                            "Toid:" + toid + " Toname:" + toname + " Message:" + message
                     + " Date:" + date);
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        db.close();

        return chatMessages;
    }

    /**
     * Counts status-2 messages sent to userid by the other party in the row. The other party is
     * toid when userid is the sender, and fromid otherwise. Example: userid "7", fromid "7", toid
     * "9" counts the rows with toid "7" and fromid "9".
     */
    public int chat_alerts(String userid, String fromid, String toid) {
        int alerts = 0;
        String selectQuery = "SELECT  count(*) as "+"alerts"+" FROM " + TABLE_CHATS + " where " + KEY_TOID + "=? and " + KEY_FROMID + "=? and "+KEY_MESSAGE_STATUS+" = 2";
        String[] args;
        if(userid.equals(fromid)){
            args = new String[]{userid, String.valueOf(toid)};
        }else {
            args = new String[]{userid, String.valueOf(fromid)};
        }

        Log.d(TAG, "Alerts sql:" + selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, args);

        // count(*) always returns exactly one row, so this loop runs once; an empty or unparsable
        // value leaves alerts at 0.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String unread_messages = cursor.getString(cursor.getColumnIndex("alerts"));
                if(!unread_messages.isEmpty()){
                    try {
                        alerts = Integer.parseInt(unread_messages);
                    }catch (Exception e){
                    }
                }

                cursor.moveToNext();

            }
        }

        cursor.close();
        return alerts;
    }

    /**
     * Counts distinct senders, not messages: grouping by fromid gives one row per sender that has
     * a status-2 message to userid, and the loop counts those rows. For example, three unread
     * messages from "9" and one from "12" give 2.
     */
    public int unread_chats(String userid){
        int alerts = 0;
        String selectQuery = "SELECT  * FROM " + TABLE_CHATS + " where "+KEY_TOID+" = ? and "+KEY_MESSAGE_STATUS+" = 2 group by "+KEY_FROMID;

        Log.d(TAG, "Alerts sql:" + selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userid)});

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                alerts++;
                cursor.moveToNext();
            }
        }

        cursor.close();
        return alerts;
    }

    /**
     * Reuses the conversation_id of the newest stored message between the two users in either
     * direction, so both sides share one ID. When there is no such message, it falls back to from
     * + "_" + toid, for example "7_9".
     */
    public String getConversationID(String from, String toid) {
        String conversation_id = "";

        String selectQuery = "SELECT  "+KEY_CONVERSATION_ID+" FROM " + TABLE_CHATS + " " +
                " where (" + KEY_FROMID + "=? and " + KEY_TOID + "=?) or (" + KEY_FROMID + "=? and " + KEY_TOID + "=?) order by "+KEY_CHATID+" desc limit 1";

        Log.d(TAG, "Chat Query:" + selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(from), String.valueOf(toid),
                String.valueOf(toid), String.valueOf(from)});

        if (cursor.moveToFirst()) {
            // Because of LIMIT 1, this loop reads at most one row.
            while (!cursor.isAfterLast()) {
                conversation_id = cursor.getString(cursor.getColumnIndex(KEY_CONVERSATION_ID));
                cursor.moveToNext();
            }
        }
        cursor.close();

        // An empty result and a stored empty string both lead to the generated fallback ID.
        if(conversation_id.isEmpty()){
            conversation_id = from + "_" + toid;
        }

        Log.d(TAG, "Conversation ID: " + conversation_id);

        return conversation_id;
    }

    /**
     * Removes every row of the user table, after which getSession returns an empty map; the chats
     * table is kept.
     */
    public void deleteSession() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_USER, null, null);
        db.close();
        Log.d(TAG, "Deleted all session info from sqlite");
    }

    /**
     * Leaves date and time out so the column defaults stamp the insert time; insert returns -1 on
     * failure, and that result is only logged.
     */
    public void addChat(String fromid, String fromname, String fromimage, String toid, String toname, String toimage,
                        String message, String attachments, String mgs_type, String mgs_status,
                        String conversation_id, String mgs_id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_FROMID, fromid);
        values.put(KEY_FROMNAME, fromname);
        values.put(KEY_FROMIMAGE, fromimage);
        values.put(KEY_TOID, toid);
        values.put(KEY_TONAME, toname);
        values.put(KEY_TOIMAGE, toimage);
        values.put(KEY_MESSAGE, message);
        values.put(KEY_ATTACHMENTS, attachments);
        values.put(KEY_MESSAGE_TYPE, mgs_type);
        values.put(KEY_MESSAGE_STATUS, mgs_status);
        values.put(KEY_CONVERSATION_ID, conversation_id);
        values.put(KEY_MESSAGE_ID, mgs_id);

        long id = db.insert(TABLE_CHATS, null, values);
        db.close();

        Log.d(TAG, "New chat inserted into sqlite: " + id);
        Log.d(TAG, "Chat Added: Fromid:" + fromid + " Fromname:" + fromname + " " +
                "Toid:" + toid + " Toname:" + toname + " Message:" + message + " Message ID:" + mgs_id);
    }

    /**
     * Works like addChat, but writes the date and time passed in, overriding the column defaults,
     * so these rows carry the caller's timestamps instead of the insert time.
     */
    public void addChatFromSender(String fromid, String fromname, String fromimage, String toid, String toname, String toimage,
                        String message, String attachments, String mgs_type, String mgs_status,
                        String conversation_id, String mgs_id, String date, String time){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_FROMID, fromid);
        values.put(KEY_FROMNAME, fromname);
        values.put(KEY_FROMIMAGE, fromimage);
        values.put(KEY_TOID, toid);
        values.put(KEY_TONAME, toname);
        values.put(KEY_TOIMAGE, toimage);
        values.put(KEY_MESSAGE, message);
        values.put(KEY_ATTACHMENTS, attachments);
        values.put(KEY_MESSAGE_TYPE, mgs_type);
        values.put(KEY_MESSAGE_STATUS, mgs_status);
        values.put(KEY_MESSAGE_ID, mgs_id);
        values.put(KEY_DATE, date);
        values.put(KEY_TIME, time);
        values.put(KEY_CONVERSATION_ID, conversation_id);

        long id = db.insert(TABLE_CHATS, null, values);
        db.close();

        Log.d(TAG, "New chat inserted into sqlite: " + id);
        Log.d(TAG, "Chat Added: Fromid:" + fromid + " Fromname:" + fromname + " " +
                "Toid:" + toid + " Toname:" + toname + " Message:" + message + " Message ID:" + mgs_id);
    }

}
