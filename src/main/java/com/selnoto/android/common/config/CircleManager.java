/*
 * Keeps the logged-in user's circles in memory, each with that user's member role, along with a
 * current circle, and stores them in per-user SharedPreferences. The singleton is created on first
 * use and loads saved state then. putCircle, updateCircle, removeCircle, replaceCircles and a
 * successful fetchCircles each end by calling saveToPreferences. That call takes a fastjson
 * snapshot on the calling thread and writes it from a background thread. Most lookups match
 * circles by id. Loading and saving need a top activity from AppSession, and loading also needs a
 * logged-in user.
 */
package com.selnoto.android.common.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CircleManager {

    /**
     * Role per circle, keyed by the circle object; putCircle drops the first entry with the same
     * id before adding, so it leaves one entry for that id.
     */
    private Map<MiniCircle, MiniCircleMember.Role> circleRoles = new HashMap<>();
    private MiniCircle currentCircle;

    private static CircleManager instance;

    private CircleManager() {
        loadFromPreferences();
    }

    /**
     * Created on first call, which loads saved state once; if nobody is logged in yet, the manager
     * stays empty until loadFromPreferences is called again.
     */
    public static CircleManager getInstance() {
        if (instance == null) {
            instance = new CircleManager();
        }
        return instance;
    }

    public MiniCircle getCurrentCircle() {
        return currentCircle;
    }

    /**
     * A null circle or role is ignored without saving; otherwise the circle replaces any entry
     * with its id, becomes current and is saved.
     */
    public void putCircle(MiniCircle miniCircle, MiniCircleMember.Role role) {
        if (miniCircle == null || role == null) {
            return;
        }

        Iterator<MiniCircle> iterator = circleRoles.keySet().iterator();
        while (iterator.hasNext()) {
            MiniCircle circle = iterator.next();
            if (circle.getId() == miniCircle.getId()) {
                circleRoles.remove(circle);
                // Breaking right after the removal keeps the iterator from advancing over a
                // changed HashMap, which would throw ConcurrentModificationException.
                break;
            }
        }
        circleRoles.put(miniCircle, role);
        currentCircle = miniCircle;
        saveToPreferences();
    }

    /**
     * Looks up the current circle object itself, not its id, and yields null when there is no
     * current circle.
     */
    public MiniCircleMember.Role getCurrentRole() {
        return circleRoles.get(currentCircle);
    }

    public MiniCircle findCircle(int circleId) {
        Iterator<MiniCircle> iterator = circleRoles.keySet().iterator();
        while (iterator.hasNext()) {
            MiniCircle circle = iterator.next();
            if (circle.getId() == circleId) {
                return circle;
            }
        }
        return null;
    }

    /**
     * Returns a new list in MiniCircle's natural order; callers may change it without touching the
     * manager.
     */
    public List<MiniCircle> getCircles() {
        List<MiniCircle> circles = new ArrayList<>();
        circles.addAll(circleRoles.keySet());
        Collections.sort(circles);
        return circles;
    }


    /**
     * When ids match, the current circle becomes the new object, and the role stored under that id
     * is put under the new object. An unknown id leaves the roles as they are, but the state is
     * still saved.
     */
    public void updateCircle(MiniCircle circle) {
        if (circle == null) {
            return;
        }
        if (currentCircle != null && currentCircle.getId() == circle.getId()) {
            currentCircle = circle;
        }
        Iterator<MiniCircle> iterator = circleRoles.keySet().iterator();
        while (iterator.hasNext()) {
            MiniCircle existCircle = iterator.next();
            if (existCircle.getId() == circle.getId()) {
                MiniCircleMember.Role role = circleRoles.get(existCircle);
                circleRoles.remove(circle);
                circleRoles.put(circle, role);
                break;
            }
        }
        saveToPreferences();
    }

    /**
     * Matches by id, so another object with the same id still finds its role; null for a null or
     * unknown circle.
     */
    public MiniCircleMember.Role getRole(MiniCircle circle) {
        if (circle == null) {
            return null;
        }
        Iterator<MiniCircle> iterator = circleRoles.keySet().iterator();
        while (iterator.hasNext()) {
            MiniCircle existCircle = iterator.next();
            if (existCircle.getId() == circle.getId()) {
                return circleRoles.get(existCircle);
            }
        }
        return null;
    }

    /**
     * Clears the current circle too if it has that id, and saves even when nothing matched.
     */
    public void removeCircle(MiniCircle miniCircle) {
        if (miniCircle == null) {
            return;
        }
        Iterator<MiniCircle> iterator = circleRoles.keySet().iterator();
        while (iterator.hasNext()) {
            MiniCircle circle = iterator.next();
            if (circle.getId() == miniCircle.getId()) {
                circleRoles.remove(circle);
                break;
            }
        }
        if (currentCircle != null && currentCircle.getId() == miniCircle.getId()) {
            currentCircle = null;
        }
        saveToPreferences();
    }

    /**
     * Keeps circles whose role equals any given role, sorted like getCircles; with no roles given
     * the result is empty.
     */
    public List<MiniCircle> getCirclesByRole(MiniCircleMember.Role... roles) {
        List<MiniCircle> circles = new ArrayList<>();
        List<MiniCircleMember.Role> filterRoles = Arrays.asList(roles);
        Iterator<MiniCircle> iterator = circleRoles.keySet().iterator();
        while (iterator.hasNext()) {
            MiniCircle existCircle = iterator.next();
            if (filterRoles.contains(circleRoles.get(existCircle))) {
                circles.add(existCircle);
            }
        }
        Collections.sort(circles);
        return circles;
    }


    public void loadFromPreferences() {

        final Activity activity = AppSession.getTopActivity();
        if (!DalneLixApplicationLike.isLogin() || activity == null) {
            return;
        }

        // One preferences file per user id, so each account keeps its own circles.
        String circlePreferencesName = "circle_" + DalneLixApplicationLike.user.getId();
        SharedPreferences preferences = activity.getSharedPreferences(circlePreferencesName, Context.MODE_PRIVATE);

        try {
            Map<MiniCircle, MiniCircleMember.Role> savedRoles = JSON.parseObject(preferences.getString("circleMap", ""), new TypeReference<Map<MiniCircle, MiniCircleMember.Role>>() {
            });
            // nothing saved yet: keep the empty map
            if (savedRoles != null) {
                // A parse failure is swallowed by the catch and keeps the previous map.
                circleRoles = savedRoles;
            }
        } catch (Exception e) {
        }

        // With no saved id the default -1 is looked up, giving null unless some circle has id -1.
        currentCircle = findCircle(preferences.getInt("currentCircleId", -1));
    }


    /**
     * Rebuilds all state from the list, each circle with its own getRole. The current circle
     * survives by id: with current id 7, a list with ids 3 and 7 makes the new id-7 object
     * current, while a list without 7 leaves none. A null list changes nothing.
     */
    public void replaceCircles(List<MiniCircle> list) {
        if (list == null) {
            return;
        }
        int currentCircleId = -1;
        if (currentCircle != null) {
            currentCircleId = currentCircle.getId();
        }
        currentCircle = null;
        circleRoles.clear();
        for (MiniCircle circle : list) {
            if (circle.getId() == currentCircleId) {
                currentCircle = circle;
            }
            circleRoles.put(circle, circle.getRole());
        }

        saveToPreferences();
    }


    /**
     * Does nothing and calls no callback when not logged in. A failed request leaves state
     * untouched; success rebuilds it as replaceCircles does, and a null result clears everything.
     */
    public void fetchCircles(final CircleCallback callback) {
        if (!DalneLixApplicationLike.isLogin()) {
            return;
        }

        HttpClient.getInstance().request(ApiUrls.circleListUrl, null, new ListCallback<MiniCircle>(MiniCircle.class) {
            @Override
            public void onFailure(okhttp3.Call call, Exception ex) {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onSuccess(List<MiniCircle> result) {
                int currentCircleId = -1;
                if (currentCircle != null) {
                    currentCircleId = currentCircle.getId();
                }
                currentCircle = null;
                circleRoles.clear();
                if (result != null) {
                    for (MiniCircle circle : result) {
                        if (circle.getId() == currentCircleId) {
                            currentCircle = circle;
                        }
                        circleRoles.put(circle, circle.getRole());
                    }
                }
                if (callback != null) {
                    // The callback runs before saving, so changes it makes are part of the saved
                    // snapshot.
                    callback.onSuccess();
                }
                saveToPreferences();
            }
        });
    }

    /**
     * Clears memory only; the saved preferences stay.
     */
    public void clear() {
        circleRoles.clear();
        currentCircle = null;
    }

    public void saveToPreferences() {
        new SaveCircleTask().start();
    }

    private class SaveCircleTask extends Thread {
        /**
         * Field initializers run in the constructor on the caller's thread, so changes made after
         * this call don't reach this write.
         */
        private final int savedCircleId = currentCircle != null ? currentCircle.getId() : -1;
        private final String savedCircleMap = JSON.toJSONString(circleRoles);

        @Override
        public void run() {
            // Without a top activity the write is dropped; the user id is read when the thread
            // runs.
            Activity activity = AppSession.getTopActivity();
            if (activity != null) {
                String circlePreferencesName = "circle_" + DalneLixApplicationLike.user.getId();
                SharedPreferences preferences = activity.getSharedPreferences(circlePreferencesName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("currentCircleId", savedCircleId);
                editor.putString("circleMap", savedCircleMap);
                editor.apply();
            }
        }
    }

    /**
     * onSuccess follows the rebuild from the response, onFailure a failed request.
     */
    public interface CircleCallback {
        void onSuccess();

        void onFailure();
    }

}
