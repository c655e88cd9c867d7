package com.cyvotra.pddrucd;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the tests do as a user: open the main screen, find what is shown, tap it, let time pass. */
final class Ui {

	private static final List<Ui> opened = new ArrayList<>();

	final ActivityController<ScrollingActivity> controller;
	final ScrollingActivity activity;

	Ui(ActivityController<ScrollingActivity> controller) {
		this.controller = controller;
		this.activity = controller.setup().visible().get();
		opened.add(this);
		idle(100);
	}

	/**
	 * Before each test: stops the once-a-second tickers of the main screens that earlier tests left
	 * open, and resets what AppState keeps in statics, which outlive a test.
	 */
	static void resetShared() {
		for (Ui ui : opened) {
			if (ui.activity.pollTimer != null) ui.activity.pollTimer.cancel();
		}
		opened.clear();
		AppState.pendingMessage = null;
		AppState.smartMode = false;
		AppState.smartStep = 0;
		AppState.resetModeAfterExit = false;
		AppState.shownExplanationIndex = -1;
		AppState.lastIndex = -1;
	}

	static Ui open() {
		return new Ui(Robolectric.buildActivity(ScrollingActivity.class));
	}

	static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	List<View> shown() {
		List<View> views = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), views);
		return views;
	}

	private static void collect(View view, List<View> views) {
		if (!view.isShown()) return;
		views.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), views);
		}
	}

	/** The shown view whose text is this one, ignoring case (buttons show capitals). */
	TextView text(String text) {
		for (View view : shown()) {
			if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) return (TextView) view;
		}
		throw new AssertionError("Not on screen: " + text);
	}

	boolean has(String text) {
		for (View view : shown()) {
			if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
		}
		return false;
	}

	Ui tap(String text) {
		text(text).performClick();
		idle(100);
		return this;
	}

	Ui tab(int position) {
		activity.tabLayout.selectTab(position, false);
		idle(100);
		return this;
	}

	/** Taps cell i of the shown selection grid. */
	Ui cell(int i) {
		for (View view : shown()) {
			if (view instanceof GridView) {
				GridView grid = (GridView) view;
				grid.performItemClick(grid.getChildAt(i), i, i);
				idle(100);
				return this;
			}
		}
		throw new AssertionError("No grid on screen");
	}

	/** The answer buttons of the current question page (their ids pack the answer). */
	List<Button> answers() {
		List<Button> buttons = new ArrayList<>();
		int page = MyApp.state.selectedTab;
		for (View view : shown()) {
			if (view instanceof Button && ((View) view.getParent()).getId() == R.id.linearLayout05
					&& view.getId() / 1000 % 1000 == page) buttons.add((Button) view);
		}
		return buttons;
	}

	/** Taps the right (or a wrong) answer of the current page and lets the page change. */
	Ui answer(boolean right) {
		for (Button button : answers()) {
			int id = button.getId();
			if ((id % 10 == id / 10 % 10) == right) {
				button.performClick();
				idle(200);
				return this;
			}
		}
		throw new AssertionError("No answer to tap on page " + MyApp.state.selectedTab);
	}

	String header() {
		if (!activity.headerView.isShown()) throw new AssertionError("No header on screen");
		return activity.headerView.getText().toString();
	}

	Ui back() {
		activity.onBackPressed();
		idle(100);
		return this;
	}

	/** Taps the button of a whole-bank list, checks the mode, header and page count, and goes back. */
	void assertList(String button, int mode, String header, int pages) {
		tap(button);
		assertEquals(mode, MyApp.state.mode);
		assertEquals(header, header());
		assertEquals(pages, pages());
		back();
	}

	/** The number of pages of the shown pager. */
	int pages() {
		for (View view : shown()) {
			if (view instanceof ViewPager) return ((ViewPager) view).getAdapter().getCount();
		}
		throw new AssertionError("No pager on screen");
	}

	static AlertDialog dialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) throw new AssertionError("No dialog on screen");
		return dialog;
	}

	static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Presses a button of the shown dialog. */
	static void press(int button) {
		dialog().getButton(button).performClick();
		idle(100);
	}
}
