package com.cyvotra.pddrucd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.cyvotra.util.MainViewPager;
import com.google.android.material.navigation.NavigationView;

import base.BaseActivity;
import ui.ToastHelper;
import java.util.ArrayList;
import java.util.TimerTask;

public class ScrollingActivity extends BaseActivity
	implements NavigationView.OnNavigationItemSelectedListener {
	public CountDownTimer 	countDownTimer2 = null;
	public int 			selectedMode = 0;
	public ColorStateList 	tintColors = ColorStateList.valueOf(-8630785);
	public DrawerLayout 	drawerLayout = null;
	public NavigationView 	navigationView = null;
	public TextView 		titleText = null;
	public WebView 		webView = null;
	public LinearLayout 	contentLayout = null;
	private PageAdapter pagerAdapter = null;
	private MainViewPager viewPager = null;
	public Runnable tickRunnable = null;
	public TimerTask timerTask = null;
	public static int correctAnswerNumber = 0;

	@Override
	public boolean onNavigationItemSelected( MenuItem menuItem) {
		if( menuItem.getItemId() == R.id.nav_tech) {
			// While a test is active, the mode is never switched from the drawer; a toast is shown
			// instead.
			if (!MyApp.state.testActive) {
				MyApp.state.mode = 1;
				updateUi();
			} else {
				if(MyApp.state.mode == 6 || MyApp.state.mode == 7 ) {
					ToastHelper.show(MyApp.state.getContext(),
							"Завершите обучение!");
				} else {
					if ((MyApp.state.mode > 7) || (MyApp.state.mode < 11)) {
						ToastHelper.show(MyApp.state.getContext(),
								"Завершите экзамен");
					} else {
						ToastHelper.show(MyApp.state.getContext(),
								"Режим уже используется");
					}
				}
			}
		} else if (menuItem.getItemId() == R.id.nav_exam) {
			if( !MyApp.state.testActive )
			{
				MyApp.state.mode = 2;
				updateUi();
			}
			else {
				if(MyApp.state.mode == 6 || MyApp.state.mode == 7 ) {
					ToastHelper.show(MyApp.state.getContext(),
							"Завершите обучение!");
				} else {
					if ((MyApp.state.mode > 7) || (MyApp.state.mode < 11)) {
						ToastHelper.show(MyApp.state.getContext(),
								"Завершите экзамен");
					} else {
						ToastHelper.show(MyApp.state.getContext(),
								"Режим уже используется");
					}
				}
			}
		} else if (menuItem.getItemId() == R.id.nav_doc) {
			if( !MyApp.state.testActive )
			{
				MyApp.state.mode = 3;
				updateUi();
				if (webView != null) {
					webView.loadUrl("file:///android_asset/www/index.html");
					webView.requestLayout();
					// Loading the asset index here satisfies any pending document reload.
					MyApp.state.docReloadPending = false;
				}
			}
			else {
				if(MyApp.state.mode == 6 || MyApp.state.mode == 7 ) {
					ToastHelper.show(MyApp.state.getContext(),
							"Завершите обучение!");
				} else {
					if ((MyApp.state.mode > 7) || (MyApp.state.mode < 11)) {
						ToastHelper.show(MyApp.state.getContext(),
								"Завершите экзамен");
					} else {
						ToastHelper.show(MyApp.state.getContext(),
								"Режим уже используется");
					}
				}
			}
		} else if (menuItem.getItemId() == R.id.nav_stat) {
			if (!MyApp.state.testActive) {
				// This branch returns right after showing statistics, skipping the common close at
				// the end.
				if( MyApp.state.mode != 20 ) {
					DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
					drawerLayout.d(GravityCompat.START);
					showExamStatus(1);
					return true;
				}
				else {
					ToastHelper.show(MyApp.state.getContext(),
							"Окно статистики уже используется");
				}
			} else {
				if(MyApp.state.mode == 6 || MyApp.state.mode == 7 ) {
					ToastHelper.show(MyApp.state.getContext(),
							"Завершите обучение!");
				} else {
					if ((MyApp.state.mode > 7) || (MyApp.state.mode < 11)) {
						ToastHelper.show(MyApp.state.getContext(),
								"Завершите экзамен");
					} else {
						ToastHelper.show(MyApp.state.getContext(),
								"Окно статистики уже используется");
					}
				}
			}
		} else if( menuItem.getItemId() == R.id.nav_settings ) {
			startActivityForResult(new Intent(this, SettingsActivity.class), 1);
		} else if( menuItem.getItemId() == R.id.nav_share ) {
			try {
				Intent send = new Intent();
				send.setAction(Intent.ACTION_SEND);
				int correct;
				int notanswered;
				int error;
				correct = notanswered = error = 0;
				int limit = 800;
				// Answer states other than 0, 1 and 2 are counted in none of the totals.
				for (int i = 0; i < limit; i++) {
					switch (MyApp.state.answers[i]) {
						case 1:
							correct++;
							break;
						case 2:
							error++;
							break;
						case 0:
							notanswered++;
							break;
					}
				}
				// The score uses integer division over 800 questions: 400 correct gives 50, and 7
				// correct gives 0.
				send.putExtra(Intent.EXTRA_TEXT, String.format("Удостоверение!\nВ приложении Билеты " +
						getString(R.string.app_name) +  " (" + Uri.parse("market://details?id=" + getPackageName()) + ")\n" + "" +
						"было набрано %d очков из 100,\n  ошибок %d,\n  не пройдено вопросов %d!\n\nКонтакты разработчика - E-mail: support@mail.example",
						correct * 100 / 800, error, notanswered));
				send.setType("text/plain");
				startActivityForResult(Intent.createChooser(send, getString(R.string.send_to)), 0);
			} catch (Exception e) {
				ToastHelper.show(MyApp.state.getContext(), "Не найдены приложения, с которыми можно поделиться");
			}
		} else if( menuItem.getItemId() == R.id.nav_send ) {
			try {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Предложение по улучшению приложения " + getPackageName());
				sendIntent.putExtra(Intent.EXTRA_TEXT, "У меня есть предложения по улучшению:\n");
				startActivityForResult(Intent.createChooser(sendIntent, "Отправить предложение авторам"), 0);
			} catch (Exception e) {
				ToastHelper.show( MyApp.state.getContext(), "Не найдено почтовое приложение. Повторите позже.");
			}
		}
		((DrawerLayout) findViewById(R.id.drawer_layout)).d(GravityCompat.START);
		return true;
	}

	/**
	 * Only modes 1..3 have menu items, so any other mode leaves all three unchecked.
	 */
	public void syncNavigationChecked() {
		if(this.navigationView != null) {
			this.navigationView.getMenu().findItem(R.id.nav_tech).setChecked(MyApp.state.mode == 1);
			this.navigationView.getMenu().findItem(R.id.nav_exam).setChecked(MyApp.state.mode == 2);
			this.navigationView.getMenu().findItem(R.id.nav_doc).setChecked(MyApp.state.mode == 3);
		}
	}

	void saveProgress() {
		SharedPreferences pref = getSharedPreferences(MyApp.state.prefsName, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("oldlandmode", MyApp.state.orientation);
		// 16 two-bit answer states are packed into each int
		int err = 0;
		// Each of the 50 ints packs 16 two-bit answer states, covering 800 answers; the first
		// answer of a group lands in the top two bits. Values must be 0..3, or the OR spills into
		// the neighbouring slot.
		for( int i = 0; i < 50; i++  ) {
			err = MyApp.state.answers[i * 16];
			for( int j = 1; j < 16; j++  ) {
				err = (err << 2) | MyApp.state.answers[i * 16 + j];
			}
			editor.putInt("err" + i, err);
		}
		// 32 favourite flags are packed into each int
		int fav = 0;
		// 25 ints of 32 flags each cover 800 favourites; the first flag lands in the sign bit, so
		// stored values may be negative. Flags must be 0 or 1.
		for( int i = 0; i < 25; i++  ) {
			fav = MyApp.state.favorites[i * 32];
			for( int j = 1; j < 32; j++  ) {
				fav = (fav << 1) | MyApp.state.favorites[i * 32 + j];
			}
			editor.putInt("fav" + i, fav);
		}
		editor.putInt("stat_w1", MyApp.state.wrongTotal);
		editor.putInt("stat_r1", MyApp.state.rightTotal);
		editor.putInt("randomindex", MyApp.state.randomIndex);
		if( MyApp.state.randomIndex > 0 ) {
			// Two shorts of the random order are stored per int
			int sti2 = 0;
			// Only the part of the order from randomIndex onward is stored, two entries per key:
			// with randomIndex 790, ten entries go to randomt0..randomt4. i advances twice per
			// pass.
			for( int i = 0; i < (800 - MyApp.state.randomIndex); i++  ) {
				short st1 = MyApp.state.randomOrder[i + MyApp.state.randomIndex];
				++i;
				short st2 = MyApp.state.randomOrder[i + MyApp.state.randomIndex];
				// The first short of the pair fills the low 16 bits and the second the high 16
				// bits.
				int st = ((int) st2 << 16) | ((int) st1);
				editor.putInt("randomt" + sti2, st);
				sti2++;
			}
		}
		editor.apply();
	}

	public void startModeTimer() {
		int sec = 0;
		// finishMode is only called once all 800 questions are in play: with 1 for modes 6 and 7,
		// with 2 for mode 10.
		if( (MyApp.state.mode == 6 || MyApp.state.mode == 7) && MyApp.state.questionCount == 800 ) {
			sec = 1;
		}
		if( MyApp.state.mode == 10 && MyApp.state.questionCount == 800 ) {
			sec = 2;
		}
		if( sec > 0 ) {
			MyApp.state.finishMode(sec);
		}
	}

	public void startLongModeTimer() {
		int sec = 0;
		// Every mode from 6 to 10 finishes with 1000.
		if( MyApp.state.mode >= 6 && MyApp.state.mode <= 10 ) {
			sec = 1000;
			MyApp.state.finishMode(sec);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	void setupWebView() {
		if( webView == null ) {
			return;
		}
		if( MyApp.state.swipeMode > 0 ) {
			final WebFlingListener listener = new WebFlingListener();
			listener.attachWebView(MyApp.state.getContext(), webView);
			final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(MyApp.state.getContext(), listener);
			final View.OnTouchListener gestureListener = new View.OnTouchListener() {
				// performClick on ACTION_UP keeps click handling for accessibility. The detector's
				// result decides whether the touch is consumed.
				public boolean onTouch(View v, MotionEvent e) {
					if (e.getAction() == MotionEvent.ACTION_UP)
						v.performClick();
					return gestureDetector.onTouchEvent(e);
				}
			};
			webView.setOnTouchListener(gestureListener);
		}
		WebSettings webSettings = webView.getSettings();
		if( webSettings != null ) {
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
			if (android.os.Build.VERSION.SDK_INT >= 14) {
				webSettings.setTextZoom(MyApp.state.textZoom);
			} else {
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				// Without text zoom, the font size is density * 2 * zoom / 100, clamped to 6..200.
				// Density 3 at zoom 150 gives 9; density 2 at zoom 100 gives 4, raised to 6.
				int font = (int) (metrics.density * 2.0f * MyApp.state.textZoom / 100.0f);
				if (font < 6)
					font = 6;
				else if (font > 200)
					font = 200;
				webSettings.setDefaultFontSize(font);
			}
		}
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Stages run 1 to 4 after onReceivedError reloads the page without its fragment.
				// Stages 1 and 2 wait out page-finished callbacks, stage 3 jumps to the saved
				// anchor by script, and stage 4 tidies history. At stage 0 nothing happens.
				if( MyApp.state.pageLoadStage == 1 ) {
					MyApp.state.pageLoadStage = 2;
				} else {
					if( MyApp.state.pageLoadStage == 2 ) {
						MyApp.state.pageLoadStage = 3;
					} else {
						if( MyApp.state.pageLoadStage == 3 ) {
							if( null != view ) {
								if( !MyApp.state.pageAnchor.equalsIgnoreCase ("") ) {
									view.loadUrl("javascript:location.hash = '"+ MyApp.state.pageAnchor +"';");
								}
							}
							MyApp.state.pageLoadStage = 4;
						} else {
							if( MyApp.state.pageLoadStage == 4 ) {
								if( view != null ) {
									// Drop the two history entries added while jumping to the anchor
									Bundle b = new Bundle(400000);
									view.saveState(b);
									int idx = b.getInt("index", 0) - 2;
									if (idx < 0)
										idx = 0;
									b.putInt("index", idx);
									ArrayList<WebHistoryItem> items = (ArrayList<WebHistoryItem>) b.getSerializable("history");
									if (items != null) {
										int delN = 2;
										int nn = items.size() - 1;
										while (delN > 0 && nn != 0) {
											try {
												items.remove(nn--);
											} catch (Exception e) {
											}
											delN--;
										}
										b.putSerializable("history", items);
									}
									view.restoreState(b);
									view.requestLayout();
								}
								MyApp.state.pageLoadStage = 0;
							}
						}
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// "page.html#sec2" loads "page.html" and keeps "sec2" for the anchor jump in
				// onPageFinished. A URL with no fragment gets default handling.
				String[] parts = failingUrl.split("#");
				if (parts.length > 1) {
					MyApp.state.pageLoadStage = 1;
					MyApp.state.pageAnchor = parts[1];
					view.loadUrl(parts[0]);
					view.requestLayout();
				} else {
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			}
		});
		webView.setVerticalScrollBarEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void startCountdown(int modeset) {
		selectedMode = modeset;
		if (countDownTimer2 != null) {
			countDownTimer2.cancel();
			countDownTimer2 = null;
		}
		// The 5 ms timer runs the change after the current event. Cancelling the previous timer
		// means only the latest modeset is applied.
		countDownTimer2 = new CountDownTimer(5, 5) {
			public void onTick (long millisUntilFinished){
			}

			public void onFinish () {
				// Modes 0..2 take selectedMode as the mode itself, and only values 0..2 change it.
				// Higher modes store it as subMode, except mode 20, which is left alone.
				if (MyApp.state.mode < 3) {
					switch (selectedMode) {
						case 0:
							MyApp.state.mode = 0;
							break;
						case 1:
							MyApp.state.mode = 1;
							break;
						case 2:
							MyApp.state.mode = 2;
							break;
					}
				} else {
					if(MyApp.state.mode == 20 )
						return;
					MyApp.state.subMode = selectedMode;
				}
				updateFab();
				syncNavigationChecked();
			}
		}.start();
	}

	public void resetSession() {
		if( MyApp.state.testActive ) {
			MyApp.state.testActive = false;
		}
		MyApp.state.resumeRequested = false;
		// Progress is reset before the session flags are set, so the new test starts from question
		// 0 with no errors.
		MyApp.state.resetProgress();
		MyApp.state.testActive = true;
		MyApp.state.questionIndex = 0;
		MyApp.state.resultShown = false;
		MyApp.state.reviewShown = false;
		MyApp.state.errorCount = 0;
		MyApp.state.subMode = 0;
		showUnfinishedDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the settings launch. Share and send use 0, which is ignored here.
        if( requestCode == 1 ) {
			loadPreferences();
			restartActivity();
        }
    }
}
