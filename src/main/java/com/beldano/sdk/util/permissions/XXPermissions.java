/*
 * Requests runtime permissions through a chained builder: with() takes the activity, permission()
 * collects names and request() checks them. When all are granted the callback answers at once.
 * Otherwise a headless RequestFragment is added to the activity. In its onCreate it asks the
 * system for the missing permissions. When the result arrives it removes itself and checks the
 * whole list again. The callback then gets hasPermission with a copy of every requested
 * permission, or noPermission with those still denied and quick set to false.
 */
package com.beldano.sdk.util.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests: XXPermissions.with(activity).permission(p).request(callback).
 */
public class XXPermissions {
    private static final int REQUEST_CODE = 1025;
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    /**
     * Answers at once when everything is granted, else asks the system and answers once the player has answered.
     */
    public void request(OnPermission callback) {
        // Only the missing permissions are asked for; with no permission added the list is empty
        // and hasPermission fires with an empty list.
        List<String> denied = denied();
        if (denied.isEmpty()) {
            callback.hasPermission(new ArrayList<>(permissions), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // The fragment keeps the builder, so the result is checked against the same activity and
        // list.
        fragment.request = this;
        fragment.callback = callback;
        fragment.denied = denied.toArray(new String[0]);
        // kept when the activity is recreated (the device rotates) while the system asks
        fragment.setRetainInstance(true);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(fragment, "aw_permissions").commitAllowingStateLoss();
    }

    /**
     * Headless fragment that receives the system's answer to the request.
     */
    public static class RequestFragment extends Fragment {
        XXPermissions request;
        OnPermission callback;
        String[] denied;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The system dialog is asked for only once the committed fragment is attached and
            // created.
            requestPermissions(denied, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // The grant results passed in are not read; checkSelfPermission is run again over
            // every requested permission, so ones granted before the request count too.
            List<String> stillDenied = request.denied();
            if (stillDenied.isEmpty()) {
                callback.hasPermission(new ArrayList<>(request.permissions), true);
            } else {
                callback.noPermission(stillDenied, false);
            }
        }
    }

    private List<String> denied() {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied;
    }
}
