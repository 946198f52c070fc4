/*
 * Hosts the Cocos game and ties it to the helper layer. onCreate registers the activity both as
 * the context and as the HelperListener. Each later lifecycle, intent, activity-result and
 * permission callback goes to HelperInterface after the framework's own handling. The helper talks
 * back to the game through callToCocos, which runs the given string as JavaScript in the Cocos
 * engine.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrevex.sdk.cocos.helper.HelperInterface;
import com.dalrevex.sdk.cocos.helper.HelperListener;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The game's start: sets up the JS bridge, then forwards each lifecycle callback to it.
 */
public class AppActivity extends Activity implements HelperListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before the helper's onCreate, so the helper already holds the activity and its
        // listener when onCreate work starts.
        HelperInterface.init(this, this);
        HelperInterface.onCreate(this);
    }

    @Override
    public void callToCocos(String cmd) {
        // cmd is evaluated as JavaScript exactly as given. Callers build guarded calls such as
        // window.F && window.F('...'), so a missing JS handler is skipped instead of throwing.
        Cocos2dxJavascriptJavaBridge.evalString(cmd);
    }

    @Override
    protected void onStart() {
        super.onStart();
        HelperInterface.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        HelperInterface.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HelperInterface.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HelperInterface.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        HelperInterface.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HelperInterface.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HelperInterface.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Passes the new intent on after the framework's handling, so the helper sees any intent
        // delivered to this running activity.
        super.onNewIntent(intent);
        HelperInterface.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request and result codes are passed through untouched, so the helper matches the
        // results of activities it started itself.
        HelperInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HelperInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
