// Stand-in for the Twitter Kit class of this name, written for this project; not the vendor's code.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.StatusesService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import retrofit.http.GET;

/**
 * Serves a subclass's retrofit-annotated service interface without any network: GET users/show
 * answers, on the main looper, with the account signed in on this device (Twitter.setDeviceAccount)
 * when its id is the one asked and this client has a session; anything else fails.
 */
public class TwitterApiClient {

    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public StatusesService getStatusesService() {
        return new StatusesService(session);
    }

    @SuppressWarnings("unchecked")
    protected <T> T getService(Class<T> cls) {
        return (T) Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[] {cls}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                final Callback<Object> callback = (Callback<Object>) args[args.length - 1];
                GET get = method.getAnnotation(GET.class);
                User account = Twitter.getDeviceAccount();
                final Object answer = get != null && get.value().contains("users/show") && session != null
                        && account != null && args[0] instanceof Long && account.id == (Long) args[0] ? account : null;
                final String path = get == null ? method.getName() : get.value();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer != null) {
                            callback.success(new Result<>(answer));
                        } else {
                            callback.failure(new TwitterException("No answer for " + path));
                        }
                    }
                });
                return null;
            }
        });
    }
}
