/*
 * Drives the learning modes of the main screen through Ui and checks the mode numbers, headers,
 * grid cells and page titles they produce. Ticket and question-number grids lead to mode 6, and
 * topic and block grids (mode 5) lead to mode 7; statistics are mode 20. The second group checks
 * the rules beneath these screens: a wrong answer holds its page to show the explanation and is
 * not scored again, "Только ошибки" keeps only questions whose stored result is 2, and "Вопросы
 * случайно" shuffles a ticket. Results are read from MyApp.state.questionResults, indexed by
 * question in bank order (ticket t holds indices 20·t to 20·t+19), 1 for right and 2 for wrong.
 */
package com.cyvotra.pddrucd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Learning from the Обучение tab: by ticket, by question number, by topic, by block, and the selection grid. */
@RunWith(RobolectricTestRunner.class)
public class LearningTest {

	@Before
	public void resetStatics() {
		// Reset before each test so results and modes set by other tests do not leak into these.
		Ui.resetShared();
	}

	@Test
	public void learningByTicketEndsOnStatisticsWithItsResult() {
		Ui ui = Ui.open().tab(1).tap("По билетам");
		assertEquals(4, MyApp.state.mode);
		assertEquals("Выберите билет", ui.header());
		assertEquals(40, grid(ui).getChildCount());
		// Cells are 0-based, labels 1-based: cell 39 reads "Билет 40".
		assertEquals("Билет 40", cellText(ui, 39));

		ui.cell(0);
		assertEquals(6, MyApp.state.mode);
		assertEquals("Билет 1", ui.header());
		assertTrue(ui.has("Ошибок 0 из 20"));
		assertTrue(ui.has("1. Билет 1, вопрос 1:"));

		ui.answer(true);
		assertTrue(ui.has("2. Билет 1, вопрос 2:"));
		// A wrong answer counts an error but leaves the page in place, so the same page is tapped
		// again below.
		ui.answer(false);
		assertTrue(ui.has("Ошибок 1 из 20"));
		Button right = null;
		for (Button button : ui.answers()) {
			if (button.getText().toString().endsWith("(правильный ответ)")) right = button;
		}
		// The correct button's id repeats one digit in its ones and tens places; for an id of 33,
		// 33 % 10 and 33 / 10 % 10 are both 3.
		assertEquals(right.getId() % 10, right.getId() / 10 % 10);
		ui.answer(true); // the answered page only moves on
		// Pages 2 to 19 are answered right, so the run ends with 1 wrong and 19 right, and
		// answering the last page brings up the end dialog.
		for (int page = 2; page < 20; page++) ui.answer(true);

		AlertDialog dialog = Ui.dialog();
		assertTrue(Ui.message(dialog).startsWith("Закончить обучение?"));
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(20, MyApp.state.mode);
		assertTrue(ui.has("Результат последнего экзамена"));
		assertEquals("1", shownText(ui, R.id.textView211)); // wrong
		assertEquals("19", shownText(ui, R.id.textView221)); // right
		assertEquals("Обучение пройдено успешно! Ошибок меньше трех (1)", ShadowToast.getTextOfLatestToast());
		ui.activity.onBackPressed(); // back from the statistics goes to the ticket grid
		Ui.idle(100);
		assertEquals(4, MyApp.state.mode);
		// A fresh AppState loaded from storage shows the results were saved: question 0 right (1),
		// question 1 wrong (2), question 19 right.
		AppState stored = AppState.create(MyApp.state.getContext());
		stored.load();
		assertEquals(1, stored.questionResults[0]);
		assertEquals(2, stored.questionResults[1]);
		assertEquals(1, stored.questionResults[19]);
	}

	@Test
	public void learningByQuestionNumberTakesThatQuestionFromEveryTicket() {
		Ui ui = Ui.open().tab(1).tap("По номеру вопроса");
		assertEquals("Выберите номер вопроса", ui.header());
		assertEquals(20, grid(ui).getChildCount());
		assertEquals("Вопрос 20", cellText(ui, 19));

		ui.cell(4);
		assertEquals(6, MyApp.state.mode);
		assertEquals("Вопрос 5", ui.header());
		assertTrue(ui.has("Ошибок 0 из 40"));
		for (int page = 0; page < 40; page++) {
			// Page n comes from ticket n+1, question 5. The last page is left unanswered so that
			// the session is not ended while titles are still being checked.
			assertTrue("page " + page, ui.has("Б" + (page + 1) + ".В5. Билет " + (page + 1) + ", вопрос 5:"));
			if (page < 39) ui.answer(true);
		}
	}

	@Test
	public void learningByTopicTakesEveryQuestionOfTheTopic() {
		Ui ui = Ui.open().tab(1).tap("По темам");
		assertEquals(5, MyApp.state.mode);
		assertEquals("Выберите тему", ui.header());
		assertEquals(AppState.topics.length, grid(ui).getChildCount());
		assertTrue(cellText(ui, 2).startsWith("Дорожная разметка\n(60)"));

		ui.cell(2);
		assertEquals(7, MyApp.state.mode);
		assertEquals("Тема 3", ui.header());
		assertTrue(ui.has("Ошибок 0 из 60"));
		List<Integer> expected = new ArrayList<>();
		// Expected questions are every bank index whose topic is 2, in ascending order; topic 2 is
		// the third cell, shown as "Тема 3".
		for (int i = 0; i < AppState.QUESTIONS; i++) if (MyApp.state.questionTopics[i] == 2) expected.add(i);
		assertEquals(expected.toString(), Arrays.toString(MyApp.state.questionList));
	}

