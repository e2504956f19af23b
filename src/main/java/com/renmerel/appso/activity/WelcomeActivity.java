/*
 * Shows a full-screen welcome sequence that the user swipes through. onCreate hides the status bar
 * and loads four background colours into backgroundColors. It wires the skip, enter and next
 * controls to listener objects that each receive this activity, then attaches a
 * WelcomePagerAdapter to the ViewPager with a CircleIndicator bound to it. The views, currentPage,
 * lastPage and backgroundColors are package-visible, so code in the same package can reach them
 * through the activity reference.
 */
package com.renmerel.appso.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.adapter.WelcomePagerAdapter;

import me.relex.circleindicator.CircleIndicator;

public class WelcomeActivity extends android.support.v7.app.u {
    private WelcomePagerAdapter adapter;
    FrameLayout welcomeLayout;
    TextView skipView;
    TextView enterView;
    ImageView nextView;
    ViewPager viewPager;
    private CircleIndicator circleIndicator;
    int currentPage;
    int lastPage;
    /**
     * Filled in onCreate at indexes 0 to 3, in the order home, share, collection, profile; any
     * index outside 0 to 3 throws.
     */
    int[] backgroundColors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The full-screen flag is set before the content view is attached.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_welcome);

        // Starts at the first page; lastPage is not set here and keeps its default of 0.
        currentPage = 0;

        backgroundColors = new int[4];
        backgroundColors[0] = android.support.v4.content.a_2.b(this,
                R.color.welcomeHomeBackground);
        backgroundColors[1] = android.support.v4.content.a_2.b(this,
                R.color.welcomeShareBackground);
        backgroundColors[2] = android.support.v4.content.a_2.b(this,
                R.color.welcomeCollectionBackground);
        backgroundColors[3] = android.support.v4.content.a_2.b(this,
                R.color.welcomeProfileBackground);

        welcomeLayout = (FrameLayout) findViewById(R.id.welcome_fl);

        skipView = (TextView) findViewById(R.id.skip_tv);
        skipView.setOnClickListener(new SkipClickListener(this));

        enterView = (TextView) findViewById(R.id.enter_tv);
        enterView.setOnClickListener(new EnterClickListener(this));
        // The enter control starts hidden while the skip and next controls stay visible.
        enterView.setVisibility(View.GONE);

        nextView = (ImageView) findViewById(R.id.next_iv);
        nextView.setOnClickListener(new NextClickListener(this));

        adapter = new WelcomePagerAdapter(f());

        viewPager = (ViewPager) findViewById(R.id.welcome_view_pager);
        // A limit of 3 retains up to three pages on each side of the current one, so with four
        // pages none of them is torn down while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.a(new PageChangeListener(this));

        circleIndicator = (CircleIndicator) findViewById(R.id.pager_indicator);
        // The indicator is bound after the adapter is set on the pager.
        circleIndicator.setViewPager(viewPager);
    }
}
