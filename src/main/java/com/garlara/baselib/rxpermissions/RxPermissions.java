/*
 * Requests Android runtime permissions from RxJava code. request answers at once when every
 * permission is already held. Otherwise it attaches a UI-less RequestFragment, or reuses one found
 * by tag, and that fragment's requestPermissions call opens the system dialog. The fragment's
 * PublishSubject then passes the combined result back to the Observable's subscriber.
 */
package com.garlara.baselib.rxpermissions;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

/**
 * Asks for runtime permissions through a headless fragment; the Observable gives true once when
 * every permission asked for is granted, false otherwise.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(String... permissions) {
        // An empty list leaves granted true, so it yields true without a dialog.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= isGranted(permission);
        }
        if (granted) {
            return Observable.just(true);
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // Committing now attaches the fragment before requestPermissions runs on it, because
            // the fragment API throws for a fragment that is not attached.
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment.request(permissions);
    }

    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 42;

        /**
         * A PublishSubject keeps no past value, so the caller must subscribe before the user
         * answers. Every subscriber waiting at that point gets the same first result.
         */
        private final PublishSubject<Boolean> result = PublishSubject.create();

        Observable<Boolean> request(String[] permissions) {
            requestPermissions(permissions, REQUEST_CODE);
            // take(1) completes the stream after that one result.
            return result.take(1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty result array, as after an interrupted request, counts as denied. With two
            // permissions and one denied, the result is false.
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
            result.onNext(granted);
        }
    }
}
