/*
 * Fetches the category list with the access token from ODTPresenter, stores the parsed categories
 * in AppDAO and reports the outcome through the DatabaseUpdateNotifier given to the constructor.
 * That notifier is the only path back to the caller: databaseChanged after a store,
 * onDatabaseOrNetworkError after a failed request.
 */
package com.brivovio.Discover;

import android.content.Context;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.Database.AppDAO;
import com.brivovio.Database.DatabaseUpdateNotifier;
import com.brivovio.Models.CategoryApiResponse;
import com.brivovio.ODTPresenter;

/**
 * Presenter for the category lists
 */
public class CategoryListPresenter extends ODTPresenter {

    /**
     * Created with the presenter, so every fetch from this presenter goes through the same
     * manager.
     */
    private DiscoverApiManager mDiscoverApiManager = new DiscoverApiManager();

    private DatabaseUpdateNotifier mDatabaseUpdateNotifier;

    public CategoryListPresenter(DatabaseUpdateNotifier databaseUpdateNotifier, Context context) {
        super(context);
        this.mDatabaseUpdateNotifier = databaseUpdateNotifier;
    }

    /**
     * Fetches all categories, stores them through AppDAO.setCategories and tells the notifier.
     */
    public void retrieveCategoriesFromApi(final Context context) {
        mDiscoverApiManager.getAllCategories(getmAccessToken(), context, new JSONReturner() {
            @Override
            public void onSuccess(String responseString) {
                CategoryApiResponse categoryApiResponse = mJSONTransformer.categoriesFromJSONString(responseString);
                // When the transformer cannot parse the body it returns null; then nothing is
                // stored and neither notifier callback fires, so the caller hears no result at
                // all.
                if(categoryApiResponse != null) {
                    AppDAO.getInstance().setCategories(categoryApiResponse.mCategories, context);
                    mDatabaseUpdateNotifier.databaseChanged();
                }
            }

            @Override
            public void onFailure(String responseString) {
                // The response body is dropped; the notifier only learns that the request failed.
                mDatabaseUpdateNotifier.onDatabaseOrNetworkError();
            }
        });
    }
}
