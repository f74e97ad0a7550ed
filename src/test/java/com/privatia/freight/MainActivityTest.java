/*
 * Checks the main screen's startup: with a token and phone already saved, creating the activity
 * loads the home page with them as query parameters and an empty rollBackUrl, hides the title bar
 * and starts ForegroundService.
 */
package com.privatia.freight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.privatia.freight.activity.MainActivity;
import com.privatia.freight.entity.H5CachedEntity;
import com.privatia.freight.service.ForegroundService;
import com.privatia.freight.util.TokenStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsHomeWithSavedTokenAndStartsService() {
        H5CachedEntity entity = new H5CachedEntity();
        entity.setToken("tk1");
        entity.setPhone("13800000000");
        // Saved before the activity is built because the home URL is composed during setup.
        new TokenStore(RuntimeEnvironment.getApplication(), "SP_TOKEN").saveToken(entity);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        android.webkit.WebView page = (android.webkit.WebView) MainActivity.webView.getView();
        assertEquals("https://app.example/h5/?_token=tk1&phone=13800000000&rollBackUrl=", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar).getVisibility());
        // The started-service intent is checked by class name only.
        assertEquals(ForegroundService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
