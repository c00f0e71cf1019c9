/*
 * Shows the paged list of wedding-circle notifications and opens the post, or the member list,
 * that a tapped notification points to. onCreate builds the list in initViews and then refreshes
 * it. RefreshListView requests "/circleMessage" with a "page" parameter and hands each parsed page
 * to one of two callbacks: the first page replaces the shared messages list and later pages are
 * appended to it. MessageAdapter then redraws its rows from that list. initViews also binds
 * MessageService and registers a tag on it once connected, and onDestroy releases the binding.
 */
package com.selnoto.android.ui.circle;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.MessageServiceInterface;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.JsonListCallback;
import com.selnoto.android.service.MessageService;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.RefreshListView;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMessage;
import com.selnoto.common.mini.domain.MiniCirclePost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CircleMessageActivity extends ToolbarActivity implements AdapterView.OnItemClickListener{

    /**
     * Set in initViews just before bindService; onDestroy unbinds only when it is non-null.
     */
    private ServiceConnection serviceConnection;
    /**
     * Stays null until onServiceConnected runs, which happens asynchronously after bindService
     * returns.
     */
    private MessageServiceInterface unreadService;
    private RefreshListView refreshListView;
    /**
     * Backing list for MessageAdapter and onItemClick, where a ListView position indexes straight
     * into it; the first-page callbacks may swap in a new list instead of changing this one.
     */
    private List<MiniCircleMessage> messages;
    private MessageAdapter adapter;
    /**
     * Used only by loadFirstPage and loadNextPage: loadFirstPage resets it to 1 and each
     * loadNextPage increments it before requesting, so the first call after a reset asks for page
     * 2.
     */
    private int page;

    /**
     * Convenience launcher that needs no extras, because the screen loads its data from the
     * server.
     */
    public static void start(Context cxt){
        Intent intent=new Intent(cxt,CircleMessageActivity.class);
        cxt.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_message);
        setTitle("婚礼圈通知");

        initViews();
        // initViews must run first so that the adapter, request path and both page callbacks exist
        // before the first refresh.
        refreshListView.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against an unbind when the connection was never created.
        if(serviceConnection!=null){
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MiniCircleMessage message = messages.get(position);

        // The embedded circle is checked for null first, so the circle lookup below can safely
        // read its id.
        if (message.getMiniCircle() == null) {
            CustomToast.makeText(this, "婚礼圈已删除", Toast.LENGTH_SHORT).show();
            return;
        }

        // The locally known circle, not the one embedded in the message, decides access: a missing
        // or deleted local entry stops navigation.
        MiniCircle circle = CircleManager.getInstance().findCircle(message.getMiniCircle().getId());
        if(circle==null||circle.isDeleted()){
            CustomToast.makeText(this,"你未加入此婚礼圈",Toast.LENGTH_SHORT).show();
            return;
        }

        // post, comment, up and remind open the post detail; member opens the member list; any
        // other type does nothing.
        switch (message.getType()) {
            case post:
            case comment:
            case up:
            case remind:
                MiniCirclePost circlePost = message.getMiniCirclePost();
                // A post that is gone or flagged deleted only shows a toast, matching the
                // deleted-post icon drawn for post rows in getView.
                if (circlePost == null || circlePost.isDeleted()) {
                    CustomToast.makeText(this,"图片已删除",Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(this, CircleContentDetailActivity.class);
                intent.putExtra("circle", circle);
                intent.putExtra("circlePost", circlePost);
                // Only comment notifications ask the detail screen to scroll, via the "scroll"
                // extra.
                if (message.getType() == MiniCircleMessage.CircleMessageType.comment) {
                    intent.putExtra("scroll", true);
                }

                startActivity(intent);
                // Records the circle with its current role in CircleManager; the member branch
                // below does the same after starting its screen.
                CircleManager.getInstance().putCircle(circle, CircleManager.getInstance().getRole(circle));
                break;
            case member:
                Intent memnerIntent = new Intent(this,CircleMemberActivity.class);
                memnerIntent.putExtra("circle",circle);
                startActivity(memnerIntent);
                CircleManager.getInstance().putCircle(circle, CircleManager.getInstance().getRole(circle));
                break;
        }
    }

    /**
     * 初始化views
     */
    private void initViews(){
        refreshListView=(RefreshListView)findViewById(R.id.circle_message_list);
        messages=new ArrayList<>();
        adapter=new MessageAdapter();
        refreshListView.setAdapter(adapter);
        // Layout shown by RefreshListView when the list has no rows.
        refreshListView.setEmptyView(R.layout.activity_circle_message_empty);
        refreshListView.getListView().setOnItemClickListener(this);

        //刷新第一页
        refreshListView.setRequestInfo("/circleMessage", "page", null);
        refreshListView.setRefreshPageRespnse(new JsonListCallback<MiniCircleMessage>(MiniCircleMessage.class) {
            @Override
            public void onListParsed(List<MiniCircleMessage> list) {
                // Clears the old contents before any swap, so a null first page leaves an empty
                // list and the empty view.
                messages.clear();
                if(list!=null){
                    // Adopts the parsed list itself as the backing list; later appends go into
                    // this same list object.
                    messages=list;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {

            }
        });

        //加载下一页
        refreshListView.setNextPageRespnse(new JsonListCallback<MiniCircleMessage>(MiniCircleMessage.class) {
            @Override
            public void onListParsed(List<MiniCircleMessage> list) {
                // A null page is ignored, so the existing rows stay as they are.
                if(list!=null){
                    messages.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {

            }
        });

        //绑定消息服务
        Intent intent=new Intent(this,MessageService.class);
        // Once connected, the service registers the "CircleUnreadMessage" tag; RemoteException is
        // only logged.
        serviceConnection=new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                unreadService=MessageServiceInterface.Stub.asInterface(service);
                try {
                    unreadService.addTag("CircleUnreadMessage");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE starts MessageService if it is not already running.
        bindService(intent,serviceConnection, BIND_AUTO_CREATE);
    }


    /**
     * 加载第一页
     */
    public void loadFirstPage(){
        // Resets paging, so a reload always starts again at page 1.
        page=1;

        HashMap<String,String> params=new HashMap<>();
        params.put("page",String.valueOf(page));

        // Same page request that RefreshListView makes, sent directly through HttpClient instead.
        HttpClient.getInstance().request(ApiUrls.circleMessageUrl, params, new ListCallback<MiniCircleMessage>(MiniCircleMessage.class) {
            @Override
            public void onSuccess(List<MiniCircleMessage> list) {
                messages.clear();
                if(list!=null){
                    messages=list;
                }
                adapter.notifyDataSetChanged();
                //删除别名
                try {
                    // After a successful first-page load, removes the "CircleUnreadMessage" alias
                    // through the bound service; a RemoteException is silently dropped.
                    unreadService.deleteAlias("CircleUnreadMessage");
                } catch (RemoteException e) {

                }
            }
        });
    }

    /**
     * 加载下一页
     */
    public void loadNextPage(){
        // Increments before building the request, so from page 1 this fetches page 2.
        page++;

        HashMap<String,String> params=new HashMap<>();
        params.put("page",String.valueOf(page));
        HttpClient.getInstance().request(ApiUrls.circleMessageUrl, params, new ListCallback<MiniCircleMessage>(MiniCircleMessage.class) {
            @Override
            public void onSuccess(List<MiniCircleMessage> list) {
                if(list!=null){
                    messages.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 消息列表的adapter
     */
    private class MessageAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Row count follows whatever list messages currently refers to.
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its child views in a ViewHolder tag only when no recycled
            // view is given; recycled rows reuse the tag.
            if(convertView==null){
                holder=new ViewHolder();
                convertView=View.inflate(CircleMessageActivity.this, R.layout.activity_circle_message_item, null);
                holder.avatar = (AvatarImageView) convertView.findViewById(R.id.circle_message_item_avatar);
                holder.image = (NetworkDraweeView) convertView.findViewById(R.id.circle_message_item_image);
                holder.unreadDot=(ImageView)convertView.findViewById(R.id.circle_message_item_unread);
                holder.nameText = (TextView) convertView.findViewById(R.id.circle_message_item_name);
                holder.contentText = (TextView) convertView.findViewById(R.id.circle_message_item_content);
                holder.timeText = (TextView) convertView.findViewById(R.id.circle_message_item_time);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }

            MiniCircleMessage message = messages.get(position);

            holder.avatar.setCustomerAvatar(message.getMiniCustomer());
            holder.nameText.setText(message.getName());
            holder.contentText.setText(message.getContent());
            // Creation time is formatted through DateUtils for display.
            holder.timeText.setText(DateUtils.formatTime(message.getCreateTime()));

            // The right-hand image depends on the type: post rows show the post's image or a
            // deleted icon, and every other type shows a fixed icon.
            switch (message.getType()){
                case post:
                    MiniCirclePost circlePost = message.getMiniCirclePost();
                    if(circlePost == null || circlePost.isDeleted()){
                        holder.image.setImageResource(R.drawable.circle_message_delete);
                    } else{
                        holder.image.setImageUrl(message.getMiniCirclePost().getImageFileName());
                    }
                    break;
                case comment:
                    holder.image.setImageResource(R.drawable.circle_message_comment);
                    break;
                case up:
                    holder.image.setImageResource(R.drawable.circle_message_up);
                    break;
                case remind:
                    holder.image.setImageResource(R.drawable.circle_message_at);
                    break;
                case member:
                    holder.image.setImageResource(R.drawable.circle_message_join);
                    break;
            }

            // Visibility is set in both branches so that a recycled row never keeps the previous
            // message's unread dot.
            if(message.isRead()){
                holder.unreadDot.setVisibility(View.GONE);
            }else{
                holder.unreadDot.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private class ViewHolder{
            AvatarImageView avatar;
            NetworkDraweeView image;
            ImageView unreadDot;
            TextView nameText;
            TextView contentText;
            TextView timeText;
        }
    }
}
