package com.cyvotra.pddrucd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The exams: standard, +5, whole bank, favourites, mistakes, the pause, their scoring and their draw. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {

	private static final String PASSED = "Экзамен пройден успешно!";
	private static final String FAILED = "Экзамен не пройден!";

	@Before
	public void resetShared() {
		Ui.resetShared();
	}

	@Test
	public void standardExamCountsDownTwentyMinutesThenEnds() {
		Ui ui = open().tab(2).tap("Стандартный");
		assertEquals("Экзамен", ui.header());
		assertEquals(20, ui.pages());
		assertEquals("⌚20:00", timer(ui));
		clockAtZero();
		seconds(ui, 5);
		assertEquals("⌚19:55", timer(ui));
		seconds(ui, 1195);
		Ui.idle(100);
		assertTrue(ShadowToast.showedToast("Время вышло!"));
		assertEquals(20, MyApp.state.mode);
		assertTrue(ui.has("Экзамен не сдан (за 20:00)!"));
	}

	@Test
	public void plusFiveExamAddsFiveQuestionsForAWrongAnswer() {
		Ui ui = open().tab(2).tap("Новый (+5)");
		assertEquals("Экзамен (+5)", ui.header());
		ui.answer(false);
		for (int i = 1; i < 20; i++) ui.answer(true);
		assertEquals("За неправильные ответы (1) добавлено еще 5!", ShadowToast.getTextOfLatestToast());
		assertEquals(25, ui.pages());
		assertEquals("Ответов 20 из 25", ui.activity.errorCountText.getText().toString());
		for (int i = 0; i < 5; i++) ui.answer(true);
		assertEquals(20, MyApp.state.mode);
		assertEquals(PASSED, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wholeBankFavouritesAndMistakesExams() {
		Ui ui = open().tab(2);
		ui.assertList("Марафон (все)", 10, "Марафон", 800);
		ui.assertList("Избранное", 10, "Нет избранных", 0);
		ui.assertList("По ошибкам", 10, "Нет ошибочных", 0);
		// Left by an earlier session
		MyApp.state.setFavorite(30, 1);
		MyApp.state.questionResults[41] = 2;
		MyApp.state.questionResults[42] = 2;
		ui.assertList("Избранное", 10, "Избранное", 1);
		ui.assertList("По ошибкам", 10, "По ошибкам", 2);
	}

	@Test
	public void pauseFromTheMenuStopsAndRestartsTheClock() {
		Ui ui = open();
		shadowOf(ui.activity).clickMenuItem(R.id.action_pause);
		assertEquals("Таймер не активен!", ShadowToast.getTextOfLatestToast());
		ui.tab(2).tap("Стандартный");
		clockAtZero();
		shadowOf(ui.activity).clickMenuItem(R.id.action_pause);
		assertEquals("Режим паузы", ShadowToast.getTextOfLatestToast());
		seconds(ui, 3);
		assertEquals("▌▌20:00", timer(ui));
		shadowOf(ui.activity).clickMenuItem(R.id.action_pause);
		assertEquals("Таймер включен", ShadowToast.getTextOfLatestToast());
		seconds(ui, 1);
		assertEquals("⌚19:59", timer(ui));
	}

	@Test
	public void pauseFromTheTimerTextAlsoSavesTheSession() {
		Ui ui = open().tab(2).tap("Стандартный");
		ui.answer(true);
		clockAtZero();
		ui.activity.timerText.performClick();
		assertEquals("Режим паузы", ShadowToast.getTextOfLatestToast());
		android.content.SharedPreferences prefs = ui.activity.getSharedPreferences("pddrucd", 0);
		assertTrue(prefs.contains("slot1000"));
		assertEquals(1, prefs.getInt("stat_r1", 0));
		seconds(ui, 2);
		assertEquals("▌▌20:00", timer(ui));
		ui.activity.timerText.performClick();
		assertEquals("Таймер включен", ShadowToast.getTextOfLatestToast());
	}

	/** finishTraining in mode 9: 20 questions pass only clean; with extra ones the first 20 may hold two errors, the extras none. */
	@Test
	public void plusFiveScoring() {
		Ui ui = open();
		assertEquals(PASSED, score(ui, 9, "1".repeat(20)));
		assertEquals(FAILED, score(ui, 9, "2" + "1".repeat(19)));
		assertEquals(FAILED + " Больше 2х ошибок в первых 20ти (3).", score(ui, 9, "222" + "1".repeat(17)));
		assertEquals(FAILED + " Есть непройденные в первых 20ти (1).", score(ui, 9, "0" + "1".repeat(19)));
		assertEquals(PASSED, score(ui, 9, "22" + "1".repeat(28)));
		assertEquals(FAILED + " Ошибки в доп вопросах (1).", score(ui, 9, "2" + "1".repeat(23) + "2"));
		assertEquals(FAILED + " Есть непройденые в доп вопросах (1).", score(ui, 9, "2" + "1".repeat(23) + "0"));
		assertEquals(FAILED + " Больше 2х ошибок в первых 20ти (3).", score(ui, 9, "222" + "1".repeat(22)));
	}

	/** finishTraining in the other modes: two errors still pass, three fail, and so does an unanswered question. */
	@Test
	public void otherModesPassWithTwoErrorsAndFailWithThreeOrAGap() {
		Ui ui = open();
		assertEquals(PASSED + " Ни одной ошибки!", score(ui, 8, "1".repeat(20)));
		assertEquals(PASSED + " Ошибок меньше трех (2)", score(ui, 8, "22" + "1".repeat(18)));
		assertEquals(FAILED + " Ошибок больше двух (3).", score(ui, 8, "222" + "1".repeat(17)));
		assertEquals(FAILED + " Есть непройденные вопросы (1).", score(ui, 10, "1".repeat(799) + "0"));
		assertEquals("Обучение пройдено успешно! Ошибок меньше трех (2)", score(ui, 6, "22" + "1".repeat(18)));
		assertEquals("Обучение не пройдено! Есть непройденные вопросы (1).", score(ui, 7, "0" + "1".repeat(19)));
	}

	/** The +5 rule: extra questions only while the wrong answers are at most maxErrors and none is unanswered. */
	@Test
	public void extraQuestionsOnlyForFewWrongAndNoGap() {
		Ui ui = open().tab(2);
		answerLast(ui, "222" + "1".repeat(16));
		assertEquals(20, MyApp.state.mode);
		assertEquals(FAILED + " Больше 2х ошибок в первых 20ти (3).", ShadowToast.getTextOfLatestToast());
		ui.back();
		answerLast(ui, "0" + "1".repeat(18));
		assertEquals(20, MyApp.state.mode);
		assertEquals(FAILED + " Есть непройденные в первых 20ти (1).", ShadowToast.getTextOfLatestToast());
		ui.back();
		answerLast(ui, "22" + "1".repeat(17));
		assertEquals(9, MyApp.state.mode);
		assertEquals("За неправильные ответы (2) добавлено еще 10!", ShadowToast.getTextOfLatestToast());
		assertEquals(30, ui.pages());
	}

	/** Exams take the next 20 of the stored random deck, and a new shuffled deck once fewer than 20 are left. */
	@Test
	public void examsDrawTwentyDistinctFromTheDeckAndReshuffleWhenUsedUp() {
		Ui ui = open().tab(2);
		AppState s = MyApp.state;
		short[] deck = s.randomDeck.clone();
		s.randomIndex = 780;
		ui.tap("Стандартный");
		assertArrayEquals(slice(deck, 780), s.questionList);
		ui.back();
		ui.tap("Стандартный");
		assertEquals(20, s.randomIndex);
		assertArrayEquals(slice(s.randomDeck, 0), s.questionList);
		assertEquals(20, Arrays.stream(s.questionList).distinct().count());
		assertNotEquals(Arrays.toString(deck), Arrays.toString(s.randomDeck));
		Set<Short> all = new HashSet<>();
		for (short q : s.randomDeck) all.add(q);
		assertEquals(800, all.size());
	}

	/** The main screen with its once-a-second ticker stopped: tests let seconds pass with tickTimers. */
	private static Ui open() {
		Ui ui = Ui.open();
		ui.activity.pollTimer.cancel();
		return ui;
	}

	/**
	 * Ticks of main screens that earlier tests left open reach the shared state whenever the looper
	 * runs: a test that counts seconds starts its clock here and lets no looper run until it reads it.
	 */
	private static void clockAtZero() {
		MyApp.state.elapsedSeconds = 0;
	}

	private static void seconds(Ui ui, int count) {
		for (int i = 0; i < count; i++) ui.activity.tickTimers();
	}

	private static String timer(Ui ui) {
		return ui.activity.timerText.getText().toString();
	}

	/** Ends a session of this mode whose pages hold these results (0 none, 1 right, 2 wrong); returns the result toast. */
	private static String score(Ui ui, int mode, String results) {
		AppState s = MyApp.state;
		s.mode = mode;
		s.sessionActive = true;
		s.questionCount = results.length();
		s.questionList = new int[results.length()];
		for (int i = 0; i < results.length(); i++) s.answerStates[i] = (byte) (results.charAt(i) - '0');
		ui.activity.finishTraining();
		Ui.idle(100);
		assertEquals(20, s.mode);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts a +5 exam whose first 19 pages were answered with these results, then answers the last one right. */
	private static void answerLast(Ui ui, String results) {
		ui.tap("Новый (+5)");
		AppState s = MyApp.state;
		for (int i = 0; i < results.length(); i++) {
			s.answerFlags[i] = 0;
			s.answerStates[i] = (byte) (results.charAt(i) - '0');
		}
		s.answeredCount = results.length();
		ui.tab(19).answer(true);
	}

	private static int[] slice(short[] deck, int from) {
		int[] taken = new int[20];
		for (int i = 0; i < 20; i++) taken[i] = deck[from + i];
		return taken;
	}
}
