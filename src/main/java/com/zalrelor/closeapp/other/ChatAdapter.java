/*
 * Renders ChatMessage objects as chat rows, using a right-hand layout for the user's own messages
 * and a left-hand one for others. Type "1" shows the HTML body as text. Type "2" treats
 * attachments as a file name resolved through Functions: image files show a thumbnail with a zoom
 * dialog, and other files show a clickable label. Every row gets a time taken from the message
 * time string, and own messages also get a delivery mark from mgs_status. add appends to the same
 * list the adapter reads.
 */
package com.zalrelor.closeapp.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.zalrelor.closeapp.R;

import java.io.File;
import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
    ArrayList<ChatMessage> chatMessageList;
    Activity activity;
    /**
     * Shared by all rows and both decode sites, so it only ever holds the most recently decoded
     * bitmap.
     */
    Bitmap myBitmap;
    /**
     * Static, so every ChatAdapter instance shares one inflater, and each constructor call
     * replaces it.
     */
    private static LayoutInflater inflater = null;
    private Functions f =new Functions();


    public ChatAdapter(Activity activity, ArrayList<ChatMessage> chatMessageList) {
        this.chatMessageList = chatMessageList;
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return chatMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
         return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChatMessage message = chatMessageList.get(position);

        if (convertView == null) {
            inflater.inflate(R.layout.chatbubble, null);
        }

        View vi;
        // The row layout is chosen per message from isMine, and the view is inflated anew on each
        // call, so no state from a previous row carries over.
        if (message.isMine)
            vi = inflater.inflate(R.layout.list_item_message_right,null);
        else
            vi = inflater.inflate(R.layout.list_item_message_left, null);


        // Both row layouts must contain txtMsg, timeTxt and image, since these lookups run for
        // either side.
        TextView msg = (TextView) vi.findViewById(R.id.txtMsg);
        TextView timeTxt = (TextView) vi.findViewById(R.id.timeTxt);
        final ImageView myImage = (ImageView) vi.findViewById(R.id.image);

        String mgs_type = message.mgs_type;
        // Type values other than "1" and "2" skip both branches and leave the text and image as
        // the layout defines them.
        if (mgs_type.equals("1")){
            msg.setText(Html.fromHtml(message.body));
            myImage.setVisibility(View.GONE);
        }else if (mgs_type.equals("2")){
            // attachments holds the stored file name that Functions resolves to a path, while body
            // supplies the name shown to the user.
            final String file = message.attachments;
            String original_name = message.body;
            // An image file is shown only if its resolved path exists; otherwise a fixed notice
            // text appears instead.
            if (f.isImage(file)){
                final File imgFile = new  File(f.file_path(file));
                if(imgFile.exists()){
                    msg.setVisibility(View.GONE);
                    // The list thumbnail is decoded with a 200 by 200 request, and a tap decodes
                    // the same file again with a 600 by 600 request for the zoomable dialog.
                    myBitmap = f.decodeSampledBitmapFromResource(imgFile.getAbsolutePath(), 200, 200);
                    myImage.setImageBitmap(myBitmap);
                    myImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(activity);
                            View mView = activity.getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);
                            PhotoView photoView = (PhotoView) mView.findViewById(R.id.imageView);

                            myBitmap = f.decodeSampledBitmapFromResource(imgFile.getAbsolutePath(), 600, 600);
                            photoView.setImageBitmap(myBitmap);
                            mBuilder.setView(mView);
                            final android.app.AlertDialog mDialog = mBuilder.create();
                            mDialog.show();
                        }
                    });
                }else{
                    msg.setText(Html.fromHtml("&#128206; File no longer exist."));
                }
            }else{
                // show the file name without its extension
                int dot = original_name.lastIndexOf('.');
                // Example: "report.pdf" shows "report", "archive.tar.gz" shows "archive.tar", a
                // name without a dot shows in full, and ".env" has its dot at index 0 and shows an
                // empty name after the prefix.
                msg.setText(Html.fromHtml("&#128206; "+(dot >= 0 ? original_name.substring(0, dot) : original_name)));
                msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String file_path = f.file_path(file);
                        File des=new File(file_path);
                        try {
                            // Any exception from opening, such as no app for the file type, is
                            // caught here and shown as a toast.
                            f.openFile(activity.getApplicationContext(),des);
                        } catch (Exception e) {
                            Toast.makeText(activity,"No handler for this type of file.",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }

        // time must contain at least one space: the second space-separated token is formatted by
        // changeTime, so "D T" shows the formatted T, and a value with no space throws on index 1.
        String[] time_array = message.time.split(" ");
        timeTxt.setText(Html.fromHtml(f.changeTime(time_array[1])));

        // The status mark is looked up only for own messages. An empty status shows three dots,
        // "1" one check mark, "2" two check marks, and "3" two check marks in a fixed accent
        // color; other values leave the layout's text.
        if (message.isMine){
            TextView messageStatus = (TextView) vi.findViewById(R.id.messageStatus);
            if (message.mgs_status.isEmpty()){
                messageStatus.setText(Html.fromHtml("..."));
            }else if (message.mgs_status.equals("1")){
                messageStatus.setText(Html.fromHtml("&#x2713;"));
            }else if (message.mgs_status.equals("2")){
                messageStatus.setText(Html.fromHtml("&#x2713;&#x2713;"));
            }else if (message.mgs_status.equals("3")){
                messageStatus.setTextColor(Color.parseColor("#83D8DE"));
                messageStatus.setText(Html.fromHtml("&#x2713;&#x2713;"));
            }
        }

        return vi;

    }


    /**
     * Appends to the list that getCount and getView read; the list view updates only after
     * notifyDataSetChanged is called.
     */
    public void add(ChatMessage object) {
        chatMessageList.add(object);
    }


}
