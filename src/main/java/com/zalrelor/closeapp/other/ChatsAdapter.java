/*
 * Fills each row of a chat list with the other party's avatar and name, a preview of the last
 * message, a delivery mark, a short date and an unread badge, and opens the conversation screen
 * when a row is tapped. getView reuses recycled rows through a ViewHolder stored as the view's
 * tag. For each row it decides whether the signed-in user sent the message (userid equals fromid),
 * and so whether to show the to-side or the from-side fields. It then formats the message type,
 * time and alerts. Counts and displayed items come from the list passed in, while the tap handler
 * reads a copy of it made in the constructor.
 */
package com.zalrelor.closeapp.other;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.closeapp.R;
import com.zalrelor.closeapp.activity.MessageActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChatsAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    /**
     * The caller's list, held by reference and used for the count, getItem and every displayed
     * field; arraylist is a snapshot of it taken once in the constructor.
     */
    private List<ChatItem> chatlist = null;
    private ArrayList<ChatItem> arraylist;
    private Functions f = new Functions();
    /**
     * Overwritten on every bind with the peer of the row bound last; the click handler works out
     * its own local copies instead of reading these.
     */
    String chatter = "";
    String name="";
    String image="";



    public ChatsAdapter(Context context, List<ChatItem> chatlist) {
        mContext = context;
        this.chatlist = chatlist;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<ChatItem>();
        this.arraylist.addAll(chatlist);

    }

    /**
     * Caches the row's looked-up views so findViewById runs once per inflated row, plus the text
     * colors the layout gave status and date, which getView restores because a recycled row may
     * still carry a color set for an earlier item.
     */
    public class ViewHolder {
        TextView nameTxt;
        TextView mgsStatus;
        TextView mgsTxt;
        TextView dateTxt;
        TextView unreadMgsTxt;
        ColorStateList statusColors, dateColors;
        ImageView messageImv;
        RelativeLayout messageItemRel;
    }

    public int getCount() {
        return chatlist.size();
    }

    public ChatItem getItem(int position) {
        return chatlist.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // Only a null convertView is inflated; otherwise the holder saved in the tag is reused and
        // every field below must be reset for the new item.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.message_item, null);
            holder.nameTxt = (TextView) view.findViewById(R.id.nameTxt);
            holder.mgsStatus = (TextView) view.findViewById(R.id.mgsStatus);
            holder.mgsTxt = (TextView) view.findViewById(R.id.mgsTxt);
            holder.dateTxt = (TextView) view.findViewById(R.id.dateTxt);
            holder.unreadMgsTxt = (TextView) view.findViewById(R.id.unreadMgsTxt);
            holder.messageImv = (ImageView) view.findViewById(R.id.messageImv);
            holder.messageItemRel = (RelativeLayout) view.findViewById(R.id.messageitem);
            holder.statusColors = holder.mgsStatus.getTextColors();
            holder.dateColors = holder.dateTxt.getTextColors();

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String userid = chatlist.get(position).getUserid();

        // The user sent this message, so the row shows the recipient and a delivery mark.
        if(userid.equals(chatlist.get(position).getFromid())){

            Picasso.with(mContext).load(chatlist.get(position).getToimage()).transform(new CircleTransform())
                    .into(holder.messageImv);
            holder.nameTxt.setText(chatlist.get(position).getToname());
            chatter = chatlist.get(position).getToid();
            name = chatlist.get(position).getToname();
            image = chatlist.get(position).getToimage();

            String messageStatus = chatlist.get(position).getStatus();
            // Resets the default color first, because only status 3 recolors and a recycled row
            // could still hold that color.
            holder.mgsStatus.setTextColor(holder.statusColors);

            // Status 1 shows a single mark, 2 a double mark, and 3 a double mark in a highlight
            // color; any other number, or text that fails to parse, leaves the status text as it
            // was. An empty status shows "...".
            if(!messageStatus.isEmpty()){
                try{
                    int mgStatus = Integer.parseInt(messageStatus);

                    if(mgStatus == 1){
                        holder.mgsStatus.setText(Html.fromHtml("&#x2713;"));
                    } else if(mgStatus == 2){
                        holder.mgsStatus.setText(Html.fromHtml("&#x2713;&#x2713;"));
                    } else if(mgStatus == 3){
                        holder.mgsStatus.setTextColor(Color.parseColor("#83D8DE"));
                        holder.mgsStatus.setText(Html.fromHtml("&#x2713;&#x2713;"));
                    }
                } catch(Exception ex){

                }
            } else{
                holder.mgsStatus.setText("...");
            }
        } else{
            Picasso.with(mContext).load(chatlist.get(position).getFromimage()).transform(new CircleTransform())
                    .into(holder.messageImv);
            holder.nameTxt.setText(chatlist.get(position).getFromname());
            chatter = chatlist.get(position).getFromid();
            name = chatlist.get(position).getFromname();
            image = chatlist.get(position).getFromimage();
            holder.mgsStatus.setText("");
        }

        // Type "1" is a text message rendered as HTML; any other type is an attachment, labelled
        // Photo or Document by whether f.isImage accepts its file name.
        if(chatlist.get(position).getType().equals("1")){
            holder.mgsTxt.setText(Html.fromHtml(chatlist.get(position).getMessage()));
        } else{
            String filename = chatlist.get(position).getAttachments();

            if(f.isImage(filename)){
                holder.mgsTxt.setText(Html.fromHtml("&#x1F4F7; Photo"));
            } else{
                holder.mgsTxt.setText(Html.fromHtml("&#128206; Document"));
            }
        }

        // The time value is split at the space into a date part and a clock part. The date part is
        // compared as a string with today's yyyy-MM-dd from CommonMethods and with f's yesterday
        // string, so it must use the same pattern to match.
        String[] time = chatlist.get(position).getTime().split(" ");
        String date = time[0];
        String yesterday = f.getYesterdayDateString();
        String today = CommonMethods.getCurrentDate();

        if(today.equals(date)){
            holder.dateTxt.setText(f.changeTime(time[1]));

            if(chatlist.get(position).getAlerts() > 0){
                holder.dateTxt.setTextColor(Color.parseColor(f.colorPrimary()));
            }
        } else if(yesterday.equals(date)){
            holder.dateTxt.setText("Yesterday");

            if(chatlist.get(position).getAlerts() > 0){
                holder.dateTxt.setTextColor(Color.parseColor(f.colorPrimary()));
            }
        } else{
            // An older date is reordered from YYYY-MM-DD to DD/MM/YYYY; a date with fewer than
            // three dash-separated parts throws ArrayIndexOutOfBoundsException.
            String[] format_date = date.split("-");
            String formatted_date = format_date[2] + "/" + format_date[1] + "/" + format_date[0]; //dd/mm/yyyy
            holder.dateTxt.setText(formatted_date);
        }

        // Runs after all three date branches and so settles the final date color: unread rows get
        // the primary color and a visible count badge, read rows get the stored color back and a
        // hidden badge.
        if(chatlist.get(position).getAlerts() > 0){
            holder.dateTxt.setTextColor(Color.parseColor(f.colorPrimary()));
            holder.unreadMgsTxt.setVisibility(View.VISIBLE);
            holder.unreadMgsTxt.setText(""+chatlist.get(position).getAlerts() );
        } else{
            holder.dateTxt.setTextColor(holder.dateColors);
            holder.unreadMgsTxt.setVisibility(View.GONE);
        }



        // A new listener is set on every bind and captures this position. It picks name, image and
        // peer id from arraylist, the constructor's copy, and passes them to MessageActivity under
        // the keys "name", "image" and "toid", with back_type "0".
        holder.messageItemRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(mContext, MessageActivity.class);
                String name;
                String image;
                String chatter;

                if(chatlist.get(position).getUserid().equals(arraylist.get(position).getFromid())){
                    name = arraylist.get(position).getToname();
                    image = arraylist.get(position).getToimage();
                    chatter = arraylist.get(position).getToid();
                } else{
                    name = arraylist.get(position).getFromname();
                    image = arraylist.get(position).getFromimage();
                    chatter = arraylist.get(position).getFromid();
                }

                i.putExtra("name", name);
                i.putExtra("image", image);
                i.putExtra("toid", chatter);
                i.putExtra("back_type", "0");
                mContext.startActivity(i);
            }
        });


        return view;
    }

}
