/*
 * Checks what outlives a single session. It covers the marathon, favourites and mistakes lists,
 * the adviser ("Советник") picking the next ticket from stored results, resuming through the
 * dialog or the "Продолжить" button, and the statistics page with its repeat and continue buttons.
 * It also covers clearing errors or all statistics, and storage of results and favourites. Several
 * flows restart ScrollingActivity: restarted takes the started intent and builds a new screen from
 * it. Stored progress is checked by loading a new AppState from AppState.create.
 */
package com.cyvotra.pddrucd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Learning over the whole bank, the adviser, resuming, the statistics page and the stored progress. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

	@Before
	public void resetShared() {
		// Reset before each test, since results, favourites and the deck sit in the shared
		// MyApp.state.
		Ui.resetShared();
	}

	@Test
	public void marathonFavouritesAndMistakesLearning() {
		Ui ui = Ui.open().tab(1);
		ui.assertList("Марафон", 6, "Пройти марафон", 800);
		ui.assertList("Избранные", 6, "Нет избранных", 0);
		ui.assertList("Пройти ошибки", 6, "Нет ошибочных", 0);
		// Marked in an earlier session
		MyApp.state.setFavorite(25, 1);
		MyApp.state.setFavorite(26, 1);
		ui.tap("Избранные");
		assertEquals("Избранное", ui.header());
		assertEquals(2, ui.pages());
		assertTrue(ui.has("Билет 2, вопрос 6: какой ответ?"));
	}

	@Test
	public void unfinishedMarathonIsOfferedAndResumed() {
		Ui ui = leaveMarathonAndStartAgain();
		assertEquals("Есть незавершенный марафон в обучении, запустить?", Ui.message(Ui.dialog()));
		// The screen is paused and resumed while the dialog is open, and the answer is given
		// afterwards. Accepting restarts the activity with the marathon's 800 pages, its one error
		// and the chosen answer on page 0.
		ui.controller.pause().resume();
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		ui = restarted(ui);
		assertEquals("Пройти марафон", ui.header());
		assertEquals(800, ui.pages());
		assertEquals("Ошибок 1 из 800", ui.activity.errorCountText.getText().toString());
		assertTrue(ui.tab(0).has("(вы выбрали этот ответ)"));
	}

	@Test
	public void declinedMarathonStartsAfresh() {
		Ui ui = leaveMarathonAndStartAgain();
		Ui.press(DialogInterface.BUTTON_NEGATIVE);
		// Declining drops the saved session: canResume is false, the count starts at zero and no
		// earlier choice is marked.
		assertFalse(MyApp.state.canResume(1));
		assertEquals("Ошибок 0 из 800", ui.activity.errorCountText.getText().toString());
		assertFalse(ui.tab(0).has("(вы выбрали этот ответ)"));
	}

	@Test
	public void adviserSendsToTheWrongTicketThenToTheFirstUnpassed() {
		// Index 47 = 2 × 20 + 7 lies in ticket 3, so the adviser sends the user there first.
		MyApp.state.questionResults[47] = 2;
		Ui ui = Ui.open().tap("Советник");
		assertEquals("Есть ошибки в билете 3, повторите его!", ShadowToast.getTextOfLatestToast());
		assertEquals("Билет 3", ui.header());
		ui.back();
		assertEquals(0, MyApp.state.mode);
		Arrays.fill(MyApp.state.questionResults, (byte) 1);
		// With every result right except index 105 = 5 × 20 + 5, ticket 6 is the first unpassed
		// one.
		MyApp.state.questionResults[105] = 0;
		ui.tap("Советник");
		assertEquals("Изучите непройденный билет 6!", ShadowToast.getTextOfLatestToast());
		assertEquals("Билет 6", ui.header());
	}

	@Test
	public void adviserWithAllRightGivesRandomTicketsThenAllQuestionsThenExams() {
		Arrays.fill(MyApp.state.questionResults, (byte) 1);
		Ui ui = Ui.open().tap("Советник");
		assertTrue(ShadowToast.getTextOfLatestToast().matches("Повышена сложность \\(вопросы случайно\\)\\. Изучите случайный билет \\d+!"));
		assertTrue(ui.header().matches("Билет \\d+"));
		ui.back();
		ui.tap("Советник");
		assertTrue(ShadowToast.getTextOfLatestToast().matches("Изучите случайный билет \\d+!"));
		ui.back();
		// With all results right, the first two taps give random tickets; with AppState.smartStep
		// set to 9, the next taps offer the marathon and then the +5 exam.
		AppState.smartStep = 9;
		ui.tap("Советник");
		assertEquals("Попробуйте свои силы во всех вопросах сразу!", ShadowToast.getTextOfLatestToast());
		assertEquals("Пройти марафон", ui.header());
		ui.back();
		ui.tap("Советник");
		assertEquals("Хорошо! Вы изучили все билеты! Пройдите экзамен!", ShadowToast.getTextOfLatestToast());
		assertEquals("Экзамен (+5)", ui.header());
	}

	@Test
	public void continueResumesTheLastSessionWithItsAnswers() {
		Ui ui = Ui.open().tap("Продолжить");
		assertEquals("Нет незавершенного обучения или экзамена!", ShadowToast.getTextOfLatestToast());
		ui.tab(1).tap("По билетам").cell(0).answer(false);
		ui.back();
		// The wrong answer is saved by confirming the leave dialog. The two further backs return
		// to the main tab, from which "Продолжить" restarts the activity on ticket 1 with its
		// error and its chosen answer.
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		ui.back();
		ui.back();
		assertEquals(0, MyApp.state.mode);
		ui.tap("Продолжить");
		ui = restarted(ui);
		assertEquals("Билет 1", ui.header());
		assertEquals("Ошибок 1 из 20", ui.activity.errorCountText.getText().toString());
		assertTrue(ui.has("(вы выбрали этот ответ)"));
	}

	@Test
	public void statisticsPageShowsTheRunAndTheBankThenRepeatsAndContinues() {
		Ui ui = Ui.open().tab(1).tap("По билетам").cell(0);
		finishTicketWithOneWrong(ui);
		assertEquals(20, MyApp.state.mode);
		// The run shows 0, 1 and 19 and the bank 780, 1 and 19: 800 − 20 = 780 questions are still
		// unanswered after ticket 1.
		assertEquals("0 1 19", counts(ui, R.id.textView201, R.id.textView211, R.id.textView221));
		assertEquals("780 1 19", counts(ui, R.id.textView241, R.id.textView251, R.id.textView261));
		// button402 starts the next ticket. After ticket 2 the bank shows 800 − 40 = 760, 2 and
		// 38, and button401 returns to the ticket grid.
		ui.activity.findViewById(R.id.button402).performClick();
		Ui.idle(100);
		assertEquals("Запущен билет: 2", ShadowToast.getTextOfLatestToast());
		assertEquals("Билет 2", ui.header());
		finishTicketWithOneWrong(ui);
		assertEquals("760 2 38", counts(ui, R.id.textView241, R.id.textView251, R.id.textView261));
		ui.activity.findViewById(R.id.button401).performClick();
		Ui.idle(100);
		assertEquals(4, MyApp.state.mode);
		assertEquals("Выберите билет", ui.header());
	}

	@Test
	public void progressSurvivesARestart() {
		Ui ui = Ui.open().tab(1).tap("По билетам").cell(0);
		// Question 0 is answered wrong, the next tap only moves on, and the last two answer
		// questions 1 and 2 right. The star on the current page therefore marks question 3, "Билет
		// 1, вопрос 4".
		ui.answer(false).answer(true).answer(true).answer(true);
		onPage(ui, R.id.buttonfavoriteoff).performClick();
		ui.controller.pause().stop();
		// A new process: the app's state is built again from what was stored
		MyApp.state = AppState.create(RuntimeEnvironment.getApplication());
		MyApp.state.init();
		MyApp.state.load();
		ui = Ui.open();
		ui.activity.navigationView.getMenu().performIdentifierAction(R.id.nav_stat, 0);
		Ui.idle(100);
		// Three answered questions: 800 − 3 = 797 unanswered, 1 wrong and 2 right.
		assertEquals("797 1 2", counts(ui, R.id.textView241, R.id.textView251, R.id.textView261));
		assertEquals("3 1 2", counts(ui, R.id.textView821, R.id.textView831, R.id.textView841));
		ui.back();
		ui.tab(1).tap("Избранные");
		assertEquals(1, ui.pages());
		assertTrue(ui.has("Билет 1, вопрос 4: какой ответ?"));
	}

	@Test
	public void clearErrorsThenAllStatistics() {
		AppState s = MyApp.state;
		s.questionResults[0] = 2;
		s.questionResults[1] = 1;
		Ui ui = Ui.open().tab(1).tap("По билетам").tap("Очистить ошибки");
		assertEquals("Все ошибочные вопросы будут помечены, как непросмотренные. Продолжить?", Ui.message(Ui.dialog()));
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Ошибки во всех вопросах очищены.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, s.questionResults[0]);
		assertEquals(1, s.questionResults[1]);
		ui.text("Очистить ошибки").performLongClick();
		Ui.idle(100);
		assertEquals("ОСТОРОЖНО! Вся статистика будет полностью очищена! Продолжить?", Ui.message(Ui.dialog()));
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Вся статистика очищена!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, s.questionResults[1]);
	}

	/** saveProgress packs 16 two-bit results and 32 favourite bits (the first in the sign bit) an int; load unpacks them. */
	@Test
	public void storedProgressReadsBackAsItWas() {
		Ui ui = Ui.open();
		AppState s = MyApp.state;
		for (int i = 0; i < AppState.QUESTIONS; i++) {
			// i * 7 % 3 runs 0, 1, 2, 0 and so on, so all three result values are stored.
			// Favourites fall on multiples of 32, the first bit of each packed int, and on
			// multiples of 5.
			s.questionResults[i] = (byte) (i * 7 % 3);
			s.favorites[i] = (byte) (i % 32 == 0 || i % 5 == 0 ? 1 : 0);
		}
		s.correctTotal = 123;
		s.wrongTotal = 45;
		s.randomIndex = 780;
		ui.activity.saveProgress();
		AppState read = AppState.create(RuntimeEnvironment.getApplication());
		read.load();
		assertArrayEquals(s.questionResults, read.questionResults);
		assertArrayEquals(s.favorites, read.favorites);
		assertEquals(123, read.correctTotal);
		assertEquals(45, read.wrongTotal);
		assertEquals(780, read.randomIndex);
		// Only the deck from randomIndex 780 on is compared, the 20 entries not yet drawn.
		assertArrayEquals(Arrays.copyOfRange(s.randomDeck, 780, 800), Arrays.copyOfRange(read.randomDeck, 780, 800));
	}

	private Ui leaveMarathonAndStartAgain() {
		// The first marathon page is answered wrong and the session is left with saving, so
		// tapping "Марафон" again brings up the resume dialog.
		Ui ui = Ui.open().tab(1).tap("Марафон").answer(false);
		ui.back();
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, MyApp.state.mode);
		return ui.tap("Марафон");
	}

	/** Answers a ticket, the first question wrong (its page stays until tapped again), and ends it. */
	private static void finishTicketWithOneWrong(Ui ui) {
		ui.answer(false).answer(true);
		// Pages 1 to 19 are answered right, and the last answer brings up the end dialog.
		for (int i = 1; i < 20; i++) ui.answer(true);
		assertEquals("Закончить обучение?\nДа - закончить,\nНет - просмотреть ошибки.", Ui.message(Ui.dialog()));
		Ui.press(DialogInterface.BUTTON_POSITIVE);
	}

	/** The new main screen that restartActivity started, the old one paused. */
	private Ui restarted(Ui old) {
		Intent next = shadowOf(old.activity).getNextStartedActivity();
		// The old screen is paused and stopped, as it would be when the restarted one takes over,
		// before the new one is built from the started intent.
		old.controller.pause().stop();
		return new Ui(Robolectric.buildActivity(ScrollingActivity.class, next));
	}

	private static String counts(Ui ui, int... ids) {
		StringBuilder text = new StringBuilder();
		// Joins the texts of the views with single spaces, in the order of the ids.
		for (int id : ids) text.append(text.length() > 0 ? " " : "").append(((TextView) ui.activity.findViewById(id)).getText());
		return text.toString();
	}

	/** A view of the current question page. */
	private static View onPage(Ui ui, int id) {
		// Walks up from the first shown answer button to the ViewPager's child, so the id is
		// looked up only inside the current question page.
		View view = ui.answers().get(0);
		while (!(view.getParent() instanceof ViewPager)) view = (View) view.getParent();
		return view.findViewById(id);
	}
}
