/*
 * Runs a four-page swipeable tutorial with a circle page indicator, tints the status bar per page
 * and shows a swipe hint again once the user stops scrolling. Each scroll callback hides the hint
 * and restarts a two-second background timer, and that timer reaches the shared handler on the UI
 * thread. Reaching the last page cancels the timer. startChooseCountryActivity moves on to country
 * selection and closes the tutorial.
 */
package garremex.com.movistarsixseconds;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import garremex.com.movistarsixseconds.fragments.InstructionFragment;

public class TutorialActivity extends AppCompatActivity {

    Window window;
    Thread timer;
    boolean show = true;
    /**
     * Built on the main thread during activity construction, so messages sent from the timer
     * thread are handled here on the UI thread, where view visibility may be changed; the message
     * contents are ignored.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (show) {
                findViewById(R.id.swipe_button).setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * Finishing after starting the next screen takes the tutorial off the back stack, so Back from
     * country selection does not return here.
     */
    public void startChooseCountryActivity() {
        Intent mainIntent = new Intent(this, ChooseCountryActivity.class);
        this.startActivity(mainIntent);
        this.finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_tutorial);
        window = this.getWindow();
        // Status bar translucency must be off and system bar backgrounds drawn by the window for
        // the setStatusBarColor calls below to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        InstructionsPageAdapter adapter = new InstructionsPageAdapter(getSupportFragmentManager());

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager_instructions);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        CirclePageIndicator indicator = (CirclePageIndicator)
                findViewById(R.id.indicator);
        indicator.setStrokeColor(Color.WHITE);
        indicator.setFillColor(Color.WHITE);
        indicator.setViewPager(viewPager);
        // The listener goes to the indicator rather than the pager because setViewPager makes the
        // indicator the pager's own listener, and the indicator forwards the events.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int currentapiVersion = Build.VERSION.SDK_INT;

                // onPageScrolled fires many times during one drag, so the hint stays hidden and
                // the countdown restarts on every callback; the hint reappears two seconds after
                // the last one.
                findViewById(R.id.swipe_button).setVisibility(View.INVISIBLE);
                if (timer != null) {
                    timer.interrupt();
                }
                // Show the swipe hint again after two seconds without scrolling
                timer = new Thread() {

                    public void run() {
                        try {
                            sleep(2000);
                            handler.sendEmptyMessage(0);
                        } catch (InterruptedException e) {
                            // Interruption is the normal way to cancel: sleep throws, the message
                            // is never sent and the hint stays hidden.
                            e.printStackTrace();
                        }
                    }
                };
                timer.start();
                show = true;
                // position is the page at the left of the visible area, so while swiping from page
                // 2 to page 3 it stays 2. It becomes 3 only once the last page is fully shown,
                // which cancels the new timer and switches to the accent color.
                if (position > 2) {
                    timer.interrupt();
                    // setStatusBarColor exists only from API 21, hence the version check in both
                    // branches.
                    if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        window.setStatusBarColor(ContextCompat.getColor(TutorialActivity.this, R.color.colorAccent));
                    }

                } else {
                    if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        window.setStatusBarColor(ContextCompat.getColor(TutorialActivity.this, R.color.colorMorado));
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * Holds the four tutorial fragments, created once when the adapter is built, and hands them
     * out by index 0 to 3.
     */
    public class InstructionsPageAdapter extends FragmentStatePagerAdapter {
        private List<InstructionFragment> fragments;

        public InstructionsPageAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
            fragments.add(InstructionFragment.newInstance(0, R.layout.fragment_tuto1));
            fragments.add(InstructionFragment.newInstance(1, R.layout.fragment_tuto2));
            fragments.add(InstructionFragment.newInstance(2, R.layout.fragment_tuto3));
            fragments.add(InstructionFragment.newInstance(3, R.layout.fragment_tuto6));

        }

        @Override
        public Fragment getItem(int position) {
            Log.i("OS_TEST", "POSITION " + position);
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Only indexes 0 to 2 have titles; index 3 falls through the switch and gets an empty
         * string.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String pageTitle = "";
            switch (position) {
                case 0:
                    pageTitle = "FAVORITES";
                    break;

                case 1:
                    pageTitle = "FEATURED";
                    break;
                case 2:
                    pageTitle = "GENRES";
                    break;
            }

            return pageTitle;
        }
    }
}
