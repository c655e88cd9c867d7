/*
 * Turns the per-cell statistics that AppState.refreshStats leaves in MyApp.state into the views of
 * a selection grid. statCount, statTitles, statTotal, statRight and statWrong are parallel, so
 * refreshStats must run before the grid reads the count or any cell. Each cell's colour comes from
 * resultColor. In the topic grid the colour fills the background and the question count sits under
 * the title; in the block grid it goes into a stripe under the title; otherwise it fills the
 * background. convertView is ignored, so every call builds a new view.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvotra.pddrucd.AppState;
import com.cyvotra.pddrucd.MyApp;

/** Grid cells of tickets, questions, topics or blocks, coloured by their results as the legend says. */
public class AnswerAdapter extends BaseAdapter {

	static final int COLOR_NO_ERRORS = 0xFF00A600;
	static final int COLOR_ERRORS = 0xFFDFADB2;
	static final int COLOR_NOT_PASSED = 0xFF93C5DC;
	/**
	 * Fixed backdrop of a block cell, so its result shows only in the stripe.
	 */
	static final int COLOR_BLOCK_CELL = 0xFFEEEEEE;

	private final Context context;
	/**
	 * Read once here; dp multiplies by it for every padding and height.
	 */
	private final float density;

	public AnswerAdapter(Context context) {
		this.context = context;
		this.density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public int getCount() {
		return MyApp.state.statCount;
	}

	@Override
	public Object getItem(int position) {
		return title(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppState state = MyApp.state;
		// Both flags hold only in mode 5, so the ticket and question-number grids of mode 4 always
		// get the plain coloured cell.
		boolean blocks = state.mode == 5 && state.byBlocks;
		boolean topics = state.mode == 5 && !state.byBlocks;
		int color = resultColor(position);

		TextView text = new TextView(context);
		text.setTextColor(Color.BLACK);
		text.setGravity(Gravity.CENTER);
		int pad = dp(6);
		text.setPadding(pad, pad, pad, pad);
		text.setMinHeight(dp(48));
		if (topics) {
			SpannableStringBuilder sb = new SpannableStringBuilder(title(position));
			sb.append("\n");
			// Marks where the count starts so both spans cover only "(n)". For a 10-character
			// title the newline sits at 10, start is 11, and "(40)" spans 11 to 15.
			int start = sb.length();
			sb.append("(").append(String.valueOf(state.statTotal[position])).append(")");
			sb.setSpan(new ForegroundColorSpan(Color.GRAY), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new RelativeSizeSpan(0.85f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setText(sb);
		} else {
			text.setText(title(position));
		}
		if (!blocks) {
			text.setBackgroundColor(color);
			return text;
		}

		// In block mode the result colour is the cell's bottom stripe
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setBackgroundColor(COLOR_BLOCK_CELL);
		cell.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		View stripe = new View(context);
		stripe.setBackgroundColor(color);
		cell.addView(stripe, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(6)));
		return cell;
	}

	// green = passed with no errors, red = passed with errors, blue = not yet passed
	int resultColor(int position) {
		AppState state = MyApp.state;
		// Any wrong answer wins. For total 20: wrong 1 with right 19 gives the errors colour,
		// right 20 gives no errors, and right 15 with wrong 0 gives not passed. A cell with total
		// 0 is also not passed.
		if (state.statWrong[position] > 0) return COLOR_ERRORS;
		if (state.statTotal[position] > 0 && state.statRight[position] == state.statTotal[position]) return COLOR_NO_ERRORS;
		return COLOR_NOT_PASSED;
	}

	String title(int position) {
		return MyApp.state.statTitles[position];
	}

	int dp(int value) {
		// Rounds to the nearest pixel. At density 2.625, 6dp gives 15.75 + 0.5 = 16.25, which
		// truncates to 16.
		return (int) (value * density + 0.5f);
	}
}
