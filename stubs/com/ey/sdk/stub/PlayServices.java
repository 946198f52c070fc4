/*
 * Every call answers synchronously on the caller's thread, whereas the Play Games, asset-delivery
 * and update APIs it stands in for report results asynchronously.
 */
package com.ey.sdk.stub;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IEasyListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Google Play services (not on this machine): Play Games sign-in, saved game,
 * leaderboards, achievements and events; asset packs; in-app update; advertising id; the
 * privacy-options form. State is kept in memory; the asset packs are folders under the app's files
 * dir. Every Play Games answer goes to listener.onSnapshotResult(member name, "0" ok / "1" failed,
 * JSON data).
 */
public class PlayServices {
    private static final String STATUS_COMPLETED = "4";
    private static final String STATUS_NOT_INSTALLED = "8";

    private final Context context;
    private final IEasyListener listener;
    private boolean signedIn;
    private String snapshot;
    /** leaderboardId → submitted scores; the best is the player's score. */
    private final Map<String, List<Long>> scores = new HashMap<>();
    /** achievementId → {"unlocked", "steps"}. */
    private final Map<String, Map<String, Object>> achievements = new HashMap<>();
    private final Map<String, Integer> events = new HashMap<>();

    public PlayServices(Context context, IEasyListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private void answer(String action, boolean ok, Object data) {
        listener.onSnapshotResult(action, ok ? "0" : "1", data.toString());
    }

    public void loadSnapshot() {
        answer("loadSnapshot", snapshot != null, snapshot == null ? "" : snapshot);
    }

    public void saveSnapshot(String text) {
        snapshot = text;
        answer("saveSnapshot", true, new JSONObject(Map.of("size", text.length())));
    }

    /**
     * Sign-in always succeeds with no account picker, unlike Play Games, which can fail or need
     * the user.
     */
    public void loginGooglePlayGame() {
        signedIn = true;
        answer("loginGooglePlayGame", true, new JSONObject(Map.of("isAuthenticated", true)));
    }

    public void isAuthenticatedGooglePlayGame() {
        answer("isAuthenticatedGooglePlayGame", signedIn, new JSONObject(Map.of("isAuthenticated", signedIn)));
    }

    /** The player's best score; time span and collection make no difference with one player. */
    public void loadCurrentPlayerLeaderboardScore(String leaderboardID, int time, int collection) {
        List<Long> list = sorted(leaderboardID);
        answer("loadCurrentPlayerLeaderboardScore", !list.isEmpty(), new JSONObject(list.isEmpty()
                ? Map.of("leaderboardId", leaderboardID)
                : Map.of("leaderboardId", leaderboardID, "score", list.get(0))));
    }

    /** The submitted scores, best first, at most number of them. */
    public void loadTopScores(String leaderboardID, int time, int collection, int number, boolean forceReload) {
        answer("loadTopScores", true, ranking(leaderboardID, number));
    }

    public void submitScore(String leaderboardID, String score) {
        scores.computeIfAbsent(leaderboardID, k -> new ArrayList<>()).add(Long.parseLong(score));
        answer("submitScore", true, new JSONObject(Map.of("leaderboardId", leaderboardID,
                "score", sorted(leaderboardID).get(0))));
    }

    public void showLeaderboard(String leaderboardID) {
        answer("showLeaderboard", true, ranking(leaderboardID, Integer.MAX_VALUE));
    }

    public void showAchievements() {
        answer("showAchievements", true, new JSONObject(achievements));
    }

    public void unlockAchievement(String achievementID) {
        achievement(achievementID).put("unlocked", true);
        answer("unlockAchievement", true, new JSONObject(Map.of(achievementID, achievement(achievementID))));
    }

    public void incrementAchievement(String achievementID, int amount) {
        // Steps only add up and never unlock the achievement; Play Games unlocks an incremental
        // achievement once its total steps are reached.
        achievement(achievementID).merge("steps", amount, (a, b) -> (Integer) a + (Integer) b);
        answer("incrementAchievement", true, new JSONObject(Map.of(achievementID, achievement(achievementID))));
    }

    public void loadActiveEvents(String eventID) {
        answer("loadActiveEvents", true, new JSONObject(Map.of("eventId", eventID,
                "value", events.getOrDefault(eventID, 0))));
    }

    public void incrementActiveEvent(String eventID, int amount) {
        events.merge(eventID, amount, Integer::sum);
        answer("incrementActiveEvent", true, new JSONObject(Map.of("eventId", eventID, "value", events.get(eventID))));
    }

    private List<Long> sorted(String leaderboardID) {
        List<Long> list = new ArrayList<>(scores.getOrDefault(leaderboardID, List.of()));
        list.sort(Comparator.reverseOrder());
        return list;
    }

    private JSONArray ranking(String leaderboardID, int number) {
        JSONArray ranking = new JSONArray();
        List<Long> list = sorted(leaderboardID);
        // Every submitted score is its own rank entry, whereas a Play Games leaderboard lists one
        // best score per player.
        for (int i = 0; i < list.size() && i < number; i++) {
            ranking.put(new JSONObject(Map.of("rank", i + 1, "score", list.get(i))));
        }
        return ranking;
    }

    private Map<String, Object> achievement(String achievementID) {
        return achievements.computeIfAbsent(achievementID,
                k -> new HashMap<>(Map.of("unlocked", false, "steps", 0)));
    }

    /** Delivers the pack at once: makes its folder and reports completed (4). */
    public void requestAssetDelivery(String packName) {
        packDir(packName).mkdirs();
        reportPack(packName);
    }

    public String getAssetPath(String packName) {
        File dir = packDir(packName);
        return dir.isDirectory() ? dir.getPath() : "";
    }

    public void removePack(String packName) {
        delete(packDir(packName));
        reportPack(packName);
    }

    /** Delivery never stays in progress here, so cancelling only reports the pack's status. */
    public void cancelPack(String packName) {
        reportPack(packName);
    }

    private File packDir(String packName) {
        return new File(context.getFilesDir(), "assetpacks/" + packName);
    }

    private void reportPack(String packName) {
        String path = getAssetPath(packName);
        listener.onPadResult(path.isEmpty() ? STATUS_NOT_INSTALLED : STATUS_COMPLETED,
                new JSONObject(Map.of("packName", packName, "path", path)).toString());
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** No update is ever available here (1 = UPDATE_NOT_AVAILABLE). */
    public String getUpdateInfo() {
        try {
            long versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
            return new JSONObject(Map.of("updateAvailability", 1, "versionCode", versionCode)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void startUpdate() {
        Log.d("play services: no update available");
    }

    /** A random advertising id, made once and kept in SharedPreferences. */
    public String getGaid() {
        SharedPreferences prefs = context.getSharedPreferences("play_services", Context.MODE_PRIVATE);
        if (!prefs.contains("gaid")) {
            prefs.edit().putString("gaid", UUID.randomUUID().toString()).apply();
        }
        return prefs.getString("gaid", "");
    }

    public void showPrivacyOptions() {
        Log.d("play services: no privacy options form on this host");
    }
}
