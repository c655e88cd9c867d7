/*
 * Covers getting around ScrollingActivity: the splash's timed hand-off, tabs and the floating
 * button, drawer items and their refusal during a session, and the STARTEXAMEN extra. It also
 * covers the back button in each state: the leave dialog of a session, the review of mistakes, the
 * double press to exit and the return from statistics. The modes checked are 0 to 2 for the tabs,
 * 3 for the reference, 4 for the ticket grid, 5 for the block grid, 6 for learning, 8 for the
 * standard exam, 9 for the +5 exam and 20 for statistics. Each action is followed by Ui.idle so
 * that posted work on the main looper runs before the assertions.
 */
package com.cyvotra.pddrucd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Getting around: the splash screen, tabs, floating button, drawer, the back button and the exam shortcut. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Before
	public void resetStatics() throws Exception {
		Ui.resetShared();
		// lastBackPressMillis is a private static field, so it is zeroed through reflection;
		// otherwise a back press from an earlier test could pass as the first press of a double
		// press here.
		java.lang.reflect.Field lastBack = ScrollingActivity.class.getDeclaredField("lastBackPressMillis");
		lastBack.setAccessible(true);
		lastBack.setLong(null, 0L);
	}

	@Test
	public void splashShowsNameAndVersionThenOpensTheMainScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TextView version = splash.findViewById(R.id.namever);
		assertEquals(splash.getString(R.string.app_name) + " V 1.0", version.getText().toString());
		// Nothing is started at 1400 ms, but something is started by 1500 ms, which pins the
		// splash delay between the two.
		Ui.idle(1400);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
		Ui.idle(100);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ScrollingActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void tabsAndFloatingButtonSwitchModes() {
		Ui ui = Ui.open();
		assertEquals(0, MyApp.state.mode);
		for (int tab : new int[] {1, 2, 0}) {
			ui.tab(tab);
			assertEquals(tab, MyApp.state.mode);
		}

		// From the main tab the button opens tab 1 (mode 1); from there it opens the ticket grid
		// (mode 4), where the button is hidden.
		fab(ui);
		assertEquals(1, MyApp.state.mode);
		fab(ui);
		assertEquals(4, MyApp.state.mode);
		assertEquals("Выберите билет", ui.header());
		assertFalse(ui.activity.fab.isShown());

		ui.back();
		ui.tab(2);
		// From the exam tab the same button starts a +5 exam with 20 questions.
		fab(ui);
		assertEquals(9, MyApp.state.mode);
		assertEquals("Экзамен (+5)", ui.header());
		assertTrue(ui.has("Ответов 0 из 20"));
	}

	@Test
	public void drawerItemsSwitchModesAndAreRefusedDuringASession() {
		Ui ui = Ui.open();
		nav(ui, R.id.nav_tech);
		assertEquals(1, MyApp.state.mode);
		nav(ui, R.id.nav_exam);
		assertEquals(2, MyApp.state.mode);
		nav(ui, R.id.nav_doc);
		assertEquals(3, MyApp.state.mode);
		assertEquals("Справочник", ui.header());
		assertTrue(ui.activity.webView.isShown());
		nav(ui, R.id.nav_stat);
		assertEquals(20, MyApp.state.mode);
		assertTrue(ui.has("Пройдите обучение или экзамен"));

		nav(ui, R.id.nav_tech);
		// Once a learning session (mode 6) and later a +5 exam (mode 9) is running, each drawer
		// item must be refused with its toast and leave the mode unchanged.
		ui.tap("По билетам").cell(0);
		refusedEverywhere(ui, "Завершите обучение!", 6);
		ui.back();
		nav(ui, R.id.nav_exam);
		ui.tap("Новый (+5)");
		refusedEverywhere(ui, "Завершите экзамен", 9);
	}

	@Test
	public void backDuringLearningAsksAndLeavesToTheGridSaving() {
		Ui ui = Ui.open().tab(1).tap("По билетам").cell(0).answer(true);
		ui.back();
		AlertDialog dialog = Ui.dialog();
		assertEquals("Идет обучение. При выходе результаты будут сохранены. Уверены, что хотите выйти?", Ui.message(dialog));
		// Confirming leaves to the ticket grid and saves: canResume reports the session, and a
		// freshly loaded AppState holds the right answer to question 0.
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(4, MyApp.state.mode);
		assertEquals("Выберите билет", ui.header());
		assertTrue(MyApp.state.canResume(1000));
		AppState stored = AppState.create(MyApp.state.getContext());
		stored.load();
		assertEquals(1, stored.questionResults[0]);
	}

	@Test
	public void backWhileReviewingMistakesOffersToFinish() {
		Ui ui = Ui.open().tab(1).tap("По билетам").cell(0);
		for (int page = 0; page < 20; page++) ui.answer(true);
		// After 20 right answers the end dialog's negative button chooses the review of mistakes.
		// That marks the training finished and restarts the activity, whose intent opens the
		// review screen below.
		Ui.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Ui.idle(100);
		assertTrue(MyApp.state.trainingFinished);
		assertTrue(ui.activity.isFinishing());
		Intent restart = shadowOf(ui.activity).getNextStartedActivity();

		Ui review = new Ui(Robolectric.buildActivity(ScrollingActivity.class, restart));
		assertEquals(6, MyApp.state.mode);
		assertTrue(review.has("Завершить обучение"));
		review.back();
		AlertDialog dialog = Ui.dialog();
		assertEquals("Закончить обучение?\nДа - закончить,\nНет - просмотреть ошибки.", Ui.message(dialog));
		// Back in the review asks again, and confirming ends the training on statistics with the
		// clean-result toast.
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(20, MyApp.state.mode);
		assertEquals("Обучение пройдено успешно! Ни одной ошибки!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backTwiceWithinTwoSecondsInTheMainMenuExits() {
		Ui ui = Ui.open();
		ui.back();
		assertEquals("Нажмите еще раз для выхода", ShadowToast.getTextOfLatestToast());
		assertFalse(ui.activity.isFinishing());
		// The second press comes at once, inside two seconds of the first, so the activity
		// finishes.
		ui.back();
		assertTrue(ui.activity.isFinishing());
	}

	@Test
	public void backFromStatisticsReturnsToTheModeThatLedThere() {
		Ui ui = Ui.open().tab(1);
		nav(ui, R.id.nav_stat);
		assertEquals(20, MyApp.state.mode);
		// Statistics were opened from mode 1, and back returns to that mode rather than to the
		// main tab.
		ui.back();
		assertEquals(1, MyApp.state.mode);
	}

	@Test
	public void startExamenExtraOpensTheNewExamAtOnce() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrollingActivity.class).putExtra("STARTEXAMEN", "GO");
		Ui ui = new Ui(Robolectric.buildActivity(ScrollingActivity.class, intent));
		assertEquals(9, MyApp.state.mode);
		assertEquals("Экзамен (+5)", ui.header());
		assertTrue(ui.has("Ответов 0 из 20"));
		assertFalse(ui.answers().isEmpty());
	}

	// Rules the screens rest on

	@Test
	public void backPressesMoreThanTwoSecondsApartOnlyRepeatTheHint() throws InterruptedException {
		Ui ui = Ui.open();
		ui.back();
		Thread.sleep(2100); // the app measures the two seconds on the wall clock
		ShadowToast.reset();
		ui.back();
		assertEquals("Нажмите еще раз для выхода", ShadowToast.getTextOfLatestToast());
		assertFalse(ui.activity.isFinishing());
	}

	@Test
	public void backWithoutAnswersLeavesTheSessionAtOnce() {
		Ui ui = Ui.open().tab(1).tap("По блокам (по пять)").cell(0);
		// With nothing answered, back leaves without a dialog: the block session returns to the
		// block grid (mode 5) and the standard exam returns to the exam tab (mode 2).
		ui.back();
		assertEquals(5, MyApp.state.mode);
		assertFalse(MyApp.state.sessionActive);
		nav(ui, R.id.nav_exam);
		ui.tap("Стандартный");
		assertEquals(8, MyApp.state.mode);
		ui.back();
		assertEquals(2, MyApp.state.mode);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void statisticsAfterAnExamReturnsToTheExamMenu() {
		Ui ui = Ui.open().tab(2).tap("Новый (+5)");
		// Twenty right answers end a +5 exam by themselves on statistics, and back then leads to
		// the exam menu, not to a grid.
		for (int page = 0; page < 20; page++) ui.answer(true);
		assertEquals(20, MyApp.state.mode);
		assertEquals("Экзамен пройден успешно!", ShadowToast.getTextOfLatestToast());
		ui.back();
		assertEquals(2, MyApp.state.mode);
	}

	@Test
	public void floatingButtonOpensTheTicketGridAfterTheQuestionNumberGrid() {
		Ui ui = Ui.open().tab(1).tap("По номеру вопроса");
		ui.back();
		// Having left the question-number grid, the floating button still opens the ticket grid.
		fab(ui);
		assertEquals(4, MyApp.state.mode);
		assertEquals("Выберите билет", ui.header());
	}

	@Test
	public void aRecreatedExamScreenKeepsTheExamItWasOpenedWith() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrollingActivity.class).putExtra("STARTEXAMEN", "GO");
		Ui ui = new Ui(Robolectric.buildActivity(ScrollingActivity.class, intent));
		ui.answer(true);
		// After recreation the STARTEXAMEN extra is still in the intent; a newly started exam
		// would show answeredCount 0, so 1 proves that the running exam was kept.
		ui.controller.recreate();
		Ui.idle(100);
		assertEquals(9, MyApp.state.mode);
		assertEquals(1, MyApp.state.answeredCount);
	}

	/**
	 * Resets toasts before each of the four drawer items so that the toast read belongs to that
	 * item alone.
	 */
	private static void refusedEverywhere(Ui ui, String toast, int mode) {
		for (int item : new int[] {R.id.nav_tech, R.id.nav_exam, R.id.nav_doc, R.id.nav_stat}) {
			ShadowToast.reset();
			nav(ui, item);
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
			assertEquals(mode, MyApp.state.mode);
		}
	}

	/**
	 * Calls the activity's drawer listener directly with the menu item, then lets posted work run.
	 */
	private static void nav(Ui ui, int item) {
		ui.activity.onNavigationItemSelected(ui.activity.navigationView.getMenu().findItem(item));
		Ui.idle(100);
	}

	/**
	 * The button must be shown before the click, so a hidden button fails the test instead of
	 * silently taking a click.
	 */
	private static void fab(Ui ui) {
		assertTrue(ui.activity.fab.isShown());
		ui.activity.fab.performClick();
		Ui.idle(100);
	}

}
