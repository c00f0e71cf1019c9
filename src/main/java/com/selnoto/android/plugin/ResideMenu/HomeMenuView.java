package com.selnoto.android.plugin.ResideMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.ui.circle.CircleMainFragment;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.common.mini.domain.MiniCustomer;

public class HomeMenuView extends FrameLayout {

    private MiniCustomer customer;

    private AvatarImageView avatarView;

    private TextView nameView;
    private TextView unreadView;
    private View albumButton;
    private View inviteButton;
    private View dividerLine;
    private View createButton;

    public HomeMenuView(Context context) {
        this(context, null);
    }

    public HomeMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so the menu layout is always inflated once per instance.
     */
    public HomeMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        // Clears any existing children, so the inflated layout is the only content.
        removeAllViews();

        // Inflates directly into this FrameLayout, so the findViewById calls below search the new
        // children.
        View.inflate(context, R.layout.activity_circle_main_menu, this);

        albumButton = findViewById(R.id.circle_main_menu_album);
        createButton = findViewById(R.id.circle_main_menu_create);
        inviteButton = findViewById(R.id.circle_main_menu_invite);
        dividerLine = findViewById(R.id.circle_main_menu_line2);
        nameView = (TextView) findViewById(R.id.circle_main_menu_personal_info_name);
        unreadView = (TextView) findViewById(R.id.circle_main_menu_message_unread);
        avatarView = (AvatarImageView) findViewById(R.id.circle_main_menu_personal_info_avatar);

    }

    public void setFragment(CircleMainFragment target) {
        // The fragment handles clicks on the whole menu view.
        setOnClickListener(target);
    }

    public void setCustomer(MiniCustomer customer) {
        // Compares by reference. Passing the same instance skips the update, but a changed copy
        // still refreshes.
        if (this.customer != customer) {
            // A null customer shows an empty name. The avatar view is still given the null.
            nameView.setText(customer == null ? "" : customer.getName());
            avatarView.setCustomerAvatar(customer);
            this.customer = customer;
        }
    }

    /**
     * Admins see the album and invite buttons and their divider. Others have all three GONE.
     */
    public void setIsAdmin(boolean isAdmin) {
        if (isAdmin) {
            dividerLine.setVisibility(View.VISIBLE);
            inviteButton.setVisibility(View.VISIBLE);
            albumButton.setVisibility(View.VISIBLE);
        } else {
            dividerLine.setVisibility(View.GONE);
            inviteButton.setVisibility(View.GONE);
            albumButton.setVisibility(View.GONE);
        }
    }

    /**
     * The create button shows only when the user has not created one yet.
     */
    public void setHasCreate(boolean hasCreate) {
        if (hasCreate) {
            createButton.setVisibility(View.GONE);
        } else {
            createButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 未读设置
     */
    public void setUnread(int unread) {
        // Zero or negative counts hide the badge.
        if (unread > 0) {
            unreadView.setVisibility(View.VISIBLE);
            // Caps the badge text, so 150 shows "99+" while 42 shows "42".
            if (unread > 99) {
                unreadView.setText("99+");
            } else {
                unreadView.setText(String.valueOf(unread));
            }
        } else {
            unreadView.setVisibility(View.GONE);
        }
    }
}
