/*
 * Shows the signed-in user's circle notifications, fetched page by page from "/circleMessage", and
 * opens the matching screen when one is tapped. initViews gives RefreshListView the request path,
 * the page parameter name and two callbacks: the refresh callback replaces the shared messages
 * list and the next-page callback appends to it. onCreate then starts the first load.
 * MessageAdapter reads the same field, so each callback change to it is followed by
 * notifyDataSetChanged. The activity also binds MessageService to clear the circle unread
 * notification, and unbinds in onDestroy.
 */
package com.selnoto.android.activity.circle;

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

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.prireno.RemoteMessageService;
import com.selnoto.android.common.CircleManager;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.service.MessageService;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.ui.RefreshListView;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMessage;
import com.selnoto.common.mini.domain.MiniCirclePost;

import java.util.ArrayList;
import java.util.List;

public class CircleMessageActivity extends BaseActivity3 implements AdapterView.OnItemClickListener {

  private RefreshListView listView;

  /**
   * Shared by the callbacks and MessageAdapter. A refresh may swap in the returned list object, so
   * the adapter reads this field on every call instead of keeping its own reference.
   */
  private List<MiniCircleMessage> messages;

  private MessageAdapter adapter;

  /**
   * Used only by refresh and loadNextPage. It stays 0 until refresh sets it to 1.
   */
  private int page;

  private ServiceConnection serviceConnection;

  /**
   * Stays null until onServiceConnected runs, because binding is asynchronous.
   */
  private RemoteMessageService messageService;

