package com.brivovio;

import android.content.Context;

import com.brivovio.APIManager.JSONTransformer;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;

/**
 * This is a base class used to ensure sub classes of this model will contain any one of it's contained items
 * such as the current page in an paged list, JSONTransformers, and such
 */
public class ODTPresenter {

    protected JSONTransformer mJSONTransformer;
    /**
     * Paging starts at 1, the first page of a paged list.
     */
    public int currentPage = 1;

    private String mAccessToken;
    private Context mContext;

    public ODTPresenter() {
        mJSONTransformer = new JSONTransformer();
    }

    public ODTPresenter(Context context) {
        mContext = context;
        mAccessToken = SharedPreferencesManager.getAccessToken(context);
        mJSONTransformer = new JSONTransformer();
    }

    /**
     * Reads the token from shared preferences on every call, so a token refreshed after
     * construction is returned. mContext is set only by the Context constructor.
     */
    public String getmAccessToken() {
        return SharedPreferencesManager.getAccessToken(mContext);
    }
}
