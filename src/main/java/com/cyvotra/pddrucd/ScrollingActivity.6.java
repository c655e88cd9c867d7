package com.cyvotra.pddrucd;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import base.BaseActivity;
import app.theme.NightModeHelper;
import util.ToastHelper;
import com.cyvotra.util.MainViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen logic reads and writes the session through MyApp.state. This class itself keeps only view
 * references, timers and per-resume tick counters, and onCreate rebuilds all of these.
 */
public class ScrollingActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    public CountDownTimer countDownTimer = null;
    public CountDownTimer countDownTimer2 = null;

    public int selectedMode = 0;

    public Timer pollTimer = null;

    public int buttonTicks = 0;

    public ColorStateList colorStateList = ColorStateList.valueOf(-8630785);

    public int appBarOffsetState = 0;

    public int questionIndex = 0;

    /**
     * Set to true only when the launching Intent carries STARTEXAMEN equal to "GO".
     */
    public boolean drawerOpened = false;
    public DrawerLayout drawerLayout = null;
    public TextView headerTitle = null;
    public TextView pagesTitle = null;
    public TextView hasPreviousPublic = null;
    public TextView hasPrevious = null;
    public Toolbar toolbar = null;
    public Button nextButton = null;
    public Button closeButton = null;
    public CheckBox checkListener = null;
    public CheckBox checkListener2 = null;
    public CollapsingToolbarLayout collapsingToolbar = null;
    public AppBarLayout appBar = null;
    public AppBarLayout.e_2 offsetListener = null;
    public ImageSwitcher imageSwitcher = null;
    public TextView pagesTitle2 = null;
    public FloatingActionButton fab = null;
    public WebView webView = null;
    public LinearLayout contentLayout = null;
    public LinearLayout buttonLayout = null;
    private PageAdapter pagerAdapter = null;
    private MainViewPager viewPager = null;

    /**
     * Static, so it is shared by every instance and outlives activity recreation within the
     * process.
     */
    public static int correctAnswerNumber;

    public Runnable tickRunnable = null;
    public TimerTask timerTask = null;

    /**
     * Set only in onCreate from the orientation: true in landscape, false in portrait.
     */
    public boolean answerLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // An exception from base setup, theme or layout inflation is caught here, and onCreate
        // carries on. That is why the views used below are null-checked before use.
        boolean noCrash = true;
        try {
            super.onCreate(savedInstanceState);
            NightModeHelper.applyNightModeTheme(this);
            setContentView(R.layout.activity_scrolling);
            // A true result ends onCreate at once, so no extras, preferences or listeners below
            // are handled for this instance.
            if (NightModeHelper.restartIfNightModeChanged(this)) {
                return;
            }
        } catch (Exception e) {
            noCrash = false;
        }

        // If the dialog cannot be built either, the same text is shown as a long toast on the
        // application context, which does not depend on this activity's window.
        if (!noCrash) {
            try {

                final AlertDialog.Builder ad = new AlertDialog.Builder(this);
                final AlertDialog adiag000 = ad.a();
                adiag000.setTitle("Отсутствует или обновляется com.google.android.webview");
                adiag000.setMessage(getString(R.string.app_name2) + ": Пожалуйста, установите компонент или дождитесь конца его обновления (com.google.android.webview), перезапустите устройство.\n\nБез этой компоненты работа приложения будет нестабильной!\n\nПриносим свои извинения за доставленные неудобства!");
                adiag000.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Not cancelable, so only the OK button closes it.
                adiag000.setCancelable(false);
                adiag000.show();

            } catch (Exception e) {

                Toast toast = Toast.makeText(MyApp.state.appContext(), getString(R.string.app_name2) + ": Пожалуйста, установите компоненту или дождитесь ее обновления (com.google.android.webview), перезапустите устройство.\nБез этой компоненты работа приложения будет нестабильной!\nПриносим свои извинения за доставленные неудобства!", Toast.LENGTH_LONG);
                toast.show();

            }
        }

        final Intent intent = getIntent();
        String extra = intent.getStringExtra("STARTEXAMEN");
        // The extra is removed after being read, so later reads of this Intent no longer see "GO".
        if (extra != null) {
            if (extra.equals("GO")) {
                drawerOpened = true;
                intent.removeExtra("STARTEXAMEN");
            }
        }

        SharedPreferences prefs = getSharedPreferences(MyApp.state.prefsName, Context.MODE_PRIVATE);
        int exitprocess = prefs.getInt("exitprocess", 0);
        // A non-zero "exitprocess" is taken as the mode of an interrupted session and reopened
        // with pendingStep 0. It is reset to 0 with commit(), which writes before returning, so
        // the next launch does not resume it again.
        if (exitprocess != 0) {

            MyApp.state.sessionActive = true;
            MyApp.state.mode = exitprocess;
            MyApp.state.pendingStep = 0;

            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("exitprocess", 0);
            ed.commit();

        }

        int setThemeOnce = prefs.getInt("setthemeonce", 0);
        // Runs once per install. The flag is written only after applyTheme returns, so a failure
        // inside it leaves the flag at 0.
        if (setThemeOnce == 0) {

            MyApp.state.applyTheme(androidx.preference.PreferenceManager.getDefaultSharedPreferences(this), 1, 6);

            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("setthemeonce", 1);
            ed.commit();

        }

        // Если портретный режим, показываем тулбар, иначе - убираем для расширения области просмотра.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            answerLocked = false;
        } else {
            answerLocked = true;
        }

        toolbar = null;

        if (!answerLocked) {
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }

        buttonLayout = findViewById(R.id.linear_layout005);

        nextButton = findViewById(R.id.button000);
        closeButton = findViewById(R.id.button001);
        pagesTitle = findViewById(R.id.textView000);
        hasPrevious = findViewById(R.id.textView001);

        hasPreviousPublic = findViewById(R.id.textView002);
        // Этот обработчик создаётся, но ни к чему не привязан.
        View.OnClickListener hasPreviousPublicListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.textView002:

                        // Unlike the menu pause item, pausing here also calls startModeTimer,
                        // startLongModeTimer and saveProgress.
                        if (!MyApp.state.sessionActive || MyApp.state.examFinished || MyApp.state.examAborted) {
                            ToastHelper.showToast(MyApp.state.appContext(), "Таймер не активен!");
                            return;
                        }
                        if (!MyApp.state.paused) {
                            MyApp.state.paused = true;
                            startModeTimer();
                            startLongModeTimer();
                            saveProgress();
                            ToastHelper.showToast(MyApp.state.appContext(), "Режим паузы");
                        } else {
                            MyApp.state.paused = false;
                            ToastHelper.showToast(MyApp.state.appContext(), "Таймер включен");
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        imageSwitcher = findViewById(R.id.backdrop);
        if (imageSwitcher != null) {

            imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                public View makeView() {
                    ImageView myView = new ImageView(getApplicationContext());
                    myView.setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    myView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    myView.setImageResource(R.drawable.ic_title001);
                    return myView;
                }
            });

            Animation in = AnimationUtils.loadAnimation(this, R.anim.left_to_right_out);
            Animation out = AnimationUtils.loadAnimation(this, R.anim.left_to_right_in);

            imageSwitcher.setOutAnimation(in);
            imageSwitcher.setInAnimation(out);
            ToastHelper.showBackdrop(imageSwitcher);

            imageSwitcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.backdrop:
                            ImageSwitcher imageSwitcher = (ImageSwitcher) v;
                            ToastHelper.showBackdrop(imageSwitcher);
                            break;
                    }
                }
            });

        }

        CompoundButton.OnCheckedChangeListener ocheckl = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                switch (v.getId()) {
                    case R.id.checkbox000: {
                        if (isChecked) MyApp.state.autoSaveEnabled = true;
                        else MyApp.state.autoSaveEnabled = false;
                        break;
                    }
                    case R.id.checkbox001: {
                        if (isChecked) MyApp.state.shuffleEnabled = true;
                        else MyApp.state.shuffleEnabled = false;
                        break;
                    }
                }
            }
        };

        checkListener = findViewById(R.id.checkbox000);
        checkListener2 = findViewById(R.id.checkbox001);

        // The stored value is applied before the listener is attached, so setChecked does not
        // write back into MyApp.state on startup.
        if (checkListener != null) {
            checkListener.setChecked(MyApp.state.autoSaveEnabled);
            checkListener.setOnCheckedChangeListener(ocheckl);
        }

        if (checkListener2 != null) {
            checkListener2.setChecked(MyApp.state.shuffleEnabled);
            checkListener2.setOnCheckedChangeListener(ocheckl);
        }

        View.OnLongClickListener olongclicklistener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                switch (v.getId()) {
                    case R.id.button000:

                        // Only modes 4 and 5 consume the long press. Other modes fall through to
                        // default and return false, leaving the press unconsumed.
                        if (MyApp.state.mode == 4 || MyApp.state.mode == 5) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getContext());
                            dialogBuilder.g("ОСТОРОЖНО! Вся статистика будет полностью очищена! Продолжить?");
                            dialogBuilder.d(true).k("Да", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    MyApp.state.clearStatistics();
                                    updateUi();
                                    ToastHelper.showToast(MyApp.state.appContext(), "Вся статистика очищена!");
                                }
                            }).h("Нет", null).n();
                            return true;
                        }

                    default:
                        break;
                }

                return false;
            }
        };

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button000:

                        // In mode 3 the button first tries to go back in the web view. Only when
                        // goBackInWebView returns false does the mode drop to 1 and the UI
                        // refresh.
                        if (MyApp.state.mode == 3) {
                            if (goBackInWebView()) return;
                            MyApp.state.mode = 1;
                        } else if (MyApp.state.mode == 4 || MyApp.state.mode == 5) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getContext());
                            dialogBuilder.g("Все ошибочные вопросы будут помечены, как непросмотренные. Продолжить?");
                            dialogBuilder.d(true).k("Да", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    MyApp.state.clearErrors();
                                    updateUi();
                                    ToastHelper.showToast(MyApp.state.appContext(), "Ошибки во всех вопросах очищены.");
                                }
                            }).h("Нет", null).n();
                            return;
                        } else return;
                        break;

                    case R.id.button001:
                        // Close always leaves mode 1, or mode 0 when AppState.resetModeOnLaunch is
                        // set. It then falls to updateUi.
                        MyApp.state.mode = 1;
                        if (AppState.resetModeOnLaunch) {
                            MyApp.state.mode = 0;
                        }
                        break;

                    default:
                        return;
                }

                updateUi();

            }
        };

        if (nextButton != null) {
            nextButton.setOnClickListener(clickListener);
            nextButton.setOnLongClickListener(olongclicklistener);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(clickListener);
        }

        contentLayout = findViewById(R.id.web_layout);
        webView = findViewById(R.id.webView00);

        setupViews();

        if (webView != null) {
            setupWebView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_pause:
                if (!MyApp.state.sessionActive || MyApp.state.examFinished || MyApp.state.examAborted) {
                    ToastHelper.showToast(MyApp.state.appContext(), "Таймер не активен!");
                    return super.onOptionsItemSelected(item);
                }
                if (!MyApp.state.paused) {
                    MyApp.state.paused = true;
                    ToastHelper.showToast(MyApp.state.appContext(), "Режим паузы");
                } else {
                    MyApp.state.paused = false;
                    ToastHelper.showToast(MyApp.state.appContext(), "Таймер включен");
                }
                return super.onOptionsItemSelected(item);
            case R.id.action_settings:
                startActivityForResult(new Intent(this, SettingsActivity.class), 1);
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {

        // The poll timer is cancelled and dropped so no queued task posts tickTimers while paused.
        // Both countdown timers are cancelled and nulled as well.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
            countDownTimer2 = null;
        }

        // The same calls as the pause toggle run on every onPause, with saveProgress last and
        // before super.onPause.
        startModeTimer();
        startLongModeTimer();

        saveProgress();

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Cancelling any leftover timer keeps at most one Timer scheduling ticks. After this the
        // null check below always passes.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (pollTimer == null) {

            pollTimer = new Timer();

            // Tick counters start again from zero on every resume.
            buttonTicks = 0;
            appBarOffsetState = 0;
            questionIndex = 0;

            tickRunnable = null;
            tickRunnable = new Runnable() {
                @Override
                public void run() {
                    tickTimers();
                }
            };

            timerTask = null;
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // java.util.Timer runs tasks on its own background thread. The task only posts
                    // to the UI thread, so tickTimers always runs on the main thread.
                    ScrollingActivity.this.runOnUiThread(
                            tickRunnable
                    );
                }
            };
            // First tick one second after resume, then every 1000 ms. schedule() uses fixed delay,
            // so ticks delayed by a busy UI thread are not caught up.
            pollTimer.schedule(timerTask, 1000, 1000);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        return true;
    }

    @Override
    public void onDestroy() {

        if (appBar != null) {
            if (offsetListener != null) {
                appBar.p(offsetListener);
            }
        }

        // Detaching the adapter and page listeners drops the pager's references to them before the
        // activity goes away.
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager.clearOnPageChangeListeners();
            viewPager = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }

        super.onDestroy();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The web view's history goes into the same bundle and is restored in
        // onRestoreInstanceState when the view was found.
        if (webView != null) webView.saveState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        if (webView != null) webView.restoreState(savedInstanceState);

    }

    // Сбрасывает счётчики сессии и запускает её заново.
    public void restartSession() {
        if (MyApp.state.sessionActive) {
            MyApp.state.sessionActive = false;
        }
        // sessionActive is false while resetProgress runs and true again before the counters are
        // zeroed and startSession is called.
        MyApp.state.paused = false;
        MyApp.state.resetProgress();
        MyApp.state.sessionActive = true;
        MyApp.state.questionCounter = 0;
        MyApp.state.examFinished = false;
        MyApp.state.examAborted = false;
        MyApp.state.answerCounter = 0;
        MyApp.state.errorCounter = 0;
        startSession();
    }
}