  public static void start(Context context) {
    context.startActivity(new Intent(context, CircleMessageActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_circle_message);
    setTitle("婚礼圈通知");
    initViews();
    // Must run after initViews, because the request path and the response callbacks are registered
    // there.
    listView.loadRefreshPage();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The connection is created in initViews, so this check covers an activity destroyed before
    // the bind happened.
    if (serviceConnection != null) {
      unbindService(serviceConnection);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Assumes the clicked position indexes messages directly.
    MiniCircleMessage message = messages.get(position);
    // A message whose circle is gone gets only a toast. There is nothing to open.
    if (message.getMiniCircle() == null) {
      ToastUtil.makeText(this, "婚礼圈已删除", Toast.LENGTH_SHORT).show();
      return;
    }
    // The circle comes from CircleManager's local state, not from the message. A null or deleted
    // entry means the user is no longer in that circle.
    MiniCircle circle = CircleManager.getInstance().getCircle(message.getMiniCircle().getId());
    if (circle == null || circle.isDeleted()) {
      ToastUtil.makeText(this, "你未加入此婚礼圈", Toast.LENGTH_SHORT).show();
      return;
    }
    // post, comment, up and remind all open the post detail, and member opens the member list. Any
    // other type does nothing.
    switch (message.getType()) {
      case post:
      case comment:
      case up:
      case remind:
        MiniCirclePost miniCirclePost = message.getMiniCirclePost();
        // A missing or deleted post stops here before any intent is built, so the detail screen
        // never receives a null post.
        if (miniCirclePost == null || miniCirclePost.isDeleted()) {
          ToastUtil.makeText(this, "图片已删除", Toast.LENGTH_SHORT).show();
          return;
        }
        Intent intent = new Intent(this, CircleContentDetailActivity.class);
        intent.putExtra("circle", circle);
        intent.putExtra("circlePost", miniCirclePost);
        // Only comment notifications add the "scroll" flag, so the detail screen can jump to its
        // comments.
        if (message.getType() == MiniCircleMessage.CircleMessageType.comment) {
          intent.putExtra("scroll", true);
        }
        startActivity(intent);
        // Marks the circle read up to CircleManager's latest known state once its screen has been
        // opened.
        CircleManager.getInstance().markRead(circle, CircleManager.getInstance().getLatestState(circle));
        break;
      case member:
        Intent memberIntent = new Intent(this, CircleMemberActivity.class);
        memberIntent.putExtra("circle", circle);
        startActivity(memberIntent);
        CircleManager.getInstance().markRead(circle, CircleManager.getInstance().getLatestState(circle));
        break;
    }
  }

  private void initViews() {
    listView = (RefreshListView) findViewById(R.id.circle_message_list);
    messages = new ArrayList<MiniCircleMessage>();
    adapter = new MessageAdapter();
    listView.setAdapter(adapter);
    listView.setEmptyView(R.layout.activity_circle_message_empty);
    listView.getListView().setOnItemClickListener(this);
    // Uses the same path and "page" parameter name that refresh and loadNextPage send by hand.
    listView.setRequest("/circleMessage", "page", null);
    listView.setRefreshPageRespnse(new ListCallback<MiniCircleMessage>(MiniCircleMessage.class) {

      @Override
      public void onSuccess(List<MiniCircleMessage> messageList) {
        // Clearing first means that a null response leaves the list empty, and the adapter is
        // told either way.
        messages.clear();
        if (messageList != null) {
          messages = messageList;
        }
        adapter.notifyDataSetChanged();
      }

      @Override
      public void onFailure() {

      }

    });
    // Appends the next page. A null response leaves both the list and the view unchanged.
    listView.setNextPageRespnse(new ListCallback<MiniCircleMessage>(MiniCircleMessage.class) {

      @Override
      public void onSuccess(List<MiniCircleMessage> messageList) {
        if (messageList != null) {
          messages.addAll(messageList);
          adapter.notifyDataSetChanged();
        }
      }

      @Override
      public void onFailure() {

      }

    });
    // 绑定消息服务以处理婚礼圈未读消息
    Intent intent = new Intent(this, MessageService.class);
    serviceConnection = new ServiceConnection() {

      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        // Wraps the binder in the AIDL proxy so the service can be called across processes.
        messageService = RemoteMessageService.Stub.asInterface(service);
        try {
          // Clears the "CircleUnreadMessage" notification as soon as this screen is bound. A
          // RemoteException is only logged.
          messageService.clearNotification("CircleUnreadMessage");
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {

      }
    };
    // BIND_AUTO_CREATE starts MessageService if it is not already running, so onServiceConnected
    // can fire.
    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  public void refresh() {
    // Resets to the first page, so the next loadNextPage call asks for page 2.
    page = 1;
    RequestParams params = new RequestParams();
    params.add("page", String.valueOf(page));
    ApiClient.request("/circleMessage", params, new ListCallback<MiniCircleMessage>(MiniCircleMessage.class) {

      @Override
      public void onSuccess(List<MiniCircleMessage> messageList) {
        messages.clear();
        if (messageList != null) {
          messages = messageList;
        }
        adapter.notifyDataSetChanged();
        try {
          // Resets the unread count only after a successful refresh, and uses messageService,
          // which is set once binding completes. A RemoteException is swallowed.
          messageService.resetUnread("CircleUnreadMessage");
        } catch (RemoteException e) {

        }
      }

      @Override
      public void onFailure() {

      }

    });
  }

  public void loadNextPage() {
    // The counter advances before the request is sent and is not rolled back on failure. For
    // example, from page 1 two calls request pages 2 and 3 even if page 2 failed.
    page++;
    RequestParams params = new RequestParams();
    params.add("page", String.valueOf(page));
    ApiClient.request("/circleMessage", params, new ListCallback<MiniCircleMessage>(MiniCircleMessage.class) {

      @Override
      public void onSuccess(List<MiniCircleMessage> messageList) {
        if (messageList != null) {
          messages.addAll(messageList);
          adapter.notifyDataSetChanged();
        }
      }

      @Override
      public void onFailure() {

      }

    });
  }

  private class MessageAdapter extends BaseAdapter {

    @Override
    public int getCount() {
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
      // Standard holder pattern: child views are looked up once per inflated row and reused when
      // the row is recycled.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = View.inflate(CircleMessageActivity.this, R.layout.activity_circle_message_item, null);
        holder.avatar = (AvatarImageView) convertView.findViewById(R.id.circle_message_item_avatar);
        holder.image = (NetworkDraweeView) convertView.findViewById(R.id.circle_message_item_image);
        holder.unreadIcon = (ImageView) convertView.findViewById(R.id.circle_message_item_unread);
        holder.nameView = (TextView) convertView.findViewById(R.id.circle_message_item_name);
        holder.contentView = (TextView) convertView.findViewById(R.id.circle_message_item_content);
        holder.timeView = (TextView) convertView.findViewById(R.id.circle_message_item_time);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      MiniCircleMessage message = messages.get(position);
      holder.avatar.setCustomerAvatar(message.getMiniCustomer());
      holder.nameView.setText(message.getName());
      holder.contentView.setText(message.getContent());
      holder.timeView.setText(DateFormatter.format(message.getCreateTime()));
      // Each message type picks its own icon. Only post shows the post's own image, falling back
      // to a deleted-content drawable when the post is missing or deleted.
      switch (message.getType()) {
        case post:
          MiniCirclePost miniCirclePost = message.getMiniCirclePost();
          if (miniCirclePost == null || miniCirclePost.isDeleted()) {
            holder.image.setImageResource(R.drawable.circle_message_delete);
          } else {
            holder.image.loadImage(message.getMiniCirclePost().getImageFileName());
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
      // Both branches are needed because a recycled row may still carry the visibility set for an
      // earlier message.
      if (message.isRead()) {
        holder.unreadIcon.setVisibility(View.GONE);
      } else {
        holder.unreadIcon.setVisibility(View.VISIBLE);
      }
      return convertView;
    }

    private class ViewHolder {

      AvatarImageView avatar;

      NetworkDraweeView image;

      ImageView unreadIcon;

      TextView nameView;

      TextView contentView;

      TextView timeView;

    }

  }

}
