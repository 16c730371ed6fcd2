/*
 * Hosts a three-page wizard in a pager but builds it only once a network is present. onCreate
 * checks connectivity, registers a broadcast receiver and, on API 21+, a NetworkCallback that
 * re-sends network availability and loss as a private broadcast handled by that same receiver.
 * Whenever a connection is found, hideNoConnection calls loadData, which fetches custom settings,
 * fills the shared wallpaper lists, sets the first wallpaper as current in WlpManager and only
 * then calls initViews. The back and next buttons and the back key walk the pager; next on the
 * last page posts an Apply event on EventBus instead of moving.
 */
package com.app.wallpaperpack;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.app.wallpaperpack.adapters.FragmentsAdapter;
import com.app.wallpaperpack.data.AnalyticsManager;
import com.app.wallpaperpack.data.CustomSettings;
import com.app.wallpaperpack.data.LiveWallpaper;
import com.app.wallpaperpack.data.Wallpaper;
import com.app.wallpaperpack.data.WallpaperEvent;
import com.app.wallpaperpack.data.WlpManager;
import com.app.wallpaperpack.fragments.AnalyticsFragment;
import com.app.wallpaperpack.fragments.ChooseFragment;
import com.app.wallpaperpack.fragments.CropFragment;
import com.app.wallpaperpack.fragments.filters.FiltersFragment;
import com.app.wallpaperpack.utils.AppUtils;
import com.app.wallpaperpack.widgets.FragmentsViewPager;
import com.app.wallpaperpack.widgets.InkPageIndicator;
import com.app.wallpaperpack.widgets.LoadingScreenDialog;
import com.app.wallpaperpack.widgets.animations.ViewTranslationWrapper;
import com.app.wallpaperpack.widgets.animations.wrappers.BackButtonTranslationWrapper;
import com.timmystudios.tmelib.TmeAppCompatActivity;
import com.timmystudios.tmelib.TmeCustomSettings;
import com.timmystudios.tmelib.TmeResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends TmeAppCompatActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    /**
     * Private action used on API 21+ in place of the system connectivity broadcast; the receiver
     * accepts only this action there and only CONNECTIVITY_ACTION below 21, so one network change
     * is not handled twice.
     */
    public static final String CONNECTIVITY_ACTION_LOLLIPOP = "com.app.wallpaperpack.CONNECTIVITY_ACTION_LOLLIPOP";

    private ImageButton backButton, nextButton;
    private ImageView noConnection;
    private FragmentsViewPager fragmentsViewPager;
    private InkPageIndicator inkPageIndicator;
    private FragmentsAdapter fragmentsAdapter;
    /**
     * Reacts to connectivity changes: if a network is active or connecting, hideNoConnection runs,
     * which reloads data and rebuilds the pages. A lost network changes nothing here; the
     * no-connection screen is shown only by the check in onCreate.
     */
    private BroadcastReceiver mNetworkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ((Build.VERSION.SDK_INT < 21 && TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION) || Build.VERSION.SDK_INT >= 21 && TextUtils.equals(action, CONNECTIVITY_ACTION_LOLLIPOP))) {
                Bundle extras = intent.getExtras();
                if (null != extras) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // isConnectedOrConnecting is looser than the isConnected test in
                    // checkConnectivity, so a network that is still connecting already triggers a
                    // load here.
                    boolean connected = null != networkInfo && networkInfo.isConnectedOrConnecting();
                    if (connected) {
                        hideNoConnection();
                    }
                }
                intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE);
            }
        }
    };
    /**
     * Created and registered only on API 21+; it stays null on older devices.
     */
    private ConnectivityManager.NetworkCallback connectivityCallback;
    private ConnectivityManager connectivityManager;

    /**
     * Filled by loadData; both lists are null until the first settings result arrives, so the
     * getters return null before then.
     */
    private List<Wallpaper> wallpapers;
    private List<LiveWallpaper> liveWallpapers;

    private ViewTranslationWrapper backButtonTranslationWrapper;
    private boolean justRefresh;
    private boolean isLargeDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //Load Data, or show the no-connection screen until a network comes back
        checkConnectivity();
        registerNetworkActivity();

        //Loading Splash Screen
        final LoadingScreenDialog screenDialog = LoadingScreenDialog.show(this, getString(R.string.loading_resources));
        AnalyticsManager.trackScreen("wallpapers_load_screen");
        // After a fixed one-second delay the splash closes whether or not loading has finished;
        // the null checks cover the case where initViews has not run yet (no connection, or
        // settings still loading), and then no screen is tracked.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                screenDialog.dismiss();
                if(null != fragmentsAdapter && null != fragmentsViewPager) {
                    AnalyticsManager.trackScreen(fragmentsAdapter.getPageTitle(fragmentsViewPager.getCurrentItem()).toString());
                }
            }
        }, 1000);

    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so the receiver and callback are released while the activity is
        // still valid.
        unregisterNetworkActivity();
        super.onDestroy();
    }

    /**
     * Runs at the end of each loadData result, so it can run more than once; each run creates a
     * fresh adapter holding the three pages.
     */
    private void initViews() {
        fragmentsViewPager = (FragmentsViewPager) findViewById(R.id.slides_view_pager);
        fragmentsViewPager.addOnPageChangeListener(this);
        inkPageIndicator = (InkPageIndicator) findViewById(R.id.ink_page_indicator);
        fragmentsAdapter = new FragmentsAdapter(this.getSupportFragmentManager());
        // One tint list is shared by both buttons.
        ColorStateList fabTintList = ColorStateList.valueOf(getResources().getColor(R.color.slide_buttons));
        backButton = (ImageButton) findViewById(R.id.button_back);
        backButton.setOnClickListener(this);
        backButtonTranslationWrapper = new BackButtonTranslationWrapper(backButton);
        ViewCompat.setBackgroundTintList(backButton, fabTintList);
        nextButton = (ImageButton) findViewById(R.id.button_next);
        nextButton.setOnClickListener(this);
        ViewCompat.setBackgroundTintList(nextButton, fabTintList);

        //Add Fragments
        addFragment(ChooseFragment.newInstance());
        addFragment(FiltersFragment.newInstance());
        addFragment(CropFragment.newInstance());

        //Set Content
        fragmentsViewPager.setAdapter(fragmentsAdapter);
        inkPageIndicator.setViewPager(fragmentsViewPager);
        justRefresh = true;
        // Cached here so callers can read it through isLargeDevice() without recomputing.
        isLargeDevice = AppUtils.isLargeDevice(this);
    }

    public List<Wallpaper> getWallpapers() {
        return wallpapers;
    }

    public List<LiveWallpaper> getLiveWallpapers() {
        return liveWallpapers;
    }

    public boolean isLargeDevice(){
        return isLargeDevice;
    }

    private void addFragment(AnalyticsFragment fragment) {
        fragmentsAdapter.addItem(fragment);
    }

    /**
     * On page 0, or before the pager exists because data has not loaded, back closes the activity;
     * otherwise it goes to the pager's previous item.
     */
    private void moveBack() {
        if (null != fragmentsViewPager) {
            if (fragmentsViewPager.getCurrentItem() != 0) {
                int newPosition = fragmentsViewPager.getPreviousItem();
                fragmentsViewPager.setCurrentItem(newPosition);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Reached only through the next button, whose listener is set in initViews, so the pager and
     * adapter exist. On the last page it posts WallpaperEvent.Apply to subscribers instead of
     * moving.
     */
    private void moveForward() {
        if (fragmentsViewPager.getCurrentItem() != fragmentsAdapter.getCount() - 1) {
            int newPosition = fragmentsViewPager.getNextItem();
            fragmentsViewPager.setCurrentItem(newPosition);
        } else {
            EventBus.getDefault().post(new WallpaperEvent.Apply());
        }
    }

    @Override
    public void onBackPressed() {
        moveBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back: {
                moveBack();
                break;
            }
            case R.id.button_next: {
                moveForward();
                break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only the scroll between pages 0 and 1 drives the back button's entry animation;
        // positionOffset runs from 0 to 1 as page 1 comes in, e.g. 0.5 halfway.
        if (position == 0) {
            backButtonTranslationWrapper.enterTranslate(positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The next button shows a finish icon on the last page, matching moveForward posting Apply
        // there.
        if (position == fragmentsAdapter.getLastItemPosition()) {
            nextButton.setImageResource(R.drawable.ic_finish);
        } else {
            nextButton.setImageResource(R.drawable.ic_next);
        }
        AnalyticsManager.trackScreen(fragmentsAdapter.getPageTitle(position).toString());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Fetches settings through the base activity; the callback creates the lists or clears the
     * existing ones, so repeated loads after reconnects do not duplicate entries.
     */
    private void loadData() {
        getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(TmeCustomSettings result) {
                if(null == wallpapers) {
                    wallpapers = new ArrayList<>();
                } else {
                    wallpapers.clear();
                }
                if(null == liveWallpapers) {
                    liveWallpapers = new ArrayList<>();
                } else{
                    liveWallpapers.clear();
                }
                CustomSettings customSettings = (CustomSettings) result;
                // If the store sends no wallpapers, two bundled drawables are used instead, so the
                // list is never empty and get(0) below has an element. Live wallpapers get no
                // default and may stay empty.
                if(!customSettings.storeData.wallpapers.isEmpty()) {
                    wallpapers.addAll(customSettings.storeData.wallpapers);
                } else{
                    //Default Wallpapers
                    wallpapers.add(new Wallpaper(R.drawable.wallpaper_1_file));
                    wallpapers.add(new Wallpaper(R.drawable.wallpaper_2_file));
                }
                if(!customSettings.storeData.livewallpapers.isEmpty()) {
                    liveWallpapers.addAll(customSettings.storeData.livewallpapers);
                }

                // Sets the current wallpaper before initViews, so one is in place when the pages
                // are built.
                WlpManager.getInstance().setCurrentWallpaper(wallpapers.get(0));
                initViews();
            }
        });
    }

    /**
     * One-shot check at startup, using isConnected, which is stricter than the receiver's test.
     */
    private void checkConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected) {
            showNoConnection();
        } else {
            hideNoConnection();
        }
    }

    /**
     * Hides the bottom bar and pager and shows the no-connection image; the ViewStub is inflated
     * on first use and the resulting view is reused afterwards.
     */
    private void showNoConnection() {
        findViewById(R.id.fl_bottom).setVisibility(View.GONE);
        findViewById(R.id.slides_view_pager).setVisibility(View.GONE);

        if (noConnection == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.stub_no_connection);
            noConnection = (ImageView) stub.inflate();
        }

        // Below Lollipop the stub is inflated but no drawable or visibility change is applied
        // here.
        if(AppUtils.atLeastLollipop()) {
            AnimatedVectorDrawable avd = (AnimatedVectorDrawable) getDrawable(R.drawable.avd_no_connection);
            // Avoids restarting the animation if the drawable already reports running.
            if (null != noConnection && null != avd && !avd.isRunning()) {
                noConnection.setImageDrawable(avd);
                noConnection.setVisibility(View.VISIBLE);
                avd.start();
            }
        }
    }

    /**
     * Restores the layout and starts a fresh load; every call reloads the data.
     */
    private void hideNoConnection() {
        findViewById(R.id.fl_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.slides_view_pager).setVisibility(View.VISIBLE);

        if (noConnection != null) {
            noConnection.setVisibility(View.GONE);
        }

        loadData();
    }

    /**
     * Both actions are registered on every version; the receiver picks the one that matches the
     * SDK level.
     */
    private void registerNetworkActivity() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(CONNECTIVITY_ACTION_LOLLIPOP);

        this.registerReceiver(mNetworkBroadcastReceiver, filter);

        registerConnectivityActionLollipop();
    }

    private void unregisterNetworkActivity() {
        if (mNetworkBroadcastReceiver != null) {
            try {
                // unregisterReceiver throws if the receiver is not registered; the catch keeps
                // onDestroy from crashing.
                unregisterReceiver(mNetworkBroadcastReceiver);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // connectivityManager is assigned only on API 21+, so it is null on older devices.
        if (connectivityManager != null && AppUtils.atLeastLollipop()) {
            connectivityManager.unregisterNetworkCallback(connectivityCallback);
        }
    }

    /**
     * Registers a callback for a default NetworkRequest and turns onAvailable and onLost into the
     * private broadcast with EXTRA_NO_CONNECTIVITY set to false and true, so the receiver handles
     * both API paths the same way.
     */
    @TargetApi(21)
    private void registerConnectivityActionLollipop() {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        connectivityCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Intent intent = new Intent(CONNECTIVITY_ACTION_LOLLIPOP);
                intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                sendBroadcast(intent);
            }

            @Override
            public void onLost(Network network) {
                Intent intent = new Intent(CONNECTIVITY_ACTION_LOLLIPOP);
                intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
                sendBroadcast(intent);
            }
        };
        connectivityManager.registerNetworkCallback(builder.build(), connectivityCallback);
    }
}
