package com.cyvotra.pddrucd;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageSwitcher;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.cyvotra.util.MainViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import base.BaseActivity;
import helpers.ToastHelper;
import java.lang.reflect.Field;

public class ScrollingActivity extends BaseActivity
		implements NavigationView.OnNavigationItemSelectedListener
{
    public static int correctAnswerNumber = 0;

    //<editor-fold desc="Fields">
    public CountDownTimer timer = null;
	public int buttonTicks = 0;
    public int buttonTintState = 0;
    /**
     * This has the same colour as tintColors at half alpha (0x80 instead of 0xff).
     */
    public ColorStateList correctTint = ColorStateList.valueOf(0x807c4dff);
    public ColorStateList tintColors = ColorStateList.valueOf(0xff7c4dff);
	public int infoState = 0;
    public int appBarOffsetState = 0;

    public TextView titleView = null;
	public RecyclerTabLayout tabLayout;
    public CollapsingToolbarLayout toolbarLayout = null;
	public AppBarLayout appBar = null;
	public ImageSwitcher imageSwitcher = null;
	public TextView titleText = null;
	public TextView infoText = null;
    public TextView errorCountText = null;

	public TextView timerText = null;

	public FloatingActionButton fab = null;
	public WebView webView = null;

    public LinearLayout contentLayout = null;

    public Animation fab_open = null;
	public Animation animation = null;
	private PageAdapter pagerAdapter = null;
	private com.cyvotra.util.MainViewPager viewPager = null;
   //</editor-fold>

	//<editor-fold desc="Settings">
	private void loadPreferences()
	{
		SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(ScrollingActivity.this);
		MyApp.state.minimalMode = prefs.getBoolean("minimalmode", false);
        MyApp.state.showInfoAuto = prefs.getBoolean("showinfoautomode1", true);

		MyApp.state.showInfoAuto = true;

		helpers.HtmlUtils.loadSettings(prefs);
		MyApp.state.blankImageMode = prefs.getBoolean("blankimagemode", false);
		MyApp.state.onePanelMode = prefs.getBoolean("onepanelmode", false);
		MyApp.state.noSmooth = prefs.getBoolean("nosmooth", false);
		MyApp.state.showTitle = prefs.getBoolean("showtitle", false);
		MyApp.state.animMode = prefs.getBoolean("animmode", true);
        MyApp.state.randomAnswerMode = prefs.getBoolean("randomotvetmode", true);
        MyApp.state.showHintMode = prefs.getBoolean("showhintmode", true);

        // Numeric settings are stored as strings and parsed, with the given default used as
        // fallback.
        MyApp.state.questionSize = parseIntPref(prefs, "VoprosSize", "20", 20);
        MyApp.state.questionColor = parseColorPref(prefs, "VoprosColor", "ff000000", 0xff000000);
        // Black question text turns white in dark mode and white turns black otherwise, so the
        // default stays readable on either theme.
        if (MyApp.state.darkMode && MyApp.state.questionColor == 0xff000000) MyApp.state.questionColor = 0xffffffff;
        if (!MyApp.state.darkMode && MyApp.state.questionColor == 0xffffffff) MyApp.state.questionColor = 0xff000000;

        MyApp.state.buttonSize = parseIntPref(prefs, "InterfaceButtonSize", "20", 20);
		MyApp.state.textSize = parseIntPref(prefs, "InterfaceTextSize", "20", 20);
		MyApp.state.tabColor = parseColorPref(prefs, "TabColor", "ffffffff", 0xffffffff);
		MyApp.state.tabBackColor = parseColorPref(prefs, "TabBackColor", "ff388e3c", 0xff388e3c);
		MyApp.state.tabTabBackColor = parseColorPref(prefs, "TabTabBackColor", "00000000", 0x00000000);
		MyApp.state.tabIndicatorColor = parseColorPref(prefs, "TabIndicatorColor", "ff7c4dff", 0xff7c4dff);

        MyApp.state.answerSize = parseIntPref(prefs, "OtvetSize", "16", 16);
		MyApp.state.answerColor = parseColorPref(prefs, "OtvetColor", "ffffffff", 0xffffffff);
		MyApp.state.answerBackColor = parseColorPref(prefs, "OtvetBack1", "ff2e7d32", 0xff2e7d32);
		MyApp.state.answerBackRightColor = parseColorPref(prefs, "OtvetBackRight1", "ff184215", 0xff184215);
		MyApp.state.answerBackWrongColor = parseColorPref(prefs, "OtvetBackWrong1", "ffb71c1c", 0xffb71c1c);
		MyApp.state.answerBackChosenColor = parseColorPref(prefs, "OtvetBackChoosen1", "ff4a14bc", 0xff4a14bc);

        MyApp.state.infoSize = parseIntPref(prefs, "InfoSize", "18", 18);
        MyApp.state.infoColor = parseColorPref(prefs, "InfoColor", "ff0000ff", 0xff0000ff);
        // In dark mode the stored info colour is always replaced.
        if (MyApp.state.darkMode) MyApp.state.infoColor = 0xffafafff;

        MyApp.state.helpSize = parseIntPref(prefs, "SpravSize", "100", 100);
        // The default help scroll value is 1 from Android O onward and 0 before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            MyApp.state.helpScroll = parseIntPref(prefs, "SpravScroll", "1", 1);
        else
            MyApp.state.helpScroll = parseIntPref(prefs, "SpravScroll", "0", 0);

		if (MyApp.state != null && MyApp.state.blankImageMode)
		{
			MyApp.state.clearImages();
		}

		// The UI is refreshed before the toolbar layout params are recomputed below.
		updateUi();

		if (toolbarLayout != null)
		{
			AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
			if (p != null)
			{
				// Minimal mode passes SCROLL with ENTER_ALWAYS_COLLAPSED; the other branches pass
				// SCROLL with EXIT_UNTIL_COLLAPSED.
				if (MyApp.state.minimalMode)
					p.d(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
							| AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED);
				else
				{
					if (MyApp.state.showTitle)
					{
						if (imageSwitcher != null)
							imageSwitcher.setVisibility(View.VISIBLE);
						if (titleText != null)
							titleText.setVisibility(View.GONE);
						p.d(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
								| AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
						p.height = (int) getResources().getDimension(R.dimen.app_bar_height);
					} else
					{
						p.d(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
								| AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
						if (titleText != null)
							titleText.setVisibility(View.VISIBLE);
						if (imageSwitcher != null)
							imageSwitcher.setVisibility(View.GONE);
						if (appBar != null)
						{
							appBar.r(false, false);
							// If the theme lookup fails, the bar height stays 0. If appBar is
							// null, the height is left unchanged.
							int actionBarHeight = 0;
							try
							{
								//Calculate ActionBar height
								TypedArray actionbarSizeTypedArray = toolbarLayout.getContext().getTheme().obtainStyledAttributes(
                                        new int[]{R.attr.actionBarSize});
								actionBarHeight = actionbarSizeTypedArray.getDimensionPixelSize(0, 0);
								actionbarSizeTypedArray.recycle();
							} catch (Exception ignored)
							{
							}
							p.height = actionBarHeight;
						}
					}
				}
				// Changed params take effect only once they are set back on the view.
				toolbarLayout.setLayoutParams(p);

				if (MyApp.state.minimalMode) if (appBar != null)
					appBar.r(false, false);
			}
		}
	}
    //</editor-fold>

	//<editor-fold desc="Timers">
	void tickTimers()
	{
        // A value of -1 turns the button blink off. While the button is shown, every 4th tick
        // swaps between the dimmed, unclickable state and the normal one. While it is hidden, the
        // count restarts.
        if (this.buttonTicks != -1)
        {
            if (fab != null)
            {
                if (fab.isShown())
                {
                    if (++this.buttonTicks >= 4)
                    {
                        if (this.buttonTintState == 0)
                        {
                            fab.setClickable(false);
                            if (fab_open != null)
                                fab.startAnimation(fab_open);

                            fab.setBackgroundTintList(correctTint);
                            this.buttonTintState = 1;
                        }
                        else
                        {
                            fab.setClickable(true);
                            if (animation != null)
                                fab.startAnimation(animation);
                            fab.setBackgroundTintList(tintColors);
                            this.buttonTintState = 0;
                        }
                        this.buttonTicks = 0;
                    }
                }
                else
                    this.buttonTicks = 0;
            }
        }

		if (MyApp.state.minimalMode)
		{
			// A value of -1 disables this; otherwise appBar.r(false, true) runs on every 3rd tick
			// in minimal mode.
			if (this.appBarOffsetState != -1)
			{
				if (appBar != null)
				{
					if (++this.appBarOffsetState >= 3)
					{
						appBar.r(false, true);
						this.appBarOffsetState = 0;
					}
				}
			}
		}

        // Each call counts as one second of session time, and time does not advance while
        // finished, reviewing or paused.
        if (MyApp.state.sessionActive)
        {
            if (!MyApp.state.finished && !MyApp.state.inReview && !MyApp.state.paused)
                MyApp.state.elapsedSeconds++;

            // Modes 8 and 9 count down from 1200 seconds, which starts at 20:00, and end the
            // session once elapsed time reaches it.
            if (MyApp.state.mode == 8)
            {
				if (timerText != null)
				{
					int remaining = 1200 - MyApp.state.elapsedSeconds;
					// Java reads the left operand before the compound assignment runs, so this
					// subtracts the seconds part from the full count and only then leaves the
					// seconds in remaining. For 1075 left it gives (1075 - 55) / 60 = 17 minutes
					// and remaining = 55, shown as 17:55.
					int remainingMinutes = (remaining - (remaining %= 60)) / 60;
					timerText.setText(!MyApp.state.paused ? String.format("⌚%02d:%02d", remainingMinutes, remaining)
							: String.format("▌▌%02d:%02d", remainingMinutes, remaining));
				}

				if (MyApp.state.elapsedSeconds >= 1200)
				{
					Context context = MyApp.state.getContext();
					ToastHelper.show(context, "Время вышло!");
					finishTraining();
				}
			} else if (MyApp.state.mode == 9)
			{
				if (timerText != null)
				{
					int remaining = 1200 - MyApp.state.elapsedSeconds;
					int remainingMinutes = (remaining - (remaining %= 60)) / 60;
					timerText.setText(!MyApp.state.paused ? String.format("⌚%02d:%02d", remainingMinutes, remaining)
							: String.format("▌▌%02d:%02d", remainingMinutes, remaining));
				}

				if (MyApp.state.elapsedSeconds >= 1200)
				{
					Context context = MyApp.state.getContext();
					ToastHelper.show(context, "Время вышло!");
					finishTraining();
				}
			} else if (timerText != null)
			{
				String st = "";
				// With no question limit the timer text is cleared rather than left showing an old
				// value.
				if (MyApp.state.questionLimit != 0)
				{
					int elapsed = MyApp.state.elapsedSeconds;
					// The same idiom counts upward here. 125 elapsed seconds become 2 minutes and
					// elapsed = 5, shown as 02:05.
					int remainingEl = (elapsed - (elapsed %= 60)) / 60;
					st = !MyApp.state.paused ? String.format("⌚%02d:%02d", remainingEl, elapsed)
							: String.format("▌▌%02d:%02d", remainingEl, elapsed);
				}
				timerText.setText(st);
			}
		}

		// Unless it is -1, this cycles 0, 1, 2.
		if (this.infoState != -1)
		{
			if (++this.infoState >= 3)
			{
				this.infoState = 0;
			}
		}
	}
	//</editor-fold>

	//<editor-fold desc="Navigation">
	public void showUnfinishedDialog()
	{
		int sessionType = 0;
		// Type 1 covers modes 6 and 7 with 800 questions, and type 2 covers mode 10 with 800
		// questions. Anything else offers no resume.
		if ((MyApp.state.mode == 6 || MyApp.state.mode == 7) && MyApp.state.questionLimit == 800)
		{
			sessionType = 1;
		}
		if (MyApp.state.mode == 10 && MyApp.state.questionLimit == 800)
		{
			sessionType = 2;
		}

		if (sessionType > 0)
		{
			if (MyApp.state.canResume(sessionType))
			{
				if (sessionType == 1)
				{
					new AlertDialog.Builder(this)
							.g("Есть незавершенный марафон в обучении, запустить?")
							.d(true)
							.setOnCancelListener(new DialogInterface.OnCancelListener()
							{
								// Cancelling behaves like "Нет": the saved session is discarded
								// and the timer reset.
								@Override
								public void onCancel(DialogInterface dialog)
								{
									MyApp.state.discardSession(1);
									MyApp.state.elapsedSeconds = 0;
								}
							})
							.k("Да", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
                                    // Resuming clears fresh and requests a restart, so the
                                    // activity is rebuilt around the restored session.
                                    MyApp.state.resumeSession(1);
                                    MyApp.state.fresh = false;
                                    MyApp.state.restartRequested = true;
                                    restartActivity();
                                }
                            })
                            .h(
                                            "Нет",
                                            new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											MyApp.state.discardSession(1);
											MyApp.state.elapsedSeconds = 0;
										}
									})
							.n();
				} else if (sessionType == 2)
				{
					new AlertDialog.Builder(this)
							.g("Есть незавершенный марафон, запустить?")
							.d(true)
							.setOnCancelListener(new DialogInterface.OnCancelListener()
							{
								@Override
								public void onCancel(DialogInterface dialog)
								{
									MyApp.state.discardSession(2);
									MyApp.state.elapsedSeconds = 0;
								}
							})
							.k("Да", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									// Resume the marathon
                                    MyApp.state.resumeSession(2);
                                    MyApp.state.fresh = false;
                                    MyApp.state.restartRequested = true;
                                    restartActivity();
                                }
                            })
                            .h(
                                            "Нет",
                                            new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											MyApp.state.discardSession(2);
											MyApp.state.elapsedSeconds = 0;
										}
									})
							.n();
				}
			}
		}
	}

    public void refreshPager()
	{
		if (tabLayout == null || viewPager == null || pagerAdapter == null) return;

		// Modes 0 to 2 map directly onto tabs 0 to 2.
		if (MyApp.state.mode < 3)
		{
			switch (MyApp.state.mode)
			{
				case 0:
					tabLayout.selectTab(0, !MyApp.state.noSmooth);
					break;
				case 1:
					tabLayout.selectTab(1, !MyApp.state.noSmooth);
					break;
				case 2:
					tabLayout.selectTab(2, !MyApp.state.noSmooth);
					break;
			}
		}
		else // Режимы с множеством вопросов
		{

			try
			{
                try
                {
                    // Сброс текущего пейджера
                    Field qqq = com.cyvotra.util.MainViewPager.class.getDeclaredField("mCurItem"); //NoSuchFieldException
                    qqq.setAccessible(true);
                    qqq.set(viewPager, -1);
                }
                catch (NoSuchFieldException ex) {
                    // When MainViewPager does not declare the field itself, it is looked up one
                    // level up, on its direct superclass only.
                    Field qqq = com.cyvotra.util.MainViewPager.class.getSuperclass().getDeclaredField("mCurItem"); //NoSuchFieldException
                    qqq.setAccessible(true);
                    qqq.set(viewPager, -1);
                }
            }
            catch (NoSuchFieldException e) {
                 // pager position is left as it is
             } catch (IllegalAccessException e) {
                 // pager position is left as it is
             }

             tabLayout.selectTab(MyApp.state.currentTab, !MyApp.state.noSmooth);

             try
             {
                 pagerAdapter.refresh();
             }
             catch (Exception ignore)
             {
             }
         }

         // Modes below 3 show 3 tabs. Limits above 5 pass 0, and smaller limits pass the question
         // count.
         if (MyApp.state.mode < 3)
         {
             tabLayout.setTabOnScreenLimit(3);
         }
         else
         {
             if (MyApp.state.questionLimit > 5)
             {
                 tabLayout.setTabOnScreenLimit(0);
             }
             else
             {
                 tabLayout.setTabOnScreenLimit(MyApp.state.questionLimit);
             }
         }

        tabLayout.updateTabs();
    }
    //</editor-fold>

	boolean goBackInWebView()
	{
		// Returns true only when a back step was taken inside the WebView.
		if (webView != null && webView.canGoBack())
		{
			webView.goBack();
			webView.requestLayout();
			return true;
		}
		return false;
	}

    //<editor-fold desc="Finish training">
    public void finishTraining()
    {
        Context context = MyApp.state.getContext();
        // Without an active session, nothing is saved or scored; only status 1 is shown.
        if (!MyApp.state.sessionActive)
        {
            showExamStatus(1);
            return;
        }

        startModeTimer();
        startLongModeTimer();

		saveProgress();

		int errors;
		int skipped;

		MyApp.state.examPassed = false;
		MyApp.state.resultCode = 0;
		MyApp.state.resultMessage = null;
		// The session is marked inactive before the result is built, so tickTimers stops adding
		// seconds and the 1200-second check cannot call this method again.
		MyApp.state.sessionActive = false;

		int answeredCount = MyApp.state.questionLimit;
		String failedPrefix = "Экзамен не пройден!";
		String passedMessage = "Экзамен пройден успешно!";

		// In mode 9 the first 20 answers are the main block and the rest are extra questions. A
		// state of 2 counts as an error and 0 as unanswered. answerStates must hold at least
		// questionLimit entries.
		if (MyApp.state.mode == 9)
		{
			errors = 0;
			for (int i = 0; i < 20; i++)
				if (MyApp.state.answerStates[i] == 2) errors++;
			skipped = 0;
			for (int i = 0; i < 20; i++)
				if (MyApp.state.answerStates[i] == 0) skipped++;

			int errorsAfter20 = 0;
			for (int i = 20; i < answeredCount; i++)
				if (MyApp.state.answerStates[i] == 2) errorsAfter20++;
			int skippedAfter20 = 0;
			for (int i = 20; i < answeredCount; i++)
				if (MyApp.state.answerStates[i] == 0) skippedAfter20++;

			// With exactly 20 questions, any error or unanswered question fails.
			if (answeredCount == 20)
			{
				if (errors == 0 && skipped == 0)
				{
					MyApp.state.examPassed = true;
					MyApp.state.resultCode = 0x0a;
					MyApp.state.resultMessage = null;
					MyApp.state.resultMessage = "Экзамен пройден успешно!";
				} else
				{
					String message = "";
					if (MyApp.state.mode >= 8)
						message = failedPrefix;
					else
						message = "Обучение не пройдено!";

					if (errors > MyApp.state.maxErrors)
						message += " Больше " + MyApp.state.maxErrors + "х ошибок в первых 20ти (" + errors + ").";

					if (skipped > 0)
						message += " Есть непройденные в первых 20ти (" + skipped + ").";

					if (context != null)
					{
						MyApp.state.resultCode = 0x0a;
						MyApp.state.resultMessage = null;
						MyApp.state.resultMessage = message;
					}
				}
			} else
			{
				// With extra questions, the main block may have up to maxErrors errors but no
				// unanswered ones, and every extra question must be answered correctly. With
				// maxErrors 2, a limit of 30, 2 main errors and a clean extra block, the exam
				// passes.
				if (errors <= MyApp.state.maxErrors && skipped == 0)
				{
					if (errorsAfter20 == 0 && skippedAfter20 == 0)
					{
						MyApp.state.examPassed = true;
						MyApp.state.resultCode = 0x0a;
						MyApp.state.resultMessage = null;
						MyApp.state.resultMessage = "Экзамен пройден успешно!";
					} else
					{
						String message = "";
						if (MyApp.state.mode >= 8)
							message = failedPrefix;
						else
							message = "Обучение не пройдено!";

						if (errorsAfter20 > 0)
							message += " Ошибки в доп вопросах (" + errorsAfter20 + ").";

						if (skippedAfter20 > 0)
							message += " Есть непройденые в доп вопросах (" + skippedAfter20 + ").";

						if (context != null)
						{
							MyApp.state.resultCode = 0x0a;
							MyApp.state.resultMessage = null;
							MyApp.state.resultMessage = message;
						}
					}
				} else
				{
					String message = "";
					if (MyApp.state.mode >= 8)
						message = failedPrefix;
					else
						message = "Обучение не пройдено!";

					if (errors > MyApp.state.maxErrors)
						message += " Больше " + MyApp.state.maxErrors + "х ошибок в первых 20ти (" + errors + ").";

					if (skipped > 0)
						message += " Есть непройденные в первых 20ти (" + skipped + ").";

					if (context != null)
					{
						MyApp.state.resultCode = 0x0a;
						MyApp.state.resultMessage = null;
						MyApp.state.resultMessage = message;
					}
				}
			}
		} else
		{
			// Other modes score every question alike. 2 errors still pass, but 3 errors or any
			// unanswered question fail.
			errors = 0;
			for (int i = 0; i < answeredCount; i++)
				if (MyApp.state.answerStates[i] == 2) errors++;
			skipped = 0;
			for (int i = 0; i < answeredCount; i++)
				if (MyApp.state.answerStates[i] == 0) skipped++;

			if (errors < 3 && skipped == 0)
			{
				MyApp.state.examPassed = true;
				MyApp.state.resultCode = 0x0a;
				MyApp.state.resultMessage = null;
				if (MyApp.state.mode < 8)
					passedMessage = "Обучение пройдено успешно!";

				String message = passedMessage;
				if (errors > 0) message += " Ошибок меньше трех (" + errors + ")";
				else message += " Ни одной ошибки!";

				MyApp.state.resultMessage = message;
			} else
			{
				String message = "";
				// Modes 8 and up are worded as an exam, lower modes as training.
				if (MyApp.state.mode >= 8)
					message = failedPrefix;
				else
					message = "Обучение не пройдено!";

				if (errors > 2) message += " Ошибок больше двух (" + errors + ").";
				if (skipped > 0) message += " Есть непройденные вопросы (" + skipped + ").";

				// On failure, the result code and message are set only when a context exists;
				// otherwise they keep the 0 and null set above.
				if (context != null)
				{
					MyApp.state.resultCode = 0x0a;
					MyApp.state.resultMessage = null;
					MyApp.state.resultMessage = message;
				}
			}
		}

		resetScreen();
	}
	//</editor-fold>
}
