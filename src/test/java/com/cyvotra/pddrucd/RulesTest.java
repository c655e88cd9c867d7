/*
 * Checks the rules the screens rest on: the question bank MyApp loads, the crash handler's filter,
 * how Repeat on the statistics page wraps after the last item, MainBrowser's asset-path guard,
 * fling scrolling, markup expansion in replaceAll and the wrap-around search in nextUnanswered.
 * Most checks call the code directly. The Repeat rules go through the UI, because they run only
 * from the statistics page after a set is finished. Statics are reset before each test with
 * Ui.resetShared.
 */
package com.cyvotra.pddrucd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import content.AnswerKey;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's start and the rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void resetStatics() {
		Ui.resetShared();
	}

	// MyApp

	@Test
	public void appLoadsTheQuestionBankAtStart() {
		// Question texts are stored as Windows-1251 bytes; index 799, the last of 800, is ticket
		// 40, question 20.
		assertEquals(AppState.QUESTIONS, MyApp.state.questionTexts.length);
		assertEquals("Билет 40, вопрос 20: какой ответ?", new String(MyApp.state.questionTexts[799], Charset.forName("Windows-1251")));
		assertEquals(12, AppState.topics.length);
		assertEquals("Общие положения", AppState.topics[0]);
		assertEquals(11, MyApp.state.questionTopics[11]);
		assertEquals(Arrays.asList(1, 4, 3), Arrays.asList(AnswerKey.correctAnswers[0], AnswerKey.correctAnswers[1], AnswerKey.correctAnswers[2]));
	}

	@Test
	public void crashHandlerSwallowsOnlyTheWatchdogTimeout() {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		assertSame(app.uncaughtHandler, Thread.getDefaultUncaughtExceptionHandler());
		List<Throwable> passed = new ArrayList<>();
		// Replaces the default handler to record what the app's handler passes on. Only a
		// TimeoutException on the thread named FinalizerWatchdogDaemon is dropped; another error
		// on that thread and a TimeoutException on another thread both pass through.
		app.defaultHandler = (thread, error) -> passed.add(error);
		Thread watchdog = new Thread("FinalizerWatchdogDaemon");
		RuntimeException crash = new RuntimeException();
		TimeoutException elsewhere = new TimeoutException();
		app.uncaughtHandler.uncaughtException(watchdog, new TimeoutException());
		app.uncaughtHandler.uncaughtException(watchdog, crash);
		app.uncaughtHandler.uncaughtException(new Thread("worker"), elsewhere);
		assertEquals(Arrays.asList(crash, elsewhere), passed);
	}

	// ScrollingActivity.nextStep, through the statistics page's Repeat

	/** Learns the last cell of a grid over "only mistakes" (one earlier mistake), then taps Repeat. */
	private static String repeatAfterLast(String grid, int cell, int mistake) {
		// Result 2 marks one earlier mistake, so "only mistakes" for that cell holds one question;
		// answering it right ends the set, and confirming the dialog leads to the statistics page,
		// mode 20.
		MyApp.state.questionResults[mistake] = 2;
		Ui ui = Ui.open().tab(1).tap(grid);
		ui.text("Только ошибки").performClick();
		ui.cell(cell).answer(true);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle(200);
		assertEquals(20, MyApp.state.mode);
		ui.tap("Повторить");
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void repeatAfterTicket40StartsTicket1() {
		// Cell 39 is the last ticket and question 799 its last question; Repeat wraps round to
		// ticket 1 in mode 6.
		assertEquals("Запущен билет: 1", repeatAfterLast("По билетам", 39, 799));
		assertEquals(6, MyApp.state.mode);
	}

	@Test
	public void repeatAfterQuestionNumber20StartsNumber1() {
		// Question index 19 is number 20 of ticket 1, and cell 19 is the last number.
		assertEquals("Запущен вопрос: 1", repeatAfterLast("По номеру вопроса", 19, 19));
		assertEquals(6, MyApp.state.mode);
	}

	@Test
	public void repeatAfterTheLastTopicStartsTopic1() {
		// Question 11 belongs to topic index 11, which the load test checks, and cell 11 is the
		// last topic.
		assertEquals("Запущена тема: 1", repeatAfterLast("По темам", 11, 11));
		assertEquals(7, MyApp.state.mode);
	}

	@Test
	public void repeatAfterTheLastBlockStartsBlock1() {
		// With blocks of five, question 15 falls in block index 3, the last cell.
		assertEquals("Запущен блок: 1", repeatAfterLast("По блокам (по пять)", 3, 15));
		assertEquals(7, MyApp.state.mode);
	}

	// MainBrowser's asset-path guard

	private static String browse(Intent intent) {
		// The URL MainBrowser last loaded tells where its guard sent the request.
		MainBrowser browser = Robolectric.buildActivity(MainBrowser.class, intent).setup().get();
		return shadowOf(browser.webView).getLastLoadedUrl();
	}

	@Test
	public void browserFallsBackToTheIndexForPathsOutsideWww() {
		String index = "file:///android_asset/www/index.html";
		Context app = RuntimeEnvironment.getApplication();
		for (String url : new String[] {"../x.html", "..\\x.html", "znaki/../../x.html"}) {
			assertEquals(url, index, browse(new Intent(app, MainBrowser.class).putExtra("url", url)));
		}
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pddrucd://browser?url=..%2Fx.html&hash=p1")).putExtra("from", "link");
		assertEquals(index, browse(link));
		assertEquals("file:///android_asset/www/znaki.html", browse(new Intent(app, MainBrowser.class).putExtra("url", "znaki.html")));
	}

	// WebFlingListener

	private static MotionEvent at(float y) {
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y, 0);
	}

	/** The web view's scroll after a fling from y0 to y1 that starts at scroll 1000. */
	private static int scrollAfterFling(float x1, float y0, float y1, boolean consumed) {
		Context app = RuntimeEnvironment.getApplication();
		WebView web = new WebView(app);
		// Starting mid-page at scroll 1000 leaves room in both directions, so the result shows
		// which way the fling went.
		web.scrollTo(0, 1000);
		WebFlingListener listener = new WebFlingListener();
		listener.attachWebView(app, web);
		MotionEvent end = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0);
		// The vertical velocity is ten times the y travel, for example 500 to 100 gives -4000;
		// idling 300 ms lets the scroll finish.
		assertEquals(consumed, listener.onFling(at(y0), end, 4000, (y1 - y0) * 10));
		Ui.idle(300);
		return web.getScrollY();
	}

	@Test
	public void verticalFlingsScrollTheWebViewAndSidewaysOnesAreNotConsumed() {
		assertTrue(scrollAfterFling(100, 500, 100, true) > 1000); // up: further down the page
		assertTrue(scrollAfterFling(100, 100, 500, true) < 1000); // down: back up the page
		// x travels 500 while y travels only 10, so the fling counts as sideways, is not consumed
		// and the scroll stays at 1000.
		assertEquals(1000, scrollAfterFling(600, 300, 290, false)); // sideways
		// helpScroll 2 reverses the direction, so the same upward fling now scrolls back up the
		// page.
		MyApp.state.helpScroll = 2;
		assertTrue(scrollAfterFling(100, 500, 100, true) < 1000); // reversed
	}

	// ScrollingActivity.replaceAll

	@Test
	public void replaceAllExpandsTheExplanationMarkup() {
		// Numbered markers must be expanded before the bare brackets, or "[" and "]" would break
		// up "[1]" to "[4]". Here "[pdd[1]p1[2]Раздел 1]" becomes a link to pdd.html#p1, and
		// "[3]sign1[4]" becomes an img tag.
		StringBuilder text = new StringBuilder("См. [pdd[1]p1[2]Раздел 1] [3]sign1[4]");
		ScrollingActivity.replaceAll(text, "[1]", ".html&hash=");
		ScrollingActivity.replaceAll(text, "[2]", "\">");
		ScrollingActivity.replaceAll(text, "[3]", "&nbsp<img src=\"");
		ScrollingActivity.replaceAll(text, "[4]", "\">");
		ScrollingActivity.replaceAll(text, "[", helpers.LinkHelper.anchorStart());
		ScrollingActivity.replaceAll(text, "]", "</a>");
		assertEquals("См. <a href=\"pddrucd://browser?url=pdd.html&hash=p1\">Раздел 1</a> &nbsp<img src=\"sign1\">", text.toString());

		// The search resumes after the inserted text, so a replacement that contains the target
		// does not loop: "aa" gives "abab". An empty replacement still removes adjacent matches:
		// "[[x]]" gives "x]]".
		StringBuilder grows = new StringBuilder("aa");
		ScrollingActivity.replaceAll(grows, "a", "ab");
		assertEquals("abab", grows.toString());
		StringBuilder shrinks = new StringBuilder("[[x]]");
		ScrollingActivity.replaceAll(shrinks, "[", "");
		assertEquals("x]]", shrinks.toString());
	}

	// AppState.nextUnanswered

	@Test
	public void nextUnansweredFindsTheNextPageGoingRound() {
		AppState state = MyApp.state;
		// prepare resets the pages, and questionCount 5 limits the search to pages 0 to 4. Pages 2
		// and 3 are answered, so from 0 the next is 1, from 1 it skips to 4, and from 4 it wraps
		// round to 0.
		state.prepare();
		state.questionCount = 5;
		state.saveAnswer(2, 0, true);
		state.saveAnswer(3, 0, false);
		assertEquals(1, state.nextUnanswered(0));
		assertEquals(4, state.nextUnanswered(1));
		assertEquals(0, state.nextUnanswered(4));
		state.saveAnswer(0, 0, true);
		state.saveAnswer(1, 0, true);
		// The starting page is never returned, so with only page 4 open a search from 4 gives -1,
		// and with every page answered the search gives -1 too.
		assertEquals(-1, state.nextUnanswered(4)); // only the page itself is left
		state.saveAnswer(4, 0, true);
		assertEquals(-1, state.nextUnanswered(0));
	}
}
