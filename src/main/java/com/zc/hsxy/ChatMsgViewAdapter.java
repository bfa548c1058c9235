/*
 * Turns a chat conversation, held as a JSONArray of message objects, into rows for an Android
 * list. Each message counts as the user's own (right-hand layout) or someone else's (left-hand
 * layout) by comparing fromUser.id with the id given to the constructor, and that view type drives
 * both layout choice and row recycling. getView reuses rows through a ViewHolder tag, shows a time
 * header between messages when Utils.isShowTimeDay allows, and switches among text, image and
 * audio content by the message's "type" field. The value given to setMsgType decides avatars and
 * avatar clicks for other people's rows, and audio playback is handed to a PlayAudioListener.
 */
package com.zc.hsxy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priledor.emoji.EmojiTextView;
import com.priledor.photoview.PhotoViewer;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMsgViewAdapter extends BaseAdapter {
    /**
     * ITEM_RIGHT and ITEM_LEFT are used as view types, so they must stay in the range 0 to
     * getViewTypeCount() - 1, here 0 and 1.
     */
    public final int ITEM_RIGHT = 0;
    public final int ITEM_LEFT = 1;

    private Context mContext;
    private JSONArray mChatData;
    private String mHeaderUrl;
    /**
     * Id of the local user; equals is called on it, so the constructor needs a non-null fromId.
     */
    private String mFromId;

    /**
     * Chooses the avatar source and click behaviour for other people's rows; only 0, 1, 13 and 14
     * are handled, and other values leave the avatar view as it was.
     */
    private int mMsgType;

    private PlayAudioListener mPlayAudioListener;

    public ChatMsgViewAdapter(Context context, String fromId, String headerUrl) {
        mContext = context;
        mFromId = fromId;
        mHeaderUrl = headerUrl;
    }

    /**
     * Only stores the array reference; callers refresh the list themselves after changing data.
     */
    public void setData(JSONArray data) {
        mChatData = data;
    }

    public void setMsgType(int msgType) {
        mMsgType = msgType;
    }

    public void setPlayAudioListener(PlayAudioListener listener) {
        mPlayAudioListener = listener;
    }

    public int getCount() {
        // A null array gives zero rows, so the list asks for no views until setData supplies one.
        return mChatData == null ? 0 : mChatData.length();
    }

    public Object getItem(int position) {
        return mChatData.optJSONObject(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A message with no fromUser, or a different id, is shown on the left; for example, with
     * mFromId "42", a fromUser.id of "42" gives ITEM_RIGHT (0).
     */
    public int getItemViewType(int position) {
        JSONObject fromObject = mChatData.optJSONObject(position);
        JSONObject fromUserObject = fromObject.optJSONObject("fromUser");
        if (fromUserObject != null && mFromId.equals(fromUserObject.optString("id"))) {
            return ITEM_RIGHT;
        } else {
            return ITEM_LEFT;
        }
    }

    /**
     * Applies the same own-message test as getItemViewType to a message object instead of a
     * position.
     */
    public boolean isMine(JSONObject jo) {
        JSONObject fromUserObject = jo.optJSONObject("fromUser");
        return fromUserObject != null && mFromId.equals(fromUserObject.optString("id"));
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // With no data the recycled view, possibly null, is returned unchanged.
        if (mChatData == null || mChatData.length() <= 0)
            return convertView;

        ViewHolder viewHolder;

        final JSONObject entity = mChatData.optJSONObject(position);
        final int cellType = getItemViewType(position);

        if (convertView == null) {
            if (cellType == ITEM_RIGHT) {
                convertView = View.inflate(mContext, R.layout.chatting_item_msg_text_right, null);
            } else {
                convertView = View.inflate(mContext, R.layout.chatting_item_msg_text_left, null);
            }

            viewHolder = new ViewHolder();
            viewHolder.userHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
            viewHolder.msgTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            viewHolder.msgContent = (EmojiTextView) convertView.findViewById(R.id.tv_chatcontent);
            viewHolder.photoview = (ImageView)convertView.findViewById(R.id.chat_img);
            viewHolder.chatAudio = (LinearLayout)convertView.findViewById(R.id.chat_audio);
            viewHolder.tvChatTime = (TextView)convertView.findViewById(R.id.tv_audio);

            convertView.setTag(viewHolder);
        } else {
            // A recycled view always carries a ViewHolder, because the list only hands back views
            // of the same type and every inflated row is tagged.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // optLong gives 0 when createDate is missing.
        long createDate = entity.optLong("createDate");
        // The first row always shows its time; later rows show it only when Utils.isShowTimeDay
        // approves the gap to the previous message.
        if (position == 0) {
            viewHolder.msgTime.setText(Utils.getAlmostTimeDay(mContext, entity.optLong("createDate")));
            viewHolder.msgTime.setVisibility(View.VISIBLE);
        } else {
            boolean isShowTime = Utils.isShowTimeDay(createDate, mChatData.optJSONObject(
                    position - 1).optLong("createDate"));
            if (isShowTime) {
                viewHolder.msgTime.setText(Utils.getAlmostTimeDay(mContext, createDate));
                viewHolder.msgTime.setVisibility(View.VISIBLE);
            } else {
                viewHolder.msgTime.setVisibility(View.GONE);
            }
        }

        // Type "2" is an image whose content is either a web URL, loaded through ImageLoader, or
        // Base64 data decoded to a bitmap.
        if(entity.optString("type").equalsIgnoreCase("2")) {
            viewHolder.msgContent.setVisibility(View.GONE);
            viewHolder.chatAudio.setVisibility(View.GONE);
            viewHolder.photoview.setVisibility(View.VISIBLE);
            // The "http" prefix test already matches "https" URLs.
            if(entity.optString("content").startsWith("http") || entity.optString("content").startsWith("https"))
                ImageLoader.getInstance().displayImage(entity.optString("content"), viewHolder.photoview, ImageLoaderConfigs.displayImageOptions);
            else
                viewHolder.photoview.setImageBitmap(Utils.getBitMapByBase64(entity.optString("content")));
        }else if(entity.optString("type").equalsIgnoreCase("3")) {
            viewHolder.msgContent.setVisibility(View.GONE);
            viewHolder.photoview.setVisibility(View.GONE);
            viewHolder.chatAudio.setVisibility(View.VISIBLE);
            // Type "3" is audio; sendTime is shown with a trailing quote mark, so "7" displays as
            // 7", and an empty value shows 0".
            String tvTime = entity.optString("sendTime");
            if(TextUtils.isEmpty(tvTime))
                tvTime = "0";
            viewHolder.tvChatTime.setText(tvTime + "\"");
        }else {
            // Any other type, including a missing one, is shown as emoji-capable text.
            viewHolder.msgContent.setVisibility(View.VISIBLE);
            viewHolder.photoview.setVisibility(View.GONE);
            viewHolder.chatAudio.setVisibility(View.GONE);
            viewHolder.msgContent.setEmojiText(entity.optString("content"));
        }

        // Own rows always use the header URL given at construction.
        if (cellType == ITEM_RIGHT) {
            String imageUrl = mHeaderUrl;

            // Clears a background icon that cases 13 or 14 may have left on a recycled view.
            viewHolder.userHead.setBackgroundResource(0);
            ImageLoader.getInstance().displayImage(imageUrl, viewHolder.userHead, ImageLoaderConfigs.displayImageOptionsRound);
        } else {
            JSONObject fromUserObject = entity.optJSONObject("fromUser");
            String imageUrl = "";
            if (fromUserObject != null && fromUserObject.has("thumbImage")) {
                imageUrl = fromUserObject.optString("thumbImage");
            }

            // Case 1 uses the recipient's thumbnail, or an empty URL when toUser has none, and
            // keeps the sender's thumbnail when toUser is absent; case 0 uses the sender's
            // thumbnail.
            switch (mMsgType) {
                case 1:
                    JSONObject toUserObject = entity.optJSONObject("toUser");
                    if (toUserObject != null) {
                        if (toUserObject.has("thumbImage"))
                            imageUrl = toUserObject.optString("thumbImage");
                        else
                            imageUrl = "";
                    }
                    viewHolder.userHead.setBackgroundResource(0);
                    ImageLoader.getInstance().displayImage(imageUrl, viewHolder.userHead, ImageLoaderConfigs.displayImageOptionsRound);

                    break;
                case 0:
                    viewHolder.userHead.setBackgroundResource(0);
                    ImageLoader.getInstance().displayImage(imageUrl, viewHolder.userHead, ImageLoaderConfigs.displayImageOptionsRound);
                    break;
                case 14:
                    // Removes any loaded avatar image so the fixed background icon is visible.
                    viewHolder.userHead.setImageResource(0);
                    viewHolder.userHead.setBackgroundResource(R.drawable.feedbackicon);
                    break;
                case 13:
                    viewHolder.userHead.setImageResource(0);
                    viewHolder.userHead.setBackgroundResource(R.drawable.consultationicon);
                    break;
            }
        }

        // A new listener is set on each bind, so its captured entity and cellType match this row
        // even when the view is recycled. Own avatars open MyAccountActivity; other avatars open
        // PersonPageActivity with the sender id only when mMsgType is 0.
        viewHolder.userHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent toIntent = null;
                if (cellType == ITEM_RIGHT) {
                    toIntent = new Intent(mContext, MyAccountActivity.class);
                } else {
                    switch (mMsgType) {
                        case 0:
                            JSONObject fromUserObject = entity.optJSONObject("fromUser");
                            if (fromUserObject != null) {
                                toIntent = new Intent(mContext, PersonPageActivity.class);
                                toIntent.putExtra("id", fromUserObject.optString("id"));
                            }
                            break;
                    }
                }

                if (toIntent != null) {
                    mContext.startActivity(toIntent);
                }
            }

        });


        // Only image messages react to a content tap; the content string goes to setBase64Url
        // whether it holds a URL or Base64 data.
        convertView.findViewById(R.id.chat_contentlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(entity.optString("type").equalsIgnoreCase("2")) {
                    PhotoViewer photoViewer = new PhotoViewer(mContext, 0);
                    photoViewer.setBase64Url(entity.optString("content"));
                    photoViewer.showPhotoViewer(v);
                }
            }
        });

        // Looked up on each bind rather than kept in the ViewHolder, and passed to the listener
        // together with the message content as the audio path.
        final ImageView ivAudio = (ImageView)convertView.findViewById(R.id.iv_audio);
        convertView.findViewById(R.id.chat_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(entity.optString("type").equalsIgnoreCase("3")) {
                    if(mPlayAudioListener != null) {
                        mPlayAudioListener.play(ivAudio, entity.optString("content"));
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so each bind avoids repeated findViewById calls.
     */
    private class ViewHolder {
        public ImageView userHead;
        public TextView msgTime;
        public EmojiTextView msgContent;
        public ImageView photoview;
        public LinearLayout chatAudio;
        public TextView tvChatTime;
    }

    /**
     * Implemented by the host to play audio; receives the row's audio icon view and the message
     * content.
     */
    public interface PlayAudioListener {
        void play(ImageView v, String audioPath);
    }
}
