package content;

import com.cyvotra.pddrucd.AppState;

/**
 * The correct answer of each question of the bank, 1-based, filled by AppState.init from the
 * question bank.
 */
public class AnswerKey {

	public static int[] correctAnswers = new int[AppState.QUESTIONS];
}
