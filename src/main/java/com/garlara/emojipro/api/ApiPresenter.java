/*
 * Turns each server call into an ApiService Observable and hands it, with the caller's observer,
 * to BasePresenter.request. Every constructor casts its argument to PresentView, so the activity
 * or fragment passed in must implement that interface or construction throws ClassCastException.
 * The ApiService is taken from the ApiClient singleton when the presenter is created, so all
 * presenters share one Retrofit proxy.
 */
package com.garlara.emojipro.api;

import com.garlara.baselib.present.BasePresenter;
import com.garlara.baselib.present.PresentView;
import com.garlara.baselib.util.DeviceInfo;
import com.trello.rxlifecycle4.components.RxActivity;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle4.components.support.RxFragment;
import com.trello.rxlifecycle4.components.support.RxFragmentActivity;

import io.reactivex.rxjava3.core.Observer;

import java.util.HashMap;

public class ApiPresenter extends BasePresenter {

    private ApiService apiService = ApiClient.getInstance().getApiService();

    public ApiPresenter(RxActivity context) {
        super(context, (PresentView) context);
    }

    public ApiPresenter(RxFragmentActivity context) {
        super(context, (PresentView) context);
    }

    public ApiPresenter(RxFragment context) {
        super(context, (PresentView) context);
    }

    public ApiPresenter(RxAppCompatActivity context) {
        super(context, (PresentView) context);
    }

    public void getVersion(Observer observer) {
        HashMap<String, String> map = new HashMap<>();
        // Sends the installed app's version name as the version query parameter.
        map.put("version", DeviceInfo.getVersionName());
        request(apiService.getVersion(map), observer);
    }

    public void getCategories(Observer observer) {
        request(apiService.getCategories(), observer);
    }

    public void getPicturesByCategory(String CategoryId, Observer observer) {
        HashMap<String, String> map = new HashMap<>();
        // Map keys are sent as-is, so their capitalisation must match the parameter names the
        // server expects.
        map.put("CategoryId", CategoryId);

        request(apiService.getPictures(map), observer);
    }

    public void onekeyLogin(String Username, String ClientId,Observer observer) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Username", Username);
        map.put("ClientId",ClientId);

        request(apiService.onekeyLogin(map), observer);
    }

}
