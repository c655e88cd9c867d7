package com.cyvotra.pddrucd;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import content.AnswerKey;

/**
 * The app's state: the question bank, the progress over it, the settings the screens read and
 * the running session (its list of questions and the answers given on each page).
 * <p>
 * Modes: 0 to 2 the menus, 3 the reference, 4 the ticket or question-number grid, 5 the topic or
 * block grid, 6 learning by ticket, question number or the whole bank, 7 learning by topic or
 * block, 8 the standard exam, 9 the exam with extra questions, 10 the exam over the whole bank,
 * favourites or mistakes, 20 the statistics.
 */
public class AppState {

	public static final int QUESTIONS = 800;
	static final Charset TEXT_CHARSET = Charset.forName("Windows-1251");

	// Shared by every screen
	public static String[] topics = {};
	public static String[] sectionTitles = new String[QUESTIONS];
	public static String pendingMessage = null;
	public static boolean smartMode = false;
	public static int smartStep = 0;
	public static int lastIndex = -1;
	public static int shownExplanationIndex = -1;
	public static boolean resetModeAfterExit = false;
	public static Bitmap placeholderBitmap = null;

	static {
		for (int i = 0; i < QUESTIONS; i++) {
			sectionTitles[i] = String.valueOf(i + 1);
		}
	}

	private final Context context;
	public String prefsName = "pddrucd";

	// The question bank
	public byte[][] questionTexts = new byte[QUESTIONS][];
	public byte[][][] answerTexts = new byte[QUESTIONS][][];
	public int[] answerCounts = new int[QUESTIONS];
	public byte[][] explanationTexts = new byte[QUESTIONS][];
	public int[] questionTopics = new int[QUESTIONS];

	// Progress over the bank: 0 none, 1 right, 2 wrong
	public byte[] questionResults = new byte[QUESTIONS];
	public byte[] favorites = new byte[QUESTIONS];
	public int correctTotal = 0;
	public int wrongTotal = 0;
	public long startTime = 0;
	// The stored shuffled deck the exams draw from
	public short[] randomDeck = new short[QUESTIONS];
	public int randomIndex = 0;

	// The session
	public int mode = 0;
	public int previousMode = 0;
	public int step = 0;
	public boolean questionMode = false;
	public boolean byBlocks = false;
	public boolean marathonMode = false;
	public boolean favoritesOnly = false;
	public boolean mistakesOnly = false;
	public int selectedIndex = 0;
	public int questionNumber = 0;
	public int selectedTab = 0;
	public int currentList = 0;
	public int[] questionList = {};
	public int questionCount = 0;
	public byte[] answerFlags = new byte[QUESTIONS];
	public byte[] answerStates = new byte[QUESTIONS];
	public int answeredCount = 0;
	public int errorCount = 0;
	public int questionCounter = 0;
	public int idleCounter = 0;
	public int elapsedSeconds = 0;
	public int maxErrors = 2;
	public boolean sessionActive = false;
	public boolean paused = false;
	public boolean trainingFinished = false;
	public boolean examFinished = false;
	public boolean examPassed = false;
	public boolean examMode = false;
	public int resultCode = 0;
	public String resultMessage = null;
	public boolean difficultyRaised = false;
	public boolean needsRefresh = false;
	public boolean fresh = true;
	public boolean restartRequested = false;
	public boolean pendingReset = false;
	public int pendingStep = 0;
	public boolean wrongOnlyEnabled = false;
	public boolean shuffleEnabled = false;

	// Settings
	public boolean nightMode = false;
	public boolean minimalMode = false;
	public boolean showTitle = false;
	public boolean animMode = true;
	public boolean noSmooth = false;
	public boolean blankImageMode = false;
	public boolean verticalLayout = false;
	public boolean shuffleAnswers = true;
	public boolean showHints = true;
	public boolean showExplanationOnError = true;
	public boolean showErrorCount = false;
	public boolean showMarks = false;
	public boolean infoInExam = false;
	public boolean tabsVisible = false;
	public int questionTextSize = 20;
	public int questionTextColor = 0xff000000;
	public int answerTextSize = 16;
	public int answerTextColor = 0xffffffff;
	public int answerBackColor = 0xff2e7d32;
	public int answerBackRightColor = 0xff184215;
	public int answerBackWrongColor = 0xffb71c1c;
	public int answerBackChosenColor = 0xff4a14bc;
	public int infoSize = 18;
	public int explanationTextColor = 0xff0000ff;
	public int textSize = 20;
	public int buttonSize = 20;
	public int helpSize = 100;
	public int helpScroll = 1;
	public int tabColor = 0xffffffff;
	public int tabBackColor = 0xff388e3c;
	public int tabTabBackColor = 0x00000000;
	public int tabIndicatorColor = 0xff7c4dff;
	public int orientation = 0;

