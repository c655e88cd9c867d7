package com.cyvotra.pddrucd;

import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.r_2;
import androidx.viewpager.widget.ViewPager;
import com.cyvotra.util.MainViewPager;
import com.cyvotra.util.MyGridView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import d.d_2;
import java.util.TimerTask;

public class ScrollingActivity extends d_2 
        implements NavigationView.c_2 {

    public static int correctAnswerNumber = 0;
    private static long lastTickMillis = 0;
    public CountDownTimer countDownTimer2 = null;
    public ColorStateList tintColors = ColorStateList.valueOf(0xFF7C4DFF);
    public int appBarOffsetState = 0;
    public int lastAppBarOffset = 0;
    public boolean drawerOpened = false;
    public DrawerLayout drawerLayout = null;

    public NavigationView navigationView = null;
    public TextView titleView = null;
    public Toolbar toolbar = null;
    public CollapsingToolbarLayout collapsingToolbar = null;
    public AppBarLayout appBar = null;
    public AppBarLayout.e_2 offsetListener = null;
    public TextView titleText = null;
    public TextView subtitleView = null;

    public FloatingActionButton fab = null;
    public LinearLayout contentLayout = null;
    public Animation fabOpenAnimation = null;
    public Animation animation = null;
    public LinearLayout buttonLayout = null;
    private PageAdapter pagerAdapter = null;
    private MainViewPager viewPager = null;
    public RecyclerTabLayout tabLayout = null;
    public TimerTask timerTask = null;

    /**
     * Binds the pager, tabs, FAB, app bar, drawer and navigation header. Each one is wired only if
     * its view is found. Preferences are loaded last, and the pending-mode flags are handled after
     * that.
     */
    public void setupViews() {
        this.pagerAdapter = new PageAdapter(t());

        this.viewPager = findViewById(R.id.container);
        if (this.viewPager != null) {
            if (this.pagerAdapter != null) {
                this.viewPager.setAdapter(this.pagerAdapter);
                this.viewPager.f();
                this.viewPager.b(new ViewPager.j_2() {
                    public void b(int position) {
                    }

                    // Selecting a page restarts the countdown for that page.
                    public void c(int position) {
                        ScrollingActivity.this.startCountdown(position);
                    }

                    public void a(int position, float positionOffset,
                            int positionOffsetPixels) {
                    }
                });
            }
        }

        this.tabLayout = (RecyclerTabLayout) findViewById(R.id.tabs);
        if (this.tabLayout != null && this.viewPager != null) {
            this.tabLayout.setupWithViewPager(this.viewPager);
        }

        if (this.fab != null) {
            AnimationUtils.loadAnimation(MyApp.state.getAppContext(),
                    R.anim.rotate);
            this.fabOpenAnimation = AnimationUtils.loadAnimation(
                    MyApp.state.getAppContext(), R.anim.fab_open);
            this.animation = AnimationUtils.loadAnimation(
                    MyApp.state.getAppContext(), R.anim.fab_close);

            this.fab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The FAB steps mode 0 to 1, and 1 to 4 with the close animation. In mode 2 it
                    // plays the close animation and applies action (2, 2). Any other mode ignores
                    // the click.
                    switch (MyApp.state.mode) {
                        case 0:
                            MyApp.state.mode = 1;
                            ScrollingActivity.this.updateUi();
                            break;
                        case 1:
                            MyApp.state.mode = 4;
                            if (ScrollingActivity.this.animation != null) {
                                ScrollingActivity.this.fab
                                        .startAnimation(ScrollingActivity.this.animation);
                            }
                            ScrollingActivity.this.updateUi();
                            break;
                        case 2:
                            if (ScrollingActivity.this.animation != null) {
                                ScrollingActivity.this.fab
                                        .startAnimation(ScrollingActivity.this.animation);
                            }
                            ScrollingActivity.this.applyAction(2, 2);
                            break;
                    }
                }
            });
        }

        this.collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        this.appBar = (AppBarLayout) findViewById(R.id.app_bar);
        this.titleText = (TextView) findViewById(R.id.toolbar_title);

        this.offsetListener = new AppBarLayout.e_2() {
            public void a(AppBarLayout appBarLayout, int verticalOffset) {
                // Repeated callbacks with the same offset are ignored. The state becomes -1 only
                // when the bar is fully collapsed, meaning the offset's magnitude reaches the
                // total scroll range. Fully or partly expanded both give 0.
                if (verticalOffset != ScrollingActivity.this.lastAppBarOffset) {
                    ScrollingActivity.this.lastAppBarOffset = verticalOffset;
                    if (verticalOffset == 0) {
                        ScrollingActivity.this.appBarOffsetState = 0;
                    } else if (Math.abs(verticalOffset) >= appBarLayout
                            .getTotalScrollRange()) {
                        ScrollingActivity.this.appBarOffsetState = -1;
                    } else {
                        ScrollingActivity.this.appBarOffsetState = 0;
                    }
                }
            }
        };
        if (this.appBar != null) {
            this.appBar.b(this.offsetListener);
        }

        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // setupViews never assigns toolbar, so the drawer toggle is only attached if toolbar was
        // set before this call.
        if (this.drawerLayout != null && this.toolbar != null) {
            d.b_2 drawerToggle = new d.b_2(this,
                    this.drawerLayout, this.toolbar, R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);
            this.drawerLayout.a(drawerToggle);
            drawerToggle.i();
        }

        this.navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (this.navigationView != null) {
            this.navigationView.setNavigationItemSelectedListener(this);
            View headerView = this.navigationView.f(0);
            if (headerView != null && (this.titleView = (TextView) headerView
                    .findViewById(R.id.navigation_drawer_title)) != null) {
                String appName = getString(R.string.app_name_short);
                String version = null;
                // If the package lookup fails, version stays null and the title omits the version.
                try {
                    version = getPackageManager().getPackageInfo(
                            getPackageName(), 128).versionName;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                if (version != null) {
                    this.titleView.setText("Билеты " + appName + " "
                            + version);
                } else {
                    this.titleView.setText("Билеты " + appName);
                }
            }

        }

        loadPreferences();

        // drawerOpened is cleared before applyMode so the switch happens only once. pendingReset
        // is cleared only on the path where drawerOpened was not set.
        if (this.drawerOpened) {
            this.drawerOpened = false;
            applyMode(2, 2);
        } else if (MyApp.state.pendingReset) {
            MyApp.state.pendingReset = false;
        }
    }

    public class PageAdapter extends r_2 {
        public int lastCount = -1;

        public PageAdapter(FragmentManager fm) { super(fm); }

        public CharSequence getPageTitle(int position) {
            if (MyApp.state.mode > 5) {
                // The range check uses sectionCount. The catch also covers a sectionTitles array
                // shorter than sectionCount, which yields an empty title.
                if (position < 0 || position >= MyApp.state.sectionCount) return "";
                try {
                    return AppState.sectionTitles[position];
                } catch (Exception ignored) {
                    return "";
                }
            }
            // An unlisted position in the three-page modes falls through and gets an empty title.
            if (MyApp.state.mode < 3) {
                if (position == 0) return "Главная";
                if (position == 1) return "Обучение";
                if (position == 2) return "Экзамен";
            } else {
                // In modes 3 to 5 only page 0 has a title, taken from the first section title.
                if (position < 0 || position >= 1) return "";
                try {
                    return AppState.sectionTitles[position];
                } catch (Exception ignored) {
                    return "";
                }
            }
            return "";
        }

        public Fragment n(int position) {
            // A negative position is clamped to 0, so the packed value never goes below mode *
            // 10000.
            if (position < 0) position = 0;
            ScrollingActivity.ContentFragment fragment = new ScrollingActivity.ContentFragment();
            Bundle args = new Bundle();
            int mode = MyApp.state.mode;
            // The mode and the page position are packed into one number
            args.putInt("section_number", mode * 10000 + position);
            fragment.u1(args);
            return fragment;
        }

        public int c() {
            int count;
            // Modes above 5 show sectionCount pages, except mode 20, which shows one. Modes below
            // 3 show three fixed pages. Modes 3 to 5 show a single page.
            if (MyApp.state.mode > 5) {
                if (MyApp.state.mode == 20)
                    count = 1;
                else
                    count = MyApp.state.sectionCount;
            } else
                count = MyApp.state.mode < 3 ? 3 : 1;
            // lastCount starts at -1, so the first call always runs h(). After that, h() runs only
            // when the page count changes. Any exception from h() is swallowed so the count is
            // still returned.
            if (count != this.lastCount) {
                this.lastCount = count;
                try { h(); } catch (Exception ignored) {}
            }
            return count;
        }

        public Parcelable j() { return null; }

        /**
         * A failed state restore is logged and dropped instead of aborting the restore.
         */
        public void i(Parcelable state, ClassLoader loader) {
            try {
                super.i(state, loader);
            } catch (Exception e) {
                Log.e("TAG", "Error Restore State of Fragment : " + e.getMessage(), e);
            }
        }

        /**
         * Reverses the packing from n(). A fragment built under a different mode, or with a
         * negative index, returns -2. Example: 60003 under mode 6 maps back to page 3, but under
         * mode 7 it returns -2.
         */
        public int d(Object object) {
            if (object == null) return -2;
            int packed = ((ScrollingActivity.ContentFragment) object).getSelectedIndex();
            if (packed < 0) return -2;
            return packed / 10000 == MyApp.state.mode ? packed % 10000 : -2;
        }

        public int getTabIcon(int position) {
            int mode;
            // Section icons apply only in modes above 5 and for positions inside sectionCount.
            // Kinds 1 and 2 keep their own icon up to mode 7. Above that, they switch to the
            // common icon unless useAltIcons is set. Everything else gets defaultIcon.
            if (MyApp.state.mode > 5 && position >= 0 && position < MyApp.state.sectionCount) {
                int itemType = MyApp.state.sectionKind(position);
                if (itemType == 1) {
                    mode = MyApp.state.mode;
                    if (mode <= 7) return MyApp.state.iconA;
                    return MyApp.state.useAltIcons ? MyApp.state.iconA : MyApp.state.iconCommon;
                }
                if (itemType == 2) {
                    mode = MyApp.state.mode;
                    if (mode <= 7) return MyApp.state.iconB;
                    return MyApp.state.useAltIcons ? MyApp.state.iconB : MyApp.state.iconCommon;
                }
            }
            return MyApp.state.defaultIcon;
        }
    }

    public static class ContentFragment extends Fragment {
        LinearLayout questionPanel = null;
        LinearLayout answerPanel = null;
        LinearLayout buttonsLayout = null;
        public int questionIndex;
        public int answerIndex;
        TextView titleView = null;
        Button optionButton1 = null;
        Button optionButton2 = null;
        Button optionButton3 = null;
        Button optionButton4 = null;
        Button optionButton5 = null;
        Button optionButton6 = null;
        Button optionButton7 = null;
        Button optionButton8 = null;
        TextView hintView = null;
        TextView favoritesHintView = null;
        Button nextButton = null;
        Button optionButton10 = null;
        Button checkButton = null;
        Button favoriteOnButton = null;
        Button favoriteOffButton = null;
        Button optionButton14 = null;
        Button[] optionButtons = null;
        MyGridView answerGrid = null;
        TextView infoTextView = null;
        TextView counterView = null;
        TextView colorLegendView = null;
        Button moreButton = null;
        WebView contentWebView = null;
        int scrollPosition = 0;
        int sectionNumber = -1;
        int[] answerIndexes = null;
        TextView explanationView = null;
        TextView explanationTitleView = null;
        TextView infoView3 = null;
        TextView infoView4 = null;
        Button actionButton = null;
        TextView answerTextView = null;
        Spanned spannedText = null;
        TextView detailView1 = null;
        ImageView illustrationView = null;
        TextView detailView2 = null;
        TextView detailView3 = null;
        TextView detailView4 = null;
        TextView correctView = null;
        TextView detailView6 = null;
        TextView detailView7 = null;
        TextView detailView8 = null;
        TextView bonusView = null;
        TextView correctTotalView = null;
        TextView dateView = null;
        TextView detailView12 = null;
        TextView answeredTotalView = null;
        TextView answeredCountView = null;
        TextView correctCountView = null;
        TextView authorView = null;
        TextView commentView = null;
        TextView daysView = null;
        TextView detailView19 = null;
        TextView detailView20 = null;
        TextView detailView = null;
        Button actionButton1 = null;
        Button actionButton2 = null;
        Button actionButton3 = null;
        ImageView iconView = null;
        ImageView backgroundImageView = null;
        Bitmap bitmap = null;
        int cachedIndex = -1;
        int mode = 0;

        /**
         * Only the web view's state is written into outState. The other views are rebuilt from the
         * packed section number.
         */
        public void I0(Bundle outState) {
            if (this.contentWebView != null) this.contentWebView.saveState(outState);
        }

    }
}
