/*
 * Drives the main screen through Ui under Robolectric to check a question page's explanation,
 * favourite and picture buttons, the settings round trip and the drawer's share and send items.
 * State from earlier sessions is written straight into MyApp.state before the screen reads it. The
 * settings tests call openSettings before returnFromSettings: the first only peeks at the
 * started-for-result intent, and the second takes it, answers it and builds the restarted main
 * screen. Pages are located with firstPage, so lookups by id stay inside one page.
 */
package com.cyvotra.pddrucd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.cyvotra.util.ImageViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The question page, the settings and their effect, share and send. */
@RunWith(RobolectricTestRunner.class)
public class QuestionPageTest {

	/**
	 * Runs before every test because AppState statics and the per-second timers of earlier tests'
	 * screens outlive a test.
	 */
	@Before
	public void resetStatics() {
		Ui.resetShared();
	}

	/** Opens ticket 1 in learning and returns the view of its first question page. */
	private static View firstPage(Ui ui) {
		// Tab 1 holds the ticket list, and cell 0 opens the first ticket.
		ui.tab(1).tap("По билетам").cell(0);
		View view = ui.text("1. Билет 1, вопрос 1: какой ответ?");
		while (view.findViewById(R.id.buttoninfo) == null) view = (View) view.getParent();
		return view;
	}

	@Test
	public void explanationButtonShowsAndHidesTheExplanation() {
		View page = firstPage(Ui.open());
		TextView explanation = page.findViewById(R.id.textView02);
		// The explanation starts hidden, and each click of buttoninfo toggles it, so two clicks
		// bring it back to hidden.
		assertFalse(explanation.isShown());
		page.findViewById(R.id.buttoninfo).performClick();
		assertTrue(explanation.isShown());
		assertTrue(explanation.getText().toString().startsWith("Пояснение: ответ 1. Раздел 1 ПДД"));
		page.findViewById(R.id.buttoninfo).performClick();
		assertFalse(explanation.isShown());
	}