	// The tab icons of a question page: answered right, wrong, answered in an exam, none
	public int rightIcon = R.drawable.tab_right;
	public int wrongIcon = R.drawable.tab_wrong;
	public int chosenIcon = R.drawable.tab_chosen;
	public int defaultIcon = R.drawable.tab_none;

	// The reference web view of the main screen and the browser screen
	public int pageLoadStage = 0;
	public String pageAnchor = "";
	public boolean pageLoaded = false;
	public boolean docReloadPending = false;
	public int loadStep = 0;
	public String pendingHash = "";

	// The selection grids, filled by refreshStats
	public int statCount = 0;
	public String[] statTitles = {};
	public int[] statTotal = {};
	public int[] statRight = {};
	public int[] statWrong = {};

	public StringBuilder imagePath = new StringBuilder();

	private AppState(Context context) {
		this.context = context;
	}

	public static AppState create(Context context) {
		return new AppState(context);
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Reads the question bank from assets/questions.txt: the topic names on the first line, then
	 * one line a question in ticket order, "topic|correct|question|explanation|answer|answer...".
	 */
	public void init() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getAssets().open("questions.txt"), StandardCharsets.UTF_8))) {
			topics = reader.readLine().split("\\|");
			for (int i = 0; i < QUESTIONS; i++) {
				String[] fields = reader.readLine().split("\\|");
				questionTopics[i] = Integer.parseInt(fields[0]);
				AnswerKey.correctAnswers[i] = Integer.parseInt(fields[1]);
				questionTexts[i] = fields[2].getBytes(TEXT_CHARSET);
				explanationTexts[i] = fields[3].getBytes(TEXT_CHARSET);
				answerCounts[i] = fields.length - 4;
				answerTexts[i] = new byte[answerCounts[i]][];
				for (int k = 0; k < answerCounts[i]; k++) {
					answerTexts[i][k] = fields[4 + k].getBytes(TEXT_CHARSET);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("The question bank cannot be read", e);
		}
		shuffle(randomDeck);
	}

	/**
	 * Reads back what ScrollingActivity.saveProgress stores: 16 two-bit results an int, the first in
	 * the top bits; 32 favourite flags an int, the first in the sign bit; the totals; and the part
	 * of the random deck from randomIndex on, two entries an int, the first in the low 16 bits.
	 */
	public void load() {
		SharedPreferences prefs = prefs();
		for (int i = 0; i < 50; i++) {
			int packed = prefs.getInt("err" + i, 0);
			for (int j = 0; j < 16; j++) {
				questionResults[i * 16 + j] = (byte) ((packed >>> (2 * (15 - j))) & 3);
			}
		}
		for (int i = 0; i < 25; i++) {
			int packed = prefs.getInt("fav" + i, 0);
			for (int j = 0; j < 32; j++) {
				favorites[i * 32 + j] = (byte) ((packed >>> (31 - j)) & 1);
			}
		}
		wrongTotal = prefs.getInt("stat_w1", 0);
		correctTotal = prefs.getInt("stat_r1", 0);
		startTime = prefs.getLong("starttime", 0);
		randomIndex = prefs.getInt("randomindex", 0);
		for (int i = randomIndex, k = 0; i > 0 && i + 1 < QUESTIONS; i += 2, k++) {
			int pair = prefs.getInt("randomt" + k, 0);
			randomDeck[i] = (short) (pair & 0xffff);
			randomDeck[i + 1] = (short) (pair >>> 16);
		}
	}

	/** Records the first start, from which the statistics count days. */
	public void start() {
		if (startTime <= 0) {
			startTime = System.currentTimeMillis() / 1000L;
			prefs().edit().putLong("starttime", startTime).apply();
		}
	}

	/** First start: stores the colour theme and its variant chosen for a new install. */
	public void applyTheme(SharedPreferences prefs, int theme, int variant) {
		prefs.edit().putInt("theme", theme).putInt("themevariant", variant).apply();
	}

	/** Clears the pages of the session before load builds its list. */
	public void prepare() {
		questionList = new int[0];
		Arrays.fill(answerFlags, (byte) 100);
		Arrays.fill(answerStates, (byte) 0);
	}

	/**
	 * Builds the session's list for the mode: a ticket, a question number across the tickets, a
	 * topic, a block of five numbers, the whole bank, the favourites, the mistakes, or an exam drawn
	 * from the random deck.
	 */
	public void load(int index) {
		currentList = index;
		ArrayList<Integer> list = new ArrayList<>();
		boolean chosen = false;
		if (mode == 8 || mode == 9) {
			if (randomIndex + 20 > QUESTIONS) {
				shuffle(randomDeck);
				randomIndex = 0;
			}
			for (int i = 0; i < 20; i++) {
				list.add((int) randomDeck[randomIndex++]);
			}
		} else {
			for (int i = 0; i < QUESTIONS; i++) {
				boolean take;
				if (mode == 10 || marathonMode || favoritesOnly || mistakesOnly) {
					take = favoritesOnly ? favorites[i] != 0 : !mistakesOnly || questionResults[i] == 2;
				} else if (mode == 7) {
					chosen = true;
					take = byBlocks ? i % 20 / 5 == index : questionTopics[i] == index;
				} else {
					chosen = true;
					take = questionMode ? i % 20 == index : i / 20 == index;
				}
				// The selection screen's "only mistakes" checkbox
				if (take && (!chosen || !wrongOnlyEnabled || questionResults[i] == 2)) {
					list.add(i);
				}
			}
		}
		questionList = new int[list.size()];
		for (int i = 0; i < questionList.length; i++) {
			questionList[i] = list.get(i);
		}
		if ((chosen && shuffleEnabled) || (mode == 10 && !favoritesOnly && !mistakesOnly)) {
			shuffle(questionList);
		}
		questionCount = questionList.length;
	}

	/** The question bank indexes of the session's pages, the list loaded for list. */
	public int[] getQuestionList(int list) {
		return questionList;
	}

	/** Adds five questions for each wrong answer, drawn from those not yet in the session. */
	public void addPenalty(int wrongCount) {
		int[] list = Arrays.copyOf(questionList, questionCount + 5 * wrongCount);
		Random random = new Random();
		for (int i = questionCount; i < list.length; i++) {
			int question;
			do {
				question = random.nextInt(QUESTIONS);
			} while (contains(list, i, question));
			list[i] = question;
		}
		questionList = list;
		questionCount = list.length;
	}

	private static boolean contains(int[] list, int count, int value) {
		for (int i = 0; i < count; i++) {
			if (list[i] == value) {
				return true;
			}
		}
		return false;
	}

	/** Restarts the session's clock and page. */
	public void resetProgress() {
		elapsedSeconds = 0;
		selectedTab = 0;
		shownExplanationIndex = -1;
	}

	/** The answer chosen on a page, as the original answer index, or 100 for none. */
	public int getAnswer(int position) {
		return answerFlags[position];
	}

	public void saveAnswer(int position, int answer, boolean correct) {
		answerFlags[position] = (byte) answer;
		answerStates[position] = (byte) (correct ? 1 : 2);
	}

	public void markCorrect(int question) {
		questionResults[question] = 1;
		correctTotal++;
	}

	public void markWrong(int question) {
		questionResults[question] = 2;
		wrongTotal++;
	}

	/** The next unanswered page after this one, going round, or -1 when none is left. */
	public int nextUnanswered(int position) {
		for (int k = 1; k < questionCount; k++) {
			int page = (position + k) % questionCount;
			if (answerFlags[page] == 100) {
				return page;
			}
		}
		return -1;
	}

	/** 0 unanswered, 1 right, 2 wrong. */
	public int sectionKind(int position) {
		return answerStates[position];
	}

	public int getFavorite(int question) {
		return favorites[question];
	}

	public void setFavorite(int question, int flag) {
		favorites[question] = (byte) flag;
	}

	public void clearFavorites() {
		Arrays.fill(favorites, (byte) 0);
	}

	/** Marks every wrong question as not yet seen. */
	public void clearErrors() {
		for (int i = 0; i < QUESTIONS; i++) {
			if (questionResults[i] == 2) {
				questionResults[i] = 0;
			}
		}
	}

	public void clearStatistics() {
		Arrays.fill(questionResults, (byte) 0);
		correctTotal = 0;
		wrongTotal = 0;
	}

	/** Fills the cells of the selection grid of the mode: tickets, question numbers, topics or blocks. */
	public void refreshStats() {
		boolean topicGrid = mode == 5 && !byBlocks;
		statCount = mode == 4 ? (questionMode ? 20 : 40) : (byBlocks ? 4 : topics.length);
		statTitles = new String[statCount];
		statTotal = new int[statCount];
		statRight = new int[statCount];
		statWrong = new int[statCount];
		for (int i = 0; i < QUESTIONS; i++) {
			int cell = mode == 4 ? (questionMode ? i % 20 : i / 20) : (byBlocks ? i % 20 / 5 : questionTopics[i]);
			statTotal[cell]++;
			if (questionResults[i] == 1) statRight[cell]++;
			if (questionResults[i] == 2) statWrong[cell]++;
		}
		for (int k = 0; k < statCount; k++) {
			statTitles[k] = topicGrid ? topics[k]
					: byBlocks && mode == 5 ? "Блок " + (k * 5 + 1) + "-" + (k * 5 + 5)
					: (questionMode ? "Вопрос " : "Билет ") + (k + 1);
		}
	}

	/** Stores the running session in a slot: 1000 the last one, 1 and 2 the marathons. */
	public void saveSession(int slot) {
		int[] head = {mode, selectedIndex, questionNumber, questionCount, answeredCount, errorCount, elapsedSeconds,
				selectedTab, questionMode ? 1 : 0, byBlocks ? 1 : 0, marathonMode ? 1 : 0, favoritesOnly ? 1 : 0,
				mistakesOnly ? 1 : 0, sessionActive ? 1 : 0, trainingFinished ? 1 : 0, examFinished ? 1 : 0};
		StringBuilder saved = new StringBuilder();
		for (int value : head) {
			saved.append(value).append(',');
		}
		for (int i = 0; i < questionCount; i++) {
			saved.append(questionList[i]).append(',').append(answerFlags[i]).append(',').append(answerStates[i]).append(',');
		}
		prefs().edit().putString("slot" + slot, saved.toString()).apply();
	}

	public boolean canResume(int slot) {
		return prefs().contains("slot" + slot);
	}

	public void resumeSession(int slot) {
		String[] saved = prefs().getString("slot" + slot, "").split(",");
		int[] v = new int[saved.length];
		for (int i = 0; i < saved.length; i++) {
			v[i] = Integer.parseInt(saved[i]);
		}
		mode = v[0];
		selectedIndex = v[1];
		questionNumber = v[2];
		questionCount = v[3];
		answeredCount = v[4];
		errorCount = v[5];
		elapsedSeconds = v[6];
		selectedTab = v[7];
		questionMode = v[8] == 1;
		byBlocks = v[9] == 1;
		marathonMode = v[10] == 1;
		favoritesOnly = v[11] == 1;
		mistakesOnly = v[12] == 1;
		sessionActive = v[13] == 1;
		trainingFinished = v[14] == 1;
		examFinished = v[15] == 1;
		prepare();
		questionList = new int[questionCount];
		for (int i = 0; i < questionCount; i++) {
			questionList[i] = v[16 + 3 * i];
			answerFlags[i] = (byte) v[17 + 3 * i];
			answerStates[i] = (byte) v[18 + 3 * i];
		}
	}

	public void discardSession(int slot) {
		prefs().edit().remove("slot" + slot).apply();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/** Question pictures are assets named by ticket and question, 1-based: images/3_7.png. */
	public void buildImagePath(int ticket, int question) {
		imagePath.setLength(0);
		imagePath.append("images/").append(ticket).append('_').append(question).append(".png");
	}

	/** The shipped pictures are plain PNG files, so their bytes need no preparing. */
	public void prepareImage(byte[] bytes) {
	}

	/** Makes the blank picture shown in place of a missing one. */
	public void makePlaceholder() {
		placeholderBitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
		placeholderBitmap.eraseColor(0xffe0e0e0);
	}

	private static void shuffle(short[] deck) {
		for (int i = 0; i < deck.length; i++) {
			deck[i] = (short) i;
		}
		Random random = new Random();
		for (int n = deck.length; n > 1; n--) {
			int other = random.nextInt(n);
			short swap = deck[n - 1];
			deck[n - 1] = deck[other];
			deck[other] = swap;
		}
	}

	private static void shuffle(int[] list) {
		Random random = new Random();
		for (int n = list.length; n > 1; n--) {
			int other = random.nextInt(n);
			int swap = list[n - 1];
			list[n - 1] = list[other];
			list[other] = swap;
		}
	}
}
