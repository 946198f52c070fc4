package com.ey.sdk.stub;

import android.os.Handler;
import android.os.Looper;

import com.ey.sdk.base.common.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's own server (a service this machine lacks): it records tracked events and
 * user properties in memory, serves the cloud config and the pending rewards of the data file
 * game_server.json beside it, and hands each user's rewards out once.
 */
public class GameServer {
    /** Every tracked event: {"channel", "name", "value"}. */
    public final List<JSONObject> events = new ArrayList<>();
    /** The user properties, merged from every trackUserSet call. */
    public final JSONObject userProperties = new JSONObject();
    private final JSONObject data;

    public GameServer() {
        try {
            data = new JSONObject(new Scanner(GameServer.class.getResourceAsStream("game_server.json"), "UTF-8")
                    .useDelimiter("\\A").next());
        } catch (JSONException e) {
            throw new IllegalStateException("game_server.json", e);
        }
    }

    public void track(int channel, String name, JSONObject value) {
        try {
            events.add(new JSONObject().put("channel", channel).put("name", name).put("value", value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Log.d("server track " + channel + " " + name + " " + value);
    }

    public void trackUserSet(String json) {
        try {
            JSONObject props = new JSONObject(json);
            for (Iterator<String> keys = props.keys(); keys.hasNext(); ) {
                String key = keys.next();
                userProperties.put(key, props.get(key));
            }
        } catch (JSONException e) {
            Log.w("server trackUserSet: not a JSON object: " + json);
            return;
        }
        Log.d("server user properties " + userProperties);
    }

    /** Answers later on the main thread with the config object. */
    public void fetchConfig(Consumer<JSONObject> callback) {
        JSONObject config = data.optJSONObject("config");
        new Handler(Looper.getMainLooper()).post(() -> callback.accept(config));
    }

    /** The user's pending rewards as a JSON array text, removed once delivered; "[]" when none. */
    public String getRewardMessage(String userId) {
        JSONArray rewards = (JSONArray) data.optJSONObject("rewards").remove(userId);
        return rewards == null ? "[]" : rewards.toString();
    }
}
