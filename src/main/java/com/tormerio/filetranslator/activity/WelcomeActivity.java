/*
 * Runs the intro: six swipeable slides with a row of dots, and a button that leads to
 * SplashActivity. Each time the activity is created, it also creates a notification channel on
 * Android O and later and subscribes to the "general" messaging topic. The "isfirsttimelaunch"
 * preference, which defaults to true, is set to false when the user skips or finishes the intro.
 * Once it is false, onCreate starts SplashActivity directly. Any extras this activity received are
 * forwarded to SplashActivity.
 */
package com.tormerio.filetranslator.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.tormerio.filetranslator.R;

import base.BaseActivity;

import helpers.PrefsStore;

public class WelcomeActivity extends BaseActivity {
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private Button skipButton;
    private TextView[] dotViews;
    private int[] slideLayouts;
    /**
     * Built once in onCreate and reused by both exits, so the forwarded extras reach
     * SplashActivity either way.
     */
    private Intent homeIntent;
    private PrefsStore prefs;

    private static final int defaultMode = Context.MODE_PRIVATE;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = new PrefsStore(this);

        Bundle extras = getIntent().getExtras();

        homeIntent = new Intent(this, SplashActivity.class);
        if (extras != null) {
            homeIntent.putExtras(extras);
        }

        // Notification channel for incoming messages
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Sets channel id "note1" with high importance, lights, vibration and the default
            // notification sound. Android keeps an existing channel's behaviour, so these settings
            // take effect only when the channel is first created.
            NotificationChannel channel = new NotificationChannel("note1",
                    "General",
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            channel.enableLights(true);
            channel.enableVibration(true);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Subscribe to the "general" messaging topic
        // Subscribes to the "general" topic on every launch. The finished task goes to
        // TopicSubscribeListener.
        FirebaseMessaging.getInstance().subscribeToTopic("general").addOnCompleteListener(new TopicSubscribeListener());

        // The flag defaults to true, so a fresh install goes on to the intro. Only after the intro
        // has been left once does this branch jump to SplashActivity.
        if (!prefs.preferences.getBoolean("isfirsttimelaunch", true)) {
            //initiate prefs editor
            prefs.editor = prefs.preferences.edit();
            prefs.editor.putBoolean("isfirsttimelaunch", false);
            prefs.editor.commit();

            startActivity(homeIntent);
            finish();
        }

        View decorView = getWindow().getDecorView();
        // Immersive sticky full screen: the status and navigation bars hide, reappear briefly on a
        // swipe from the edge, and the layout stays stable behind them.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        decorView.setSystemUiVisibility(uiOptions);

        setContentView(R.layout.activity_welcome);

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        skipButton = findViewById(R.id.btn_skip);

        // The slide count drives the adapter's page count, the number of dots, and the last-page
        // check in pageListener.
        slideLayouts = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3,
                R.layout.welcome_slide4,
                R.layout.welcome_slide5,
                R.layout.welcome_slide6
        };

        // The dots are drawn before the adapter is attached because the page listener fires only
        // on page changes, so it would never draw the first page's dots.
        addDots(0);

        SlidePagerAdapter pageviewAdapter = new SlidePagerAdapter();
        viewPager.setAdapter(pageviewAdapter);
        viewPager.addOnPageChangeListener(pageListener);
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //initiate prefs editor
                prefs.editor = prefs.preferences.edit();
                // commit writes synchronously, so the flag is stored before SplashActivity starts.
                prefs.editor.putBoolean("isfirsttimelaunch", false);
                prefs.editor.commit();

                startActivity(homeIntent);
                finish();
            }
        });
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int pageNum) {
            addDots(pageNum);
            if (pageNum == 0) {
                skipButton.setTextColor(getResources().getColor(R.color.colorWhiteDim));
            } else {
                skipButton.setTextColor(getResources().getColor(R.color.colorWhite));
            }

            // On the last slide, index 5, the same button shows the start label but still runs the
            // handler that saves the flag and opens SplashActivity.
            if (pageNum == slideLayouts.length - 1) {
                skipButton.setText(getApplicationContext().getString(R.string.getstart) + "   ");
            } else {
                skipButton.setText(getApplicationContext().getString(R.string.skip));
            }
        }
    };

    /**
     * Rebuilds every dot on each page change. All dots first take the current page's inactive
     * colour, then the dot at position takes that page's active colour. Both colour arrays are
     * indexed by page, so each needs an entry for every slide.
     */
    private void addDots(int position) {
        dotViews = new TextView[slideLayouts.length];

        int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(this);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(35);
            dotViews[i].setTextColor(inactiveColors[position]);
            dotsLayout.addView(dotViews[i]);
        }

        if (dotViews.length > 0)
            dotViews[position].setTextColor(activeColors[position]);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class SlidePagerAdapter extends PagerAdapter {

        SlidePagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflates a slide on demand. attachToRoot is false, so the view is added by hand and
            // returned as its own key, which isViewFromObject compares by identity and destroyItem
            // removes.
            View slide = LayoutInflater.from(WelcomeActivity.this).inflate(slideLayouts[position], container, false);
            container.addView(slide);
            return slide;
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
