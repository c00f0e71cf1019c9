package com.selnoto.android.ui.circle;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.prireno.MessageServiceInterface;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.plugin.ResideMenu.HomeMenuView;
import com.selnoto.android.service.MessageService;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMember;

/**
 * 婚礼圈：没有当前圈子时显示欢迎页，否则显示圈子主页和侧边菜单
 */
public class CircleMainActivity extends BaseActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private HomeMenuView menuView;
    private Fragment fragment;

    private ServiceConnection serviceConnection;
    private MessageServiceInterface messageService;

    public static void start(Context context) {
        context.startActivity(buildCircleIntent(context, -1));
    }

    public static Intent buildCircleIntent(Context context, int circleId) {
        Intent intent = new Intent(context, CircleMainActivity.class);
        intent.putExtra("circleId", circleId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.circle_main_drawer);
        menuView = (HomeMenuView) findViewById(R.id.circle_main_menu_view);

        MiniCircle circle = CircleManager.getInstance().findCircle(getIntent().getIntExtra("circleId", -1));
        if (circle != null) {
            CircleManager.getInstance().putCircle(circle, CircleManager.getInstance().getRole(circle));
        }
        refreshState();

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                messageService = MessageServiceInterface.Stub.asInterface(service);
                refreshUnread();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                messageService = null;
            }
        };
        bindService(new Intent(this, MessageService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在其他页面创建、加入或退出圈子后切换页面
        if ((CircleManager.getInstance().getCurrentCircle() == null) != (fragment instanceof CircleWelcomeFragment)) {
            refreshState();
        } else {
            refreshMenu();
        }
        refreshUnread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeMenu();
        } else if (!(fragment instanceof CircleMainFragment) || !((CircleMainFragment) fragment).handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        ((View.OnClickListener) fragment).onClick(v);
    }

    /**
     * 根据当前圈子显示欢迎页或圈子主页
     */
    public void refreshState() {
        if (CircleManager.getInstance().getCurrentCircle() == null) {
            fragment = new CircleWelcomeFragment();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            fragment = new CircleMainFragment();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.circle_main_container, fragment).commitAllowingStateLoss();
        refreshMenu();
    }

    private void refreshMenu() {
        MiniCircleMember.Role role = CircleManager.getInstance().getCurrentRole();
        menuView.setCustomer(DalneLixApplicationLike.user);
        menuView.setIsAdmin(role == MiniCircleMember.Role.creator || role == MiniCircleMember.Role.admin);
        menuView.setHasCreate(CircleManager.getInstance().getCirclesByRole(MiniCircleMember.Role.creator).size() > 0);
    }

    private void refreshUnread() {
        if (messageService == null) {
            return;
        }
        try {
            int count = messageService.getTagCount("CircleUnreadMessage");
            menuView.setUnread(count);
            if (fragment instanceof CircleMainFragment) {
                ((CircleMainFragment) fragment).setUnreadCount(count);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void openMenu() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeMenu() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }
}