	@Test
	public void favouriteButtonsSetAndClearAndLongPressClearsAll() {
		Ui ui = Ui.open();
		// Question 500 lies outside ticket 1, so the final check at its index shows the long-press
		// clear reaches the whole bank and not just this page.
		MyApp.state.setFavorite(500, 1); // a favourite from an earlier session
		View page = firstPage(ui);
		View off = page.findViewById(R.id.buttonfavoriteoff);
		View on = page.findViewById(R.id.buttonfavoriteon);
		off.performClick();
		// Index 0 is the page's question; the off and on buttons swap visibility with each change.
		assertEquals(1, MyApp.state.getFavorite(0));
		assertTrue(on.isShown());
		assertFalse(off.isShown());
		on.performClick();
		assertEquals(0, MyApp.state.getFavorite(0));
		assertTrue(off.isShown());

		// Sets the favourite again so the on button is shown and its long press can be tried.
		off.performClick();
		on.performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		TextView message = dialog.findViewById(android.R.id.message);
		assertTrue(message.getText().toString().startsWith("ОСТОРОЖНО! Все избранные вопросы будут полностью очищены!"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the main looper run so the toast posted after the confirmation is shown.
		Ui.idle(100);
		assertEquals("Все избранные вопросы очищены!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, MyApp.state.getFavorite(0));
		assertEquals(0, MyApp.state.getFavorite(500));
	}

	@Test
	public void explanationLinkOpensTheReferenceAtItsAnchor() {
		Ui ui = Ui.open();
		View page = firstPage(ui);
		TextView explanation = page.findViewById(R.id.textView02);
		Spanned text = (Spanned) explanation.getText();
		// The explanation is Spanned HTML: an ImageSpan carries the sign picture and a URLSpan the
		// link into the rules.
		ImageSpan[] pictures = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals("sign1", pictures[0].getSource());
		assertTrue(pictures[0].getDrawable() != null);

		// Clicking the link starts a VIEW intent in the app's own scheme; the test checks the
		// manifest resolves it to MainBrowser and that url=pdd.html with hash=p1 becomes the asset
		// path with fragment #p1.
		text.getSpans(0, text.length(), URLSpan.class)[0].onClick(explanation);
		Intent link = shadowOf(ui.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("pddrucd://browser?url=pdd.html&hash=p1", link.getDataString());
		assertEquals(MainBrowser.class.getName(),
				ui.activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		MainBrowser browser = Robolectric.buildActivity(MainBrowser.class, link).setup().get();
		assertEquals("file:///android_asset/www/pdd.html#p1", shadowOf(browser.webView).getLastLoadedUrl());
	}

	@Test
	public void longPressOnThePictureOpensTheViewer() {
		Ui ui = Ui.open();
		// The long press starts the viewer with zero-based extras, so ticket 1, question 1 arrives
		// as 0 and 0.
		firstPage(ui).findViewById(R.id.imageView01).performLongClick();
		Intent viewer = shadowOf(ui.activity).getNextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(0, viewer.getIntExtra("bilet", -1));
		assertEquals(0, viewer.getIntExtra("vopros", -1));
	}

	/** Follows the settings launch, returns the settings screen's fragment. */
	private static PreferenceFragmentCompat openSettings(Activity main) {
		// peek leaves the intent queued for returnFromSettings, which later takes it; the request
		// code must be 1.
		Intent settings = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(1, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		// The settings fragment sits directly in android.R.id.content.
		return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Returns from the settings as the system does and opens the main screen it restarts. */
	private static Ui returnFromSettings(Ui ui) {
		Intent settings = shadowOf(ui.activity).getNextStartedActivityForResult().intent;
		// receiveResult calls the main screen's onActivityResult; the screen finishes and starts
		// itself again, and the returned Ui sets up a fresh controller from that restart intent.
		shadowOf(ui.activity).receiveResult(settings, Activity.RESULT_OK, null);
		assertTrue(ui.activity.isFinishing());
		Intent restart = shadowOf(ui.activity).getNextStartedActivity();
		return new Ui(Robolectric.buildActivity(ScrollingActivity.class, restart));
	}

	@Test
	public void changedAnswerTextReachesTheQuestionPage() {
		Ui ui = Ui.open();
		// Opens the settings from the drawer; the night-mode test uses the options menu, so both
		// routes are covered.
		ui.activity.navigationView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
		PreferenceFragmentCompat settings = openSettings(ui.activity);
		assertTrue(settings.findPreference("nightmode") != null);
		assertTrue(settings.findPreference("SpravSize") != null);
		((ListPreference) settings.findPreference("OtvetSize")).setValue("24");
		((ListPreference) settings.findPreference("OtvetBack1")).setValue("ff7c4dff");

		// Values set on the list preferences only show in the restarted screen: "24" is read as 24
		// sp, and "ff7c4dff" becomes the answer button's colour 0xff7c4dff.
		Ui again = returnFromSettings(ui);
		firstPage(again);
		Button answer = again.answers().get(0);
		// Converts 24 sp to pixels with the same display metrics, so the comparison holds at any
		// density.
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, answer.getResources().getDisplayMetrics());
		assertEquals(size, answer.getTextSize(), 0.01f);
		assertEquals(0xff7c4dff, ((android.graphics.drawable.ColorDrawable) answer.getBackground()).getColor());
	}

	@Test
	public void nightModeRestartsTheMainScreenWithTheNightTheme() {
		Ui ui = Ui.open();
		shadowOf(ui.activity).clickMenuItem(R.id.action_settings);
		PreferenceFragmentCompat settings = openSettings(ui.activity);
		((SwitchPreferenceCompat) settings.findPreference("nightmode")).setChecked(true);

		Ui again = returnFromSettings(ui);
		// callGetThemeResId gives the theme the restarted activity set on itself.
		assertEquals(R.style.AppNightTheme_NoActionBar, (int) shadowOf(again.activity).callGetThemeResId());
		assertTrue(MyApp.state.nightMode);
	}

	/** The text the drawer item sends to the chooser it starts. */
	private static Intent chooserTarget(Ui ui, int item) {
		// The drawer item starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT; the
		// inner intent is returned.
		ui.activity.navigationView.getMenu().performIdentifierAction(item, 0);
		Intent chooser = shadowOf(ui.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void shareSendsTheScoreFromTheResults() {
		Ui ui = Ui.open();
		// Earlier sessions: 80 right, 8 wrong
		for (int i = 0; i < 88; i++) MyApp.state.questionResults[i * 9] = (byte) (i < 80 ? 1 : 2);
		// The loop marks every ninth question, 88 in all: 80 right and 8 wrong. Of 800 questions,
		// 712 stay untouched, and 80 right of 800 scales to 10 points out of 100.
		String text = chooserTarget(ui, R.id.nav_share).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("было набрано 10 очков из 100,\n  ошибок 8,\n  не пройдено вопросов 712!"));
	}

	@Test
	public void sendWritesToTheAuthors() {
		Intent send = chooserTarget(Ui.open(), R.id.nav_send);
		// The send item puts the support address first in EXTRA_EMAIL.
		assertEquals("support@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
