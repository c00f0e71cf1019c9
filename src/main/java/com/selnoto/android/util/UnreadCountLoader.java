package com.selnoto.android.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.prireno.MessageServiceInterface;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.component.OnCountsLoadedListener;
import com.selnoto.android.service.MessageService;
import com.selnoto.android.ui.main.activity.HomeActivity;

import java.util.Map;

/**
 * Reads the unread counts from MessageService and hands them to the home tabs that show them.
 */
public class UnreadCountLoader {

    public static void load() {
        final Context context = DalneLixApplicationLike.instance;
        if (context == null || !DalneLixApplicationLike.isLogin()) {
            return;
        }
        context.bindService(new Intent(context, MessageService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Map<String, Integer> counts = null;
                try {
                    counts = MessageServiceInterface.Stub.asInterface(service).getStats();
                } catch (RemoteException ignore) {
                }
                context.unbindService(this);
                if (counts != null) {
                    dispatch(counts);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    private static void dispatch(Map<String, Integer> counts) {
        Activity activity = AppSession.getBottomActivity();
        if (!(activity instanceof HomeActivity)) {
            activity = AppSession.getTopActivity();
        }
        if (!(activity instanceof HomeActivity)) {
            return;
        }
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OnCountsLoadedListener) {
                ((OnCountsLoadedListener) fragment).onCountsLoaded(counts);
            }
        }
    }
}