	@Test
	public void learningByBlockTakesFiveQuestionNumbersOfEveryTicket() {
		Ui ui = Ui.open().tab(1).tap("По блокам (по пять)");
		assertEquals(5, MyApp.state.mode);
		assertEquals("Выберите блок билетов", ui.header());
		// Twenty question numbers in blocks of five give 4 cells, and block 1-5 over 40 tickets
		// holds 5 × 40 = 200 questions.
		assertEquals(4, grid(ui).getChildCount());
		assertEquals("Блок 16-20", cellText(ui, 3));

		ui.cell(0);
		assertEquals(7, MyApp.state.mode);
		assertEquals("Блок 1-5", ui.header());
		assertTrue(ui.has("Ошибок 0 из 200"));
		assertTrue(ui.has("1. Б1.В1. Билет 1, вопрос 1:"));
		for (int page = 0; page < 6; page++) ui.answer(true);
		// After six right answers, page 7 is ticket 2, question 2, so the block runs ticket by
		// ticket: pages 1 to 5 are ticket 1 and page 6 starts ticket 2.
		assertTrue(ui.has("7. Б2.В2. Билет 2, вопрос 2:"));
	}

	// Rules the screens rest on

	@Test
	public void aWrongAnswerShowsTheExplanationAndAnAnsweredPageIsNotScoredAgain() {
		Ui ui = Ui.open().tab(1).tap("По билетам").cell(0);
		ui.answer(true).answer(false);
		// selectedTab stays 1 after the wrong answer. The next tap only moves to 2, so errorCount,
		// wrongTotal and the stored result 2 are counted once.
		assertEquals(1, MyApp.state.selectedTab);
		assertTrue(ui.has("Пояснение: ответ 4."));
		ui.answer(true);
		assertEquals(2, MyApp.state.selectedTab);
		assertEquals(1, MyApp.state.errorCount);
		assertEquals(2, MyApp.state.questionResults[1]);
		assertEquals(1, MyApp.state.wrongTotal);
		assertEquals(1, MyApp.state.correctTotal);
	}

	@Test
	public void onlyMistakesKeepsTheWrongQuestionsOfTheTicketOrNone() {
		// Indices 3 and 7 are wrong and 8 is right, all inside ticket 1 (indices 0 to 19).
		MyApp.state.questionResults[3] = 2;
		MyApp.state.questionResults[7] = 2;
		MyApp.state.questionResults[8] = 1;
		Ui ui = Ui.open().tab(1).tap("По билетам");
		ui.text("Только ошибки").performClick();
		ui.cell(0);
		assertEquals("[3, 7]", Arrays.toString(MyApp.state.questionList));
		assertTrue(ui.has("Ошибок 0 из 2"));

		ui.activity.onBackPressed();
		Ui.idle(100);
		// Ticket 2 (indices 20 to 39) has no wrong results, so the session gets zero questions and
		// the header "Нет ошибочных".
		ui.cell(1);
		assertEquals(0, MyApp.state.questionCount);
		assertEquals("Нет ошибочных", ui.header());
	}

	@Test
	public void onlyMistakesByQuestionNumberTitlesThePageWithItsTicket() {
		// Index 44 = 2 × 20 + 4 is ticket 3, question 5, the only wrong question in the grid's
		// fifth cell.
		MyApp.state.questionResults[44] = 2;
		Ui ui = Ui.open().tab(1).tap("По номеру вопроса");
		ui.text("Только ошибки").performClick();
		ui.cell(4);
		assertTrue(ui.has("Б3.В5. Билет 3, вопрос 5:"));
	}

	@Test
	public void randomOrderShufflesTheQuestionsOfTheTicket() {
		Ui ui = Ui.open().tab(1).tap("По билетам");
		ui.text("Вопросы случайно").performClick();
		ui.cell(0);
		int[] list = MyApp.state.questionList.clone();
		int[] ordered = list.clone();
		Arrays.sort(ordered);
		int[] ticket = new int[20];
		for (int i = 0; i < 20; i++) ticket[i] = i;
		assertEquals(Arrays.toString(ticket), Arrays.toString(ordered));
		// The sorted list equals 0 to 19, so the shuffle keeps ticket 1's questions, but the list
		// itself must be out of order.
		assertNotEquals(Arrays.toString(ticket), Arrays.toString(list));
		assertTrue(ui.has("1. Билет 1, вопрос " + (list[0] + 1) + ":"));
	}

	private static String shownText(Ui ui, int id) {
		TextView view = ui.activity.findViewById(id);
		assertTrue(view.isShown());
		return view.getText().toString();
	}

	/**
	 * Returns the first GridView among the shown views and fails the test when there is none.
	 */
	private static GridView grid(Ui ui) {
		for (View view : ui.shown()) {
			if (view instanceof GridView) return (GridView) view;
		}
		throw new AssertionError("No grid on screen");
	}

	private static String cellText(Ui ui, int i) {
		View cell = grid(ui).getChildAt(i);
		// A cell is either the TextView itself or a group whose first child holds the label.
		return ((TextView) (cell instanceof TextView ? cell : ((android.view.ViewGroup) cell).getChildAt(0))).getText().toString();
	}

}
