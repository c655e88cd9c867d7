package com.cyvotra.pddrucd;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import base.BaseActivity;

import com.cyvotra.util.ImageViewActivity;
import com.cyvotra.util.MainViewPager;
import com.cyvotra.util.MyGridView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

import app.theme.AnswerAdapter;
import content.AnswerKey;

import helpers.LinkHelper;
import helpers.ToastHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Host of the pager pages. Fragments reach it through getActivity() and read counterText,
 * tabLayout and decodedBitmap on it directly.
 */
public class ScrollingActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static long lastTickMillis;

    /**
     * Shared by every page. Each question page writes its own correct answer here while building
     * its view, so the value belongs to the page built last, not necessarily the visible one.
     */
    public static int correctAnswerNumber;

    public RecyclerTabLayout tabLayout;

    public boolean initialized;

    /**
     * Temporary holder for the picture a question page decodes. The page copies it, then recycles
     * and clears it before onCreateView returns.
     */
    public Bitmap decodedBitmap = null;

    public Timer timer = null;

    public int buttonTicks = 0;

    public int buttonTintState = 0;

    public ColorStateList translucentTint = ColorStateList.valueOf(-2139337217);

    public ColorStateList opaqueTint = ColorStateList.valueOf(-8630785);

    public int appBarOffsetState = 0;

    public int lastAppBarOffset = 0;

    public int scrollState = 0;

    public boolean drawerOpened = false;

    public NavigationView navigationView = null;

    public TextView titleView = null;

    public Toolbar toolbar = null;

    public Button startButton = null;

    public Button closeButton = null;

    public CheckBox checkBox = null;

    public AppBarLayout appBar = null;

    public AppBarLayout.e_2 offsetListener = null;

    public ImageSwitcher imageSwitcher = null;

    public TextView titleText = null;

    public TextView infoText = null;

    public TextView counterText = null;

    public TextView timerText = null;

    public WebView webView = null;

    public Animation animation = null;

    public LinearLayout buttonLayout = null;

    private PageAdapter pagerAdapter = null;

    private MainViewPager viewPager = null;

    public Runnable tickRunnable = null;

    public TimerTask timerTask = null;

    /**
     * One pager page. Its views and listeners are rebuilt in onCreateView and dropped in
     * onDestroyView. Several listeners read position and questionIndexes from the fields when
     * clicked, not when created.
     */
    public static class ContentFragment extends Fragment {

        public int currentPosition;

        public int selectedAction;

        LinearLayout rootLayout = null;

        LinearLayout answersLayout = null;

        LinearLayout contentLayout = null;

        TextView markView = null;

        Button menuButton1 = null;

        Button menuButton2 = null;

        Button menuButton3 = null;

        Button menuButton4 = null;

        Button menuButton5 = null;

        Button menuButton6 = null;

        Button menuButton7 = null;

        Button menuButton8 = null;

        TextView menuCaption1 = null;

        TextView menuCaption2 = null;

        Button extraButton1 = null;

        Button extraButton2 = null;

        Button infoButton = null;

        Button favoriteOnButton = null;

        Button favoriteOffButton = null;

        Button finishButton = null;

        Button[] answerButtons = null;

        MyGridView gridView = null;

        TextView infoText = null;

        TextView descriptionText = null;

        TextView legendText = null;

        Button infoToggleButton = null;

        /**
         * Position of this page within the current list, derived from section_number.
         */
        int position = 0;

        /**
         * -1 whenever the fragment has no view; onDestroyView resets it.
         */
        int sectionNumber = -1;

        int[] questionIndexes = null;

        TextView questionView = null;

        TextView statusView = null;

        TextView readinessView = null;

        TextView modeInfoView = null;

        Button modeInfoButton = null;

        TextView explanationView = null;

        Spanned explanationText = null;

        ImageView moodImage = null;

        TextView resultTitleView = null;

        TextView ratingValueView = null;

        TextView examTitleView = null;

        TextView examUnansweredView = null;

        TextView examWrongView = null;

        TextView examCorrectView = null;

        TextView totalUnansweredView = null;

        TextView totalWrongView = null;

        TextView totalCorrectView = null;

        TextView progressView = null;

        TextView accuracyView = null;

        TextView answersTotalView = null;

        TextView answersWrongView = null;

        TextView answersCorrectView = null;

        TextView wrongPercentView = null;

        TextView correctPercentView = null;

        TextView daysView = null;

        TextView answersPerDayView = null;

        TextView wrongPerDayView = null;

        TextView correctPerDayView = null;

        Button resultButton = null;

        Button continueButton = null;

        Button repeatButton = null;

        ImageView questionImage = null;

        ImageView backgroundView = null;

        Bitmap questionBitmap = null;

        int lastAnswer = -1;

        int answerState = 0;

        /**
         * Builds one of five page kinds from MyApp.state.mode. Mode 20 gives the statistics page,
         * other values above 5 a question page, 4 and 5 a grid, 3 a bare layout, and anything
         * lower the mode menu. A missing activity, missing arguments or a negative section number
         * produce no view.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
            final ScrollingActivity activity = (ScrollingActivity) getActivity();
            if (activity == null) {
                return null;
            }
            if (getArguments() == null) {
                return null;
            }
            int section = getArguments().getInt("section_number");
            sectionNumber = section;
            if (section < 0) {
                return null;
            }
            // Only the remainder modulo 10000 is used as the page position, e.g. section 20007
            // gives position 7. The higher digits do not affect this method.
            position = section % 10000;
            if (position < 0) {
                return null;
            }
            releaseViews();

            int mode = MyApp.state.mode;
            // Mode 20 is tested first because it also satisfies mode > 5 and would otherwise be
            // built as a question page.
            if (mode > 5) {
                if (mode == 20) {
                    // Statistics page
                    View view = inflater.inflate(R.layout.fragment_main3, group, false);
                    if (view == null) {
                        return null;
                    }
                    rootLayout = (LinearLayout) view.findViewById(R.id.linear_layout003);
                    moodImage = (ImageView) view.findViewById(R.id.imageView000);
                    if (moodImage != null) {
                        moodImage.setImageResource(0);
                        moodImage.setVisibility(View.GONE);
                    }
                    resultTitleView = (TextView) view.findViewById(R.id.textView000);
                    ratingValueView = (TextView) view.findViewById(R.id.textView003);
                    if (resultTitleView != null) {
                        AppState state = MyApp.state;
                        if (state.questionCount == 0) {
                            // With no recorded questions the title gets fixed text and no mood
                            // image.
                            resultTitleView.setText("\u0421\u0442\u0430\u0442\u0438\u0441\u0442\u0438\u043a\u0430 \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u043e\u0432");
                        } else {
                            // Splits elapsed seconds into minutes and seconds for the title, e.g.
                            // 1265 s gives 21:05.
                            int elapsed = state.elapsedSeconds;
                            int seconds = elapsed % 60;
                            int minutes = (elapsed - seconds) / 60;
                            // 1200 s is the 20:00 limit. Past it, previous modes other than 8 and
                            // 9 write nothing, so the title keeps the layout's own text.
                            if (elapsed > 1200) {
                                // Over the time limit only the exam modes count as failed
                                if (state.previousMode == 8 || state.previousMode == 9) {
                                    // Cleared here so any later read of examPassed sees an overrun
                                    // as a failure.
                                    state.examPassed = false;
                                    resultTitleView.setText(String.format("\u042d\u043a\u0437\u0430\u043c\u0435\u043d \u043d\u0435 \u0441\u0434\u0430\u043d (\u0437\u0430 %02d:%02d)!",
                                            minutes, seconds));
                                    if (rootLayout != null) {
                                        rootLayout.setBackgroundResource(R.drawable.widget_background_red);
                                    }
                                    if (backgroundView != null) {
                                        backgroundView.setBackgroundResource(R.drawable.splash_bg_red);
                                    }
                                    if (moodImage != null) {
                                        moodImage.setImageResource(R.drawable.ic_mood_bad_white_48dp);
                                        moodImage.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else if (state.examPassed) {
                                resultTitleView.setText(String.format("\u042d\u043a\u0437\u0430\u043c\u0435\u043d \u0441\u0434\u0430\u043d (\u0437\u0430 %02d:%02d), \u043f\u043e\u0437\u0434\u0440\u0430\u0432\u043b\u044f\u0435\u043c!",
                                        minutes, seconds));
                                if (moodImage != null) {
                                    moodImage.setImageResource(R.drawable.ic_mood_white_48dp);
                                    moodImage.setVisibility(View.VISIBLE);
                                }
                            } else {
                                resultTitleView.setText(String.format("\u042d\u043a\u0437\u0430\u043c\u0435\u043d \u043d\u0435 \u0441\u0434\u0430\u043d (\u0437\u0430 %02d:%02d)!",
                                        minutes, seconds));
                                if (rootLayout != null) {
                                    rootLayout.setBackgroundResource(R.drawable.widget_background_red);
                                }
                                if (backgroundView != null) {
                                    backgroundView.setBackgroundResource(R.drawable.splash_bg_red);
                                }
                                if (moodImage != null) {
                                    moodImage.setImageResource(R.drawable.ic_mood_bad_white_48dp);
                                    moodImage.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    examTitleView = (TextView) view.findViewById(R.id.textView100);
                    examUnansweredView = (TextView) view.findViewById(R.id.textView201);
                    examWrongView = (TextView) view.findViewById(R.id.textView211);
                    examCorrectView = (TextView) view.findViewById(R.id.textView221);
                    totalUnansweredView = (TextView) view.findViewById(R.id.textView241);
                    totalWrongView = (TextView) view.findViewById(R.id.textView251);
                    totalCorrectView = (TextView) view.findViewById(R.id.textView261);
                    progressView = (TextView) view.findViewById(R.id.textView801);
                    accuracyView = (TextView) view.findViewById(R.id.textView811);
                    answersTotalView = (TextView) view.findViewById(R.id.textView821);
                    answersWrongView = (TextView) view.findViewById(R.id.textView831);
                    answersCorrectView = (TextView) view.findViewById(R.id.textView841);
                    wrongPercentView = (TextView) view.findViewById(R.id.textView851);
                    correctPercentView = (TextView) view.findViewById(R.id.textView861);
                    daysView = (TextView) view.findViewById(R.id.textView871);
                    answersPerDayView = (TextView) view.findViewById(R.id.textView881);
                    wrongPerDayView = (TextView) view.findViewById(R.id.textView891);
                    correctPerDayView = (TextView) view.findViewById(R.id.textView901);
                    resultButton = (Button) view.findViewById(R.id.button400);
                    continueButton = (Button) view.findViewById(R.id.button401);
                    repeatButton = (Button) view.findViewById(R.id.button402);
                    RatingBar ratingBar = (AppCompatRatingBar) view.findViewById(R.id.ratingBar);

                    // Result codes are 0 unanswered, 1 correct and 2 wrong. Any other code is
                    // counted nowhere, so the three totals can sum to less than questionCount.
                    // examResults must hold at least questionCount entries.
                    int examCount = MyApp.state.questionCount;
                    if (examCount != 0) {
                        int unanswered = 0;
                        int correct = 0;
                        int wrong = 0;
                        for (int i = 0; i < examCount; i++) {
                            byte result = MyApp.state.examResults[i];
                            if (result == 0) {
                                unanswered++;
                            } else if (result == 1) {
                                correct++;
                            } else if (result == 2) {
                                wrong++;
                            }
                        }
                        if (examTitleView != null) {
                            examTitleView.setText("\u0420\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442 \u043f\u043e\u0441\u043b\u0435\u0434\u043d\u0435\u0433\u043e \u044d\u043a\u0437\u0430\u043c\u0435\u043d\u0430");
                        }
                        if (examUnansweredView != null) {
                            examUnansweredView.setText(String.format("%d", unanswered));
                        }
                        if (examWrongView != null) {
                            examWrongView.setText(String.format("%d", wrong));
                        }
                        if (examCorrectView != null) {
                            examCorrectView.setText(String.format("%d", correct));
                        }
                    } else {
                        // With no exam recorded, the three exam counters show 0 and the title gets
                        // fixed text.
                        if (examTitleView != null) {
                            examTitleView.setText("\u041f\u0440\u043e\u0439\u0434\u0438\u0442\u0435 \u043e\u0431\u0443\u0447\u0435\u043d\u0438\u0435 \u0438\u043b\u0438 \u044d\u043a\u0437\u0430\u043c\u0435\u043d");
                        }
                        if (examUnansweredView != null) {
                            examUnansweredView.setText("0");
                        }
                        if (examWrongView != null) {
                            examWrongView.setText("0");
                        }
                        if (examCorrectView != null) {
                            examCorrectView.setText("0");
                        }
                    }

                    int correct = 0;
                    int unanswered = 0;
                    int wrong = 0;
                    // Same coding over the whole bank, fixed at 800 questions; questionResults
                    // must hold at least that many entries.
                    for (int i = 0; i < 800; i++) {
                        byte result = MyApp.state.questionResults[i];
                        if (result == 0) {
                            unanswered++;
                        } else if (result == 1) {
                            correct++;
                        } else if (result == 2) {
                            wrong++;
                        }
                    }
                    // Scales correct answers onto five stars, e.g. 400 correct gives 2.5 and the
                    // label "2.50". The 0.01 step lets the bar show the fraction, and disabling it
                    // keeps the user from changing it. Any exception from the bar is ignored,
                    // leaving only the text label.
                    float rating = (float) (correct * 5.0 / 800.0);
                    if (ratingBar != null) {
                        try {
                            ratingBar.setEnabled(false);
                            ratingBar.setStepSize(0.01F);
                            ratingBar.setRating(rating);
                        } catch (Exception ignored) {
                        }
                    }
                    if (ratingValueView != null) {
                        ratingValueView.setText(String.format("%4.2f", rating));
                    }
                    if (totalUnansweredView != null) {
                        totalUnansweredView.setText(String.format("%d", unanswered));
                    }
                    if (totalWrongView != null) {
                        totalWrongView.setText(String.format("%d", wrong));
                    }
                    if (totalCorrectView != null) {
                        totalCorrectView.setText(String.format("%d", correct));
                    }
                    if (progressView != null) {
                        // Share of the bank answered at least once: 200 unanswered gives 75.00%.
                        // %6.2f pads to six characters.
                        progressView.setText(String.format("%6.2f%%", (800 - unanswered) * 100.0F / 800.0F));
                    }
                    if (accuracyView != null) {
                        int answered = correct + wrong;
                        // Accuracy counts answered questions only; with none answered it shows 0
                        // instead of dividing by zero.
                        accuracyView.setText(String.format("%6.2f%%", answered == 0 ? 0.0F : correct * 100.0F / answered));
                    }

                    AppState state = MyApp.state;
                    int correctTotal = state.correctTotal;
                    int wrongTotal = state.wrongTotal;
                    int total = wrongTotal + correctTotal;
                    if (answersTotalView != null) {
                        answersTotalView.setText(String.format("%d", total));
                    }
                    if (answersWrongView != null) {
                        answersWrongView.setText(String.format("%d", wrongTotal));
                    }
                    if (answersCorrectView != null) {
                        answersCorrectView.setText(String.format("%d", correctTotal));
                    }
                    if (wrongPercentView != null) {
                        // Both shares fall back to 0 when no answers have been counted.
                        wrongPercentView.setText(String.format("%6.2f%%", total == 0 ? 0.0F : wrongTotal * 100.0F / total));
                    }
                    if (correctPercentView != null) {
                        correctPercentView.setText(String.format("%6.2f%%", total == 0 ? 0.0F : correctTotal * 100.0F / total));
                    }

                    long startTime = MyApp.state.startTime;
                    double days;
                    if (startTime <= 0L) {
                        days = 0.0;
                    } else {
                        // startTime is in seconds, and the long division truncates to whole hours
                        // before converting. For example, 95000 s gives 26 hours, shown as 1.08
                        // days.
                        double hours = (System.currentTimeMillis() / 1000L - MyApp.state.startTime) / 3600L;
                        days = hours / 24.0;
                    }
                    // A start time in the future gives a negative span. The start is reset to now
                    // and 0 days are shown.
                    if (days < 0.0) {
                        MyApp.state.startTime = System.currentTimeMillis() / 1000L;
                        days = 0.0;
                    }
                    if (daysView != null) {
                        daysView.setText(String.format("%6.2f", (float) days));
                    }
                    // Per-day rates are computed only after a full day; below that they show 0
                    // rather than dividing by a fraction of a day. Example: 300 answers over 2.5
                    // days gives 120.00 per day.
                    double fullDays = 0.0;
                    if (!(days < 1.0)) {
                        fullDays = days;
                    }
                    if (answersPerDayView != null) {
                        float perDay = fullDays < 1.0 ? 0.0F : (float) (total / fullDays);
                        answersPerDayView.setText(String.format("%6.2f", perDay));
                    }
                    if (wrongPerDayView != null) {
                        float perDay = fullDays < 1.0 ? 0.0F : (float) (wrongTotal / fullDays);
                        wrongPerDayView.setText(String.format("%6.2f", perDay));
                    }
                    if (correctPerDayView != null) {
                        float perDay = fullDays < 1.0 ? 0.0F : (float) (correctTotal / fullDays);
                        correctPerDayView.setText(String.format("%6.2f", perDay));
                    }

                    // One handler serves the three result buttons; only button401 and button402
                    // have cases.
                    View.OnClickListener resultListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                // Continue maps the finished mode back to a starting mode.
                                // Previous 6 goes to 4 and 7 goes to 5, unless tickets, questions
                                // or topics were selected, in which case both go to 1. Any other
                                // previous mode up to 7 is restored as is, and anything above 7
                                // becomes 2. The state changes even when the fragment has lost its
                                // activity.
                                case R.id.button401: {
                                    AppState state = MyApp.state;
                                    if (state.mode == 20) {
                                        int previous = state.previousMode;
                                        if (previous <= 7) {
                                            if (previous == 6) {
                                                state.mode = (!state.ticketsSelected && !state.questionsSelected && !state.topicsSelected) ? 4 : 1;
                                            } else if (previous != 7) {
                                                state.mode = previous;
                                            } else {
                                                state.mode = (!state.ticketsSelected && !state.questionsSelected && !state.topicsSelected) ? 5 : 1;
                                            }
                                        } else {
                                            state.mode = 2;
                                        }
                                        if (state.mode == 20) {
                                            state.mode = 1;
                                        }
                                    }
                                    ScrollingActivity host = (ScrollingActivity) getActivity();
                                    if (host == null) {
                                        break;
                                    }
                                    // returnToStart, set from the mode menu, overrides the mapping
                                    // above and sends Continue back to mode 0.
                                    if (AppState.returnToStart) {
                                        MyApp.state.mode = 0;
                                    }
                                    host.updateUi();
                                    break;
                                }
                                // Repeat acts only while the statistics page is current,
                                // restarting from the mode that led here.
                                case R.id.button402:
                                    if (MyApp.state.mode == 20) {
                                        ScrollingActivity host = (ScrollingActivity) getActivity();
                                        if (host != null) {
                                            host.advanceQuestion(MyApp.state.previousMode);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    if (resultButton != null) {
                        resultButton.setOnClickListener(resultListener);
                    }
                    if (continueButton != null) {
                        continueButton.setOnClickListener(resultListener);
                    }
                    if (repeatButton != null) {
                        repeatButton.setOnClickListener(resultListener);
                    }
                    view.scrollTo(0, 0);
                    return view;
                }

                // Question page
                View view = inflater.inflate(R.layout.fragment_main, group, false);
                if (view == null) {
                    return null;
                }
                infoButton = (Button) view.findViewById(R.id.buttoninfo);
                favoriteOnButton = (Button) view.findViewById(R.id.buttonfavoriteon);
                favoriteOffButton = (Button) view.findViewById(R.id.buttonfavoriteoff);
                View.OnClickListener buttonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        // Turning off continuous mode and showAnswers before handing over means
                        // pages built afterwards apply the normal visibility and colour rules.
                        if (id == R.id.button500) {
                            AppState state = MyApp.state;
                            state.continuousMode = false;
                            state.showAnswers = false;
                            ScrollingActivity host = (ScrollingActivity) getActivity();
                            if (host != null) {
                                host.finishSession();
                            }
                            return;
                        }
                        switch (id) {
                            case R.id.buttonfavoriteoff:
                                try {
                                    // Sets favourite flag 1 for the question at this position,
                                    // then swaps the two buttons. Any exception, such as a
                                    // position outside questionIndexes, is dropped and the buttons
                                    // keep their state.
                                    currentPosition = position;
                                    MyApp.state.setFavorite(questionIndexes[currentPosition], 1);
                                    if (favoriteOffButton != null) {
                                        favoriteOffButton.setVisibility(View.GONE);
                                    }
                                    if (favoriteOnButton != null) {
                                        favoriteOnButton.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception ignored) {
                                }
                                break;
                            case R.id.buttonfavoriteon:
                                try {
                                    // Same as the case above, with flag 0.
                                    currentPosition = position;
                                    MyApp.state.setFavorite(questionIndexes[currentPosition], 0);
                                    if (favoriteOnButton != null) {
                                        favoriteOnButton.setVisibility(View.GONE);
                                    }
                                    if (favoriteOffButton != null) {
                                        favoriteOffButton.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception ignored) {
                                }
                                break;
                            case R.id.buttoninfo:
                                // Toggles the explanation and records the shown position in a
                                // static, so a rebuilt page at the same position opens with it
                                // visible; -1 means none.
                                if (explanationView != null) {
                                    if (explanationView.getVisibility() != View.VISIBLE) {
                                        explanationView.setVisibility(View.VISIBLE);
                                        AppState.shownExplanationIndex = position;
                                    } else {
                                        explanationView.setVisibility(View.GONE);
                                        AppState.shownExplanationIndex = -1;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                };
                View.OnLongClickListener favoriteLongListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press on either favourite button opens a dialog whose listener
                        // clears every favourite, rebuilds the UI and shows a toast. Returning
                        // true consumes the long press, so the tap handler does not also run.
                        switch (v.getId()) {
                            case R.id.buttonfavoriteoff:
                            case R.id.buttonfavoriteon:
                                new androidx.appcompat.app.a_2.a_3(v.getContext())
                                        .g("\u041e\u0421\u0422\u041e\u0420\u041e\u0416\u041d\u041e! \u0412\u0441\u0435 \u0438\u0437\u0431\u0440\u0430\u043d\u043d\u044b\u0435 \u0432\u043e\u043f\u0440\u043e\u0441\u044b \u0431\u0443\u0434\u0443\u0442 \u043f\u043e\u043b\u043d\u043e\u0441\u0442\u044c\u044e \u043e\u0447\u0438\u0449\u0435\u043d\u044b! \u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c?")
                                        .d(true).k("\u0414\u0430", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                MyApp.state.clearFavorites();
                                                ScrollingActivity host = (ScrollingActivity) getActivity();
                                                if (host != null) {
                                                    host.updateUi();
                                                }
                                                ToastHelper.show(MyApp.state.getContext(),
                                                        "\u0412\u0441\u0435 \u0438\u0437\u0431\u0440\u0430\u043d\u043d\u044b\u0435 \u0432\u043e\u043f\u0440\u043e\u0441\u044b \u043e\u0447\u0438\u0449\u0435\u043d\u044b!");
                                            }
                                        }).h("\u041d\u0435\u0442", null).n();
                                return true;
                            default:
                                return false;
                        }
                    }
                };
                if (infoButton != null) {
                    infoButton.setOnClickListener(buttonListener);
                }
                if (favoriteOnButton != null) {
                    favoriteOnButton.setOnClickListener(buttonListener);
                    favoriteOnButton.setOnLongClickListener(favoriteLongListener);
                }
                if (favoriteOffButton != null) {
                    favoriteOffButton.setOnClickListener(buttonListener);
                    favoriteOffButton.setOnLongClickListener(favoriteLongListener);
                }
                AppState state = MyApp.state;
                // In modes above 7 the info button is hidden unless infoInExam or showAnswers is
                // set.
                if (state.mode > 7 && !state.infoInExam && !state.showAnswers) {
                    infoButton.setVisibility(View.GONE);
                } else {
                    infoButton.setVisibility(View.VISIBLE);
                }
                finishButton = (Button) view.findViewById(R.id.button500);
                if (finishButton != null) {
                    finishButton.setOnClickListener(buttonListener);
                    // The finish button is shown only in showAnswers or continuous mode. Its label
                    // differs for modes below 8.
                    if (!MyApp.state.showAnswers && !MyApp.state.continuousMode) {
                        finishButton.setVisibility(View.GONE);
                    } else {
                        finishButton.setVisibility(View.VISIBLE);
                    }
                    if (MyApp.state.mode < 8) {
                        finishButton.setText("\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c \u043e\u0431\u0443\u0447\u0435\u043d\u0438\u0435  ");
                    } else {
                        finishButton.setText("\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c \u044d\u043a\u0437\u0430\u043c\u0435\u043d  ");
                    }
                }
                // questionIndexes maps page positions to indexes in the question bank; every later
                // lookup by position goes through it.
                questionIndexes = MyApp.state.getQuestionList(MyApp.state.currentList);
                clearViews();
                questionView = (TextView) view.findViewById(R.id.textView00);
                statusView = (TextView) view.findViewById(R.id.textView01);
                explanationView = (TextView) view.findViewById(R.id.textView02);
                if (explanationView != null) {
                    // Reopens an explanation the user had shown before this page was rebuilt.
                    if (AppState.shownExplanationIndex == position && explanationView.getVisibility() != View.VISIBLE) {
                        explanationView.setVisibility(View.VISIBLE);
                    }
                }
                View.OnClickListener questionListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the question, the explanation or the picture moves on only once
                        // this position has an answer; 100 marks an unanswered one.
                        if (MyApp.state.getAnswer(position) != 100) {
                            moveNext(true, position, 0);
                        }
                    }
                };
                if (questionView != null) {
                    questionView.setTypeface(null, Typeface.BOLD);
                    questionView.setTextSize(MyApp.state.questionTextSize);
                    questionView.setTextColor(MyApp.state.questionTextColor);
                    questionView.setClickable(true);
                    questionView.setOnClickListener(questionListener);
                }
                // statusView stays hidden but still collects the correct and chosen answer numbers
                // appended below.
                statusView.setVisibility(View.GONE);
                if (explanationView != null) {
                    explanationView.setTextSize(MyApp.state.explanationTextSize);
                    explanationView.setTextColor(MyApp.state.explanationTextColor);
                    explanationView.setOnClickListener(questionListener);
                    explanationView.setClickable(true);
                    // Placeholder until the parsed explanation is set below.
                    explanationView.setText(" ");
                }
                rootLayout = (LinearLayout) view.findViewById(R.id.linear_layout003);
                answersLayout = (LinearLayout) view.findViewById(R.id.linearLayout05);
                contentLayout = (LinearLayout) view.findViewById(R.id.linearLayout10);
                currentPosition = position;
                int questionIndex;
                try {
                    // A position outside the list falls back to question 0 after a toast, so the
                    // page still builds.
                    questionIndex = questionIndexes[currentPosition];
                } catch (Exception e) {
                    ToastHelper.show(MyApp.state.getContext(),
                            "\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u043f\u0430\u043c\u044f\u0442\u0438, \u043f\u0440\u0438 \u043d\u0430\u043b\u0438\u0447\u0438\u0438 \u043f\u0440\u043e\u0431\u043b\u0435\u043c, \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435!");
                    questionIndex = 0;
                }
                // The bank holds twenty questions per ticket. For example, index 437 is ticket 21,
                // question 17, shown 1-based as 22 and 18.
                int ticket = questionIndex / 20;
                int number = questionIndex % 20;
                state = MyApp.state;
                // Modes above 7 hide the block mark unless showMarks, continuous mode or
                // showAnswers is on. Numbers 0–19 give blocks 0–3; e.g. number 12 falls in block
                // 2.
                if (state.mode >= 8 && !state.showMarks && !state.continuousMode && !state.showAnswers) {
                    markView = (TextView) view.findViewById(R.id.textViewMark);
                    markView.setVisibility(View.GONE);
                } else {
                    markView = (TextView) view.findViewById(R.id.textViewMark);
                    markView.setVisibility(View.VISIBLE);
                    if (markView != null) {
                        // Colour of the block of five the question belongs to
                        switch (number / 5) {
                            case 0:
                                markView.setBackgroundColor(-5908825);
                                break;
                            case 1:
                                markView.setBackgroundColor(-5005861);
                                break;
                            case 2:
                                markView.setBackgroundColor(-10177034);
                                break;
                            case 3:
                                markView.setBackgroundColor(-2659);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Favourite flag 0 shows the "off" button; any other value shows the "on" button.
                if (MyApp.state.getFavorite(questionIndex) == 0) {
                    if (favoriteOnButton != null) {
                        favoriteOnButton.setVisibility(View.GONE);
                    }
                    if (favoriteOffButton != null) {
                        favoriteOffButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (favoriteOnButton != null) {
                        favoriteOnButton.setVisibility(View.VISIBLE);
                    }
                    if (favoriteOffButton != null) {
                        favoriteOffButton.setVisibility(View.GONE);
                    }
                }
                StringBuilder builder = new StringBuilder();
                try {
                    builder.setLength(0);
                    AppState titleState = MyApp.state;
                    // With byQuestionNumber the title pairs position + 1 with the fixed
                    // questionNumber + 1. Otherwise, the long form adds ticket and question to the
                    // position: position 3 of question 437 reads 4, then 22 and 18. The short form
                    // shows only 4.
                    if (!titleState.byQuestionNumber) {
                        int titleMode = titleState.mode;
                        if ((titleMode < 8 && titleState.questionsSelected) || (titleMode < 8 && titleState.byBlocks)
                                || titleState.continuousMode || titleState.showAnswers) {
                            builder.append(currentPosition + 1);
                            builder.append(". \u0411");
                            builder.append(ticket + 1);
                            builder.append(".\u0412");
                            builder.append(number + 1);
                        } else {
                            builder.append(currentPosition + 1);
                        }
                    } else {
                        builder.append("\u0411");
                        builder.append(currentPosition + 1);
                        builder.append(".\u0412");
                        builder.append(MyApp.state.questionNumber + 1);
                    }
                    builder.append(". ");
                    byte[] bytes = MyApp.state.questionTexts[questionIndex];
                    // Question, explanation and answer texts are stored as Windows-1251 bytes and
                    // decoded on every build.
                    builder.append(new String(bytes, "Windows-1251"));
                    if (questionView != null) {
                        questionView.setText(builder);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    if (questionView != null) {
                        questionView.setText("\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u043f\u0430\u043c\u044f\u0442\u0438, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435! \u0415\u0441\u043b\u0438 \u043e\u0448\u0438\u0431\u043a\u0430 \u0431\u0443\u0434\u0435\u0442 \u043f\u043e\u0432\u0442\u043e\u0440\u044f\u0442\u044c\u0441\u044f, \u0442\u043e\u0433\u0434\u0430, \u0441\u043a\u043e\u0440\u0435\u0435 \u0432\u0441\u0435\u0433\u043e, \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u043d\u0435 \u0441\u043e\u0432\u043c\u0435\u0441\u0442\u0438\u043c\u043e \u0441 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e\u043c android. \u041f\u0440\u0438\u043d\u043e\u0441\u0438\u043c \u0438\u0437\u0432\u0438\u043d\u0435\u043d\u0438\u044f!");
                    }
                    view.scrollTo(0, 0);
                    return view;
                } catch (Exception e) {
                    if (questionView != null) {
                        questionView.setText("\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u043f\u0430\u043c\u044f\u0442\u0438, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435! \u0415\u0441\u043b\u0438 \u043e\u0448\u0438\u0431\u043a\u0430 \u0431\u0443\u0434\u0435\u0442 \u043f\u043e\u0432\u0442\u043e\u0440\u044f\u0442\u044c\u0441\u044f, \u0442\u043e\u0433\u0434\u0430, \u0441\u043a\u043e\u0440\u0435\u0435 \u0432\u0441\u0435\u0433\u043e, \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u043d\u0435 \u0441\u043e\u0432\u043c\u0435\u0441\u0442\u0438\u043c\u043e \u0441 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e\u043c android. \u041f\u0440\u0438\u043d\u043e\u0441\u0438\u043c \u0438\u0437\u0432\u0438\u043d\u0435\u043d\u0438\u044f!");
                    }
                    view.scrollTo(0, 0);
                    return view;
                }
                View.OnClickListener answerListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScrollingActivity host = (ScrollingActivity) getActivity();
                        if (host == null) {
                            return;
                        }
                        AppState state = MyApp.state;
                        // While paused, answer taps only show a toast and record nothing.
                        if (state.paused) {
                            ToastHelper.show(state.getContext(), "\u0420\u0435\u0436\u0438\u043c \u043f\u0430\u0443\u0437\u044b");
                            return;
                        }
                        // The button id packs chosen, correct, correct slot, position and question
                        int id = v.getId();
                        // Reverses the packing done when the button was built. For 437015012 this
                        // yields chosen 2, correct 1, slot 0, position 15 and question 437. The
                        // correct answer is taken from the id rather than from the static
                        // correctAnswerNumber, because every page that builds its view rewrites
                        // that field.
                        int chosen = id % 10;
                        int correctAnswer = id / 10 % 10;
                        int correctSlot = id / 100 % 10;
                        int pos = id / 1000 % 1000;
                        int question = id / 1000000;
                        // A position that already has an answer is not scored again; the tap only
                        // moves on.
                        if (MyApp.state.getAnswer(pos) != 100) {
                            moveNext(true, pos, 0);
                            return;
                        }
                        AppState answerState = MyApp.state;
                        // idleCounter is reset and answeredCount incremented before scoring, so
                        // the counter text built next already includes this answer.
                        answerState.idleCounter = 0;
                        int answered = answerState.answeredCount + 1;
                        answerState.answeredCount = answered;
                        // Modes above 7 show answers given out of questionCount, adding the error
                        // count only when showErrorCount is on.
                        if (answerState.mode > 7) {
                            TextView counter = host.counterText;
                            if (counter != null) {
                                if (answerState.showErrorCount) {
                                    counter.setText(String.format("\u041e\u0442\u0432\u0435\u0442\u043e\u0432 %d \u0438\u0437 %d (\u043e\u0448: %d)",
                                            answered, MyApp.state.questionCount, MyApp.state.errorCount));
                                } else {
                                    counter.setText(String.format("\u041e\u0442\u0432\u0435\u0442\u043e\u0432 %d \u0438\u0437 %d",
                                            answered, MyApp.state.questionCount));
                                }
                            }
                        }
                        if (correctAnswer == chosen) {
                            // The saved answer is the original answer index, not the display slot,
                            // so later rebuilds with a new order still find it.
                            MyApp.state.saveAnswer(pos, chosen, true);
                            MyApp.state.markCorrect(question);
                            host.tabLayout.refreshItem(pos);
                            if (explanationView != null) {
                                explanationView.setVisibility(View.GONE);
                            }
                            AppState colorState = MyApp.state;
                            // In modes above 7 without showAnswers the pressed button gets the
                            // neutral colorChosen, so a right and a wrong pick look the same.
                            // Otherwise it turns colorCorrect.
                            v.setBackgroundColor(colorState.mode > 7 && !colorState.showAnswers ? colorState.colorChosen : colorState.colorCorrect);
                            // moveNext receives 0 after a correct answer; the wrong-answer branch
                            // passes 1 instead.
                            moveNext(false, pos, 0);
                        } else {
                            MyApp.state.saveAnswer(pos, chosen, false);
                            MyApp.state.markWrong(question);
                            host.tabLayout.refreshItem(pos);
                            AppState colorState = MyApp.state;
                            // Matches the correct branch: modes above 7 without showAnswers get
                            // colorChosen and no label. The wrong colour and the label appear only
                            // in other cases.
                            if (colorState.mode > 7 && !colorState.showAnswers) {
                                v.setBackgroundColor(colorState.colorChosen);
                            } else {
                                v.setBackgroundColor(colorState.colorWrong);
                                Button button = (Button) v;
                                button.setText(new StringBuilder().append((Object) button.getText())
                                        .append("\n(\u0432\u044b \u0432\u044b\u0431\u0440\u0430\u043b\u0438 \u044d\u0442\u043e\u0442 \u043e\u0442\u0432\u0435\u0442)")
                                        .toString());
                            }
                            try {
                                // Exceptions are dropped here: a slot outside the array or a
                                // missing array simply leaves the correct button unmarked.
                                Button correctButton = answerButtons[correctSlot];
                                if (correctButton != null) {
                                    AppState markState = MyApp.state;
                                    if (markState.mode <= 7 || markState.showAnswers) {
                                        correctButton.setBackgroundColor(markState.colorCorrect);
                                        correctButton.setText(correctButton.getText()
                                                + "\n(\u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u044b\u0439 \u043e\u0442\u0432\u0435\u0442)");
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                            AppState errorState = MyApp.state;
                            // errorCount rises in every mode. Modes below 8 show it as errors out
                            // of questionCount; other modes rebuild the answered-count text
                            // instead.
                            int errors = ++errorState.errorCount;
                            if (errorState.mode < 8) {
                                TextView counter = host.counterText;
                                if (counter != null) {
                                    counter.setText(String.format("\u041e\u0448\u0438\u0431\u043e\u043a %d \u0438\u0437 %d",
                                            errors, MyApp.state.questionCount));
                                }
                            } else {
                                host.counterText.setText(errorState.showErrorCount
                                        ? String.format("\u041e\u0442\u0432\u0435\u0442\u043e\u0432 %d \u0438\u0437 %d (\u043e\u0448: %d)",
                                        errorState.answeredCount, MyApp.state.questionCount, MyApp.state.errorCount)
                                        : String.format("\u041e\u0442\u0432\u0435\u0442\u043e\u0432 %d \u0438\u0437 %d",
                                        errorState.answeredCount, MyApp.state.questionCount));
                            }
                            AppState hintState = MyApp.state;
                            // The explanation opens by itself only in modes below 8, and only with
                            // showExplanationOnError.
                            if (hintState.mode < 8 && hintState.showExplanationOnError) {
                                try {
                                    explanationView.setVisibility(View.VISIBLE);
                                } catch (Exception ignored) {
                                }
                            }
                            moveNext(false, pos, 1);
                        }
                    }
                };
                try {
                    // Correct answers are stored 1-based, while answer indexes are 0-based, hence
                    // every comparison below uses correctAnswerNumber - 1. An index outside
                    // AnswerKey.correctAnswers ends the page here with only the error text in the
                    // question view.
                    ScrollingActivity.correctAnswerNumber = AnswerKey.correctAnswers[questionIndex];
                } catch (Exception e) {
                    questionView.setText("\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u043f\u0430\u043c\u044f\u0442\u0438, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435! \u0415\u0441\u043b\u0438 \u043e\u0448\u0438\u0431\u043a\u0430 \u0431\u0443\u0434\u0435\u0442 \u043f\u043e\u0432\u0442\u043e\u0440\u044f\u0442\u044c\u0441\u044f, \u0442\u043e\u0433\u0434\u0430, \u0441\u043a\u043e\u0440\u0435\u0435 \u0432\u0441\u0435\u0433\u043e, \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u043d\u0435 \u0441\u043e\u0432\u043c\u0435\u0441\u0442\u0438\u043c\u043e \u0441 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e\u043c android. \u041f\u0440\u0438\u043d\u043e\u0441\u0438\u043c \u0438\u0437\u0432\u0438\u043d\u0435\u043d\u0438\u044f!");
                    view.scrollTo(0, 0);
                    return view;
                }
                StringBuilder explanation = new StringBuilder();
                try {
                    byte[] bytes = MyApp.state.explanationTexts[questionIndex];
                    explanation.append(new String(bytes, "Windows-1251"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Html.ImageGetter imageGetter = new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        StringBuilder path = new StringBuilder();
                        float density = getResources().getDisplayMetrics().density;
                        // Inline images are sized to 1.5 text heights: text size 16 at density 2
                        // gives 48 px. Sources containing "medic" are eight times taller, 384 px.
                        int height = (int) (MyApp.state.explanationTextSize * 1.5 * density);
                        if (source.contains("medic")) {
                            height *= 8;
                        }
                        // Asset paths take the form www/image/<source>.png. "abc" becomes
                        // www/image/abc.png and "/x.png" becomes www/image/x.png, with neither
                        // slash nor extension doubled.
                        path.setLength(0);
                        path.append("www/image");
                        if (!"/".equals(source.substring(0, 1))) {
                            path.append("/");
                        }
                        path.append(source);
                        int length = path.length();
                        if (length <= 4 || !".png".equals(path.substring(length - 4, length))) {
                            path.append(".png");
                        }
                        InputStream stream = null;
                        try {
                            stream = activity.getAssets().open(path.toString());
                            Drawable drawable = Drawable.createFromStream(stream, null);
                            int intrinsicHeight = drawable.getIntrinsicHeight();
                            // Width keeps the aspect ratio: a 200×100 image at height 48 gets
                            // width 96. A zero intrinsic height is replaced by 1 as divisor.
                            int divisor = intrinsicHeight != 0 ? intrinsicHeight : 1;
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * height / divisor, height);
                            stream.reset();
                            return drawable;
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (stream != null) {
                                try {
                                    stream.reset();
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                            }
                            return null;
                        }
                    }
                };
                if (explanationView != null) {
                    // The numbered markers must be expanded before the bare brackets. Replacing
                    // "[" and "]" first would wrap "1" of "[1]" in an anchor, and the numbered
                    // patterns would no longer match. "[2]" and "[4]" expand to the same text.
                    ScrollingActivity.replaceAll(explanation, "[1]", ".html&hash=");
                    ScrollingActivity.replaceAll(explanation, "[2]", "\">");
                    ScrollingActivity.replaceAll(explanation, "[3]", "&nbsp<img src=\"");
                    ScrollingActivity.replaceAll(explanation, "[4]", "\">");
                    ScrollingActivity.replaceAll(explanation, "[", LinkHelper.anchorStart());
                    ScrollingActivity.replaceAll(explanation, "]", "</a>");
                    // explanationText keeps the parsed result. Links inside it respond to taps
                    // only because of the movement method set below.
                    Spanned spanned = explanationText = HtmlCompat.fromHtml(explanation.toString(),
                            HtmlCompat.FROM_HTML_MODE_COMPACT, imageGetter, null);
                    explanationView.setText(spanned);
                    explanationView.setMovementMethod(LinkMovementMethod.getInstance());
                    explanationView.setLinksClickable(true);
                }
                // selected is the stored answer for this position as an original, unshuffled
                // answer index, or 100 when nothing has been answered yet. Because the index is
                // unshuffled, a reshuffled rebuild still colours the chosen answer.
                int selected = MyApp.state.getAnswer(currentPosition);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                try {
                    int count = MyApp.state.answerCounts[questionIndex];
                    int[] order = new int[count];
                    for (int i = 0; i < count; i++) {
                        order[i] = i;
                    }
                    // Fisher–Yates shuffle of the display order: for each n from count down to 2,
                    // a random slot in [0, n) trades places with slot n - 1. Example with count 4
                    // and draws 1, 2, 0: 0,1,2,3 becomes 0,3,2,1; the draw of 2 on n = 3 hits the
                    // last slot and is skipped; the draw of 0 on n = 2 gives 3,0,2,1. Every
                    // rebuild of the page draws a new order.
                    if (MyApp.state.shuffleAnswers) {
                        Random random = new Random();
                        for (int n = count; n > 1; n--) {
                            int other = random.nextInt(n);
                            if (other + 1 != n) {
                                int last = n - 1;
                                int swap = order[last];
                                order[last] = order[other];
                                order[other] = swap;
                            }
                        }
                    }
                    answerButtons = null;
                    answerButtons = new Button[count];
                    // correctSlot is the display slot that shows the correct answer; it stays -1
                    // when no entry of order matches. The wrong-answer handler uses it, through
                    // the button id, to mark the correct button.
                    int correctSlot = -1;
                    for (int k = 0; k < count; k++) {
                        if (order[k] == ScrollingActivity.correctAnswerNumber - 1) {
                            correctSlot = k;
                            break;
                        }
                    }
                    // Button k shows k + 1 before the text of original answer order[k]. The
                    // numbers appended to status and explanation are these displayed ones, so they
                    // match the labels after shuffling.
                    for (int k = 0; k < count; k++) {
                        int answer = order[k];
                        builder.setLength(0);
                        int answerNumber = k + 1;
                        builder.append(answerNumber);
                        builder.append(". ");
                        byte[] bytes = MyApp.state.answerTexts[questionIndex][answer];
                        try {
                            builder.append(new String(bytes, "Windows-1251"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (answer == ScrollingActivity.correctAnswerNumber - 1) {
                            if (statusView != null) {
                                statusView.append(" (\u041f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u044b\u0439 \u043e\u0442\u0432\u0435\u0442: "
                                        + answerNumber + ")");
                            }
                            if (explanationView != null) {
                                explanationView.append(" (\u041f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u044b\u0439 \u043e\u0442\u0432\u0435\u0442: "
                                        + answerNumber + ")");
                            }
                        }
                        if (answer == selected) {
                            if (statusView != null) {
                                statusView.append(" (\u0412\u044b\u0431\u0440\u0430\u043d \u043e\u0442\u0432\u0435\u0442: "
                                        + answerNumber + ")");
                            }
                        }
                        Context context = getContext();
                        Button button = new Button(context);
                        float density = getResources().getDisplayMetrics().density;
                        button.setGravity(Gravity.START);
                        // Dip to pixels with half-up rounding: at density 2, 3 dp is 6 px and 20
                        // dp is 40 px.
                        int sidePadding = (int) (3.0F * density + 0.5F);
                        int bottomPadding = (int) (20.0F * density + 0.5F);
                        button.setPadding(sidePadding, 0, sidePadding, bottomPadding);
                        answerButtons[k] = button;
                        int horizontalMargin = (int) (10.0F * density + 0.5F);
                        int verticalMargin = (int) (density * 2.0F + 0.5F);
                        // One LayoutParams instance is shared by all answer buttons, and the same
                        // margins are set on every pass.
                        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
                        button.setTransformationMethod(null);
                        button.setLayoutParams(params);
                        // An unanswered question leaves every button colorDefault. Once answered,
                        // modes below 8 or showAnswers show the correct button in colorCorrect and
                        // a wrong choice in colorWrong. Other modes colour only the chosen button,
                        // with colorChosen.
                        if (selected == 100) {
                            button.setBackgroundColor(MyApp.state.colorDefault);
                        } else {
                            AppState markState = MyApp.state;
                            // The text labels are added only when the stored answer was wrong, and
                            // only in modes below 8 or with showAnswers.
                            if (markState.mode < 8 || markState.showAnswers) {
                                int correctIndex = ScrollingActivity.correctAnswerNumber - 1;
                                if (selected != correctIndex) {
                                    if (answer == correctIndex) {
                                        builder.append("\n(\u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u044b\u0439 \u043e\u0442\u0432\u0435\u0442)");
                                    } else if (answer == selected) {
                                        builder.append("\n(\u0432\u044b \u0432\u044b\u0431\u0440\u0430\u043b\u0438 \u044d\u0442\u043e\u0442 \u043e\u0442\u0432\u0435\u0442)");
                                    }
                                }
                            }
                            if (answer == ScrollingActivity.correctAnswerNumber - 1) {
                                AppState colorState = MyApp.state;
                                if (colorState.mode < 8 || colorState.showAnswers) {
                                    button.setBackgroundColor(colorState.colorCorrect);
                                } else if (answer == selected) {
                                    button.setBackgroundColor(colorState.colorChosen);
                                } else {
                                    button.setBackgroundColor(colorState.colorDefault);
                                }
                            } else if (answer != selected) {
                                button.setBackgroundColor(MyApp.state.colorDefault);
                            } else {
                                AppState colorState = MyApp.state;
                                if (colorState.mode >= 8 && !colorState.showAnswers) {
                                    button.setBackgroundColor(colorState.colorChosen);
                                } else {
                                    button.setBackgroundColor(colorState.colorWrong);
                                    // A wrong stored answer reopens the explanation on rebuild
                                    // when showExplanationOnError is on.
                                    if (colorState.showExplanationOnError) {
                                        try {
                                            if (explanationView != null) {
                                                explanationView.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }
                        }
                        button.setTextColor(MyApp.state.answerTextColor);
                        button.setTextSize(MyApp.state.answerTextSize);
                        // Encodes answer, correct answer, correct slot, position and question for the click handler
                        button.setId(answer + (ScrollingActivity.correctAnswerNumber - 1) * 10 + correctSlot * 100
                                + currentPosition * 1000 + 1000000 * questionIndex);
                        button.setOnClickListener(answerListener);
                        button.setTypeface(null, Typeface.NORMAL);
                        button.setTransformationMethod(null);
                        button.setText(builder.toString());
                        if (answersLayout != null) {
                            answersLayout.addView(button);
                        }
                    }
                } catch (Exception e) {
                    statusView.setText("\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u043f\u0430\u043c\u044f\u0442\u0438, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435! \u0415\u0441\u043b\u0438 \u043e\u0448\u0438\u0431\u043a\u0430 \u0431\u0443\u0434\u0435\u0442 \u043f\u043e\u0432\u0442\u043e\u0440\u044f\u0442\u044c\u0441\u044f, \u0442\u043e\u0433\u0434\u0430, \u0441\u043a\u043e\u0440\u0435\u0435 \u0432\u0441\u0435\u0433\u043e, \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u043d\u0435 \u0441\u043e\u0432\u043c\u0435\u0441\u0442\u0438\u043c\u043e \u0441 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e\u043c android. \u041f\u0440\u0438\u043d\u043e\u0441\u0438\u043c \u0438\u0437\u0432\u0438\u043d\u0435\u043d\u0438\u044f!");
                }
                View.OnLongClickListener imageLongListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // selectedAction doubles as a flag here: 1 only for the question image.
                        selectedAction = 0;
                        if (v.getId() == R.id.imageView01) {
                            selectedAction = 1;
                        }
                        if (selectedAction == 1) {
                            Intent intent = new Intent(getContext(), ImageViewActivity.class);
                            int index = questionIndexes[position];
                            // Ticket and question are passed 0-based, split as in the title: 437
                            // gives 21 and 17.
                            intent.putExtra("bilet", index / 20);
                            intent.putExtra("vopros", index % 20);
                            startActivity(intent);
                        }
                        // Returning false leaves the long press unconsumed, so the tap listener on
                        // the image can also run on release.
                        return false;
                    }
                };
                // questionImage and questionBitmap are fields and can still hold an earlier view's
                // picture. This detaches and recycles it before the new view's image is looked up.
                if (questionImage != null) {
                    questionImage.setImageDrawable(null);
                    questionImage.setOnClickListener(null);
                    questionImage.setOnLongClickListener(null);
                    if (questionBitmap != null) {
                        if (!questionBitmap.isRecycled()) {
                            questionBitmap.recycle();
                        }
                        questionBitmap = null;
                    }
                }
                if (contentLayout != null) {
                    contentLayout.setOrientation(MyApp.state.verticalLayout ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                }
                questionImage = (ImageView) view.findViewById(R.id.imageView01);
                if (questionImage != null) {
                    questionImage.setOnLongClickListener(imageLongListener);
                    questionImage.setOnClickListener(questionListener);
                }
                AssetManager assets = getContext().getAssets();
                // buildImagePath takes 1-based ticket and question numbers and leaves the result
                // in imagePath.
                MyApp.state.buildImagePath(ticket + 1, number + 1);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // The asset is read whole into memory in 8 KB chunks, and the same bytes go to
                // prepareImage and to the decoder.
                byte[] buffer = new byte[8192];
                byte[] imageBytes;
                try {
                    InputStream input = assets.open(MyApp.state.imagePath.toString());
                    if (input == null) {
                        imageBytes = null;
                    } else {
                        while (true) {
                            int read = input.read(buffer, 0, 8192);
                            if (read == -1) {
                                break;
                            }
                            output.write(buffer, 0, read);
                        }
                        output.flush();
                        imageBytes = output.toByteArray();
                        try {
                            output.reset();
                            input.reset();
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception e) {
                    imageBytes = null;
                }
                boolean imageMissing;
                if (imageBytes != null) {
                    MyApp.state.prepareImage(imageBytes);
                    try {
                        // decodeByteArray returns null for data it cannot decode. That case is
                        // caught by the null check below, not by this catch.
                        activity.decodedBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        imageMissing = false;
                    } catch (Exception e) {
                        ToastHelper.show(MyApp.state.getContext(),
                                "\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u043f\u0430\u043c\u044f\u0442\u0438! \u041f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u0435 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e!");
                        imageMissing = true;
                    }
                } else {
                    // With no bytes nothing is decoded here. The null check below then marks the
                    // image missing when decodedBitmap is null.
                    imageMissing = false;
                }
                Bitmap decoded = activity.decodedBitmap;
                if (decoded != null) {
                    // The page keeps a mutable copy as questionBitmap, which onDestroyView
                    // recycles. The decoded original on the activity is recycled and cleared right
                    // after.
                    Bitmap bitmap = decoded.copy(decoded.getConfig(), true);
                    questionBitmap = bitmap;
                    if (questionImage != null && bitmap != null) {
                        questionImage.setImageBitmap(bitmap);
                    }
                } else {
                    imageMissing = true;
                }
                if (activity.decodedBitmap != null) {
                    activity.decodedBitmap.recycle();
                    activity.decodedBitmap = null;
                }
                if (imageMissing) {
                    // A missing picture is replaced by the shared placeholder when showPlaceholder
                    // is on; otherwise the image view is removed from the layout.
                    if (MyApp.state.showPlaceholder) {
                        if (questionImage != null && AppState.placeholderBitmap != null) {
                            questionImage.setImageBitmap(AppState.placeholderBitmap);
                        }
                    } else {
                        if (questionImage != null) {
                            questionImage.setVisibility(View.GONE);
                        }
                    }
                }
                if (answersLayout != null) {
                    if (MyApp.state.showHints) {
                        TextView exitHint = new TextView(getContext());
                        exitHint.setText("  \u0412\u044b\u0445\u043e\u0434 - \u0410\u043f\u043f\u0430\u0440\u0430\u0442\u043d\u0430\u044f \u043a\u043d\u043e\u043f\u043a\u0430 \u041d\u0430\u0437\u0430\u0434 (Back)");
                        answersLayout.addView(exitHint);
                        // The second hint is added only when the picture is present.
                        if (!imageMissing) {
                            TextView zoomHint = new TextView(getContext());
                            zoomHint.setText("  \u0423\u0432\u0435\u043b\u0438\u0447\u0435\u043d\u0438\u0435 - \u0414\u043e\u043b\u0433\u043e\u0435 \u043d\u0430\u0436\u0430\u0442\u0438\u0435 \u043d\u0430 \u043a\u0430\u0440\u0442\u0438\u043d\u043a\u0435");
                            answersLayout.addView(zoomHint);
                        }
                    }
                    answersLayout.invalidate();
                }
                view.scrollTo(0, 0);
                return view;
            }
            if (mode > 3) {
                // Ticket or topic grid
                View view = inflater.inflate(R.layout.fragment_main1, group, false);
                if (view == null) {
                    return null;
                }
                infoToggleButton = (Button) view.findViewById(R.id.info02);
                infoText = (TextView) view.findViewById(R.id.textInfo02);
                descriptionText = (TextView) view.findViewById(R.id.textInfo03);
                legendText = (TextView) view.findViewById(R.id.textInfo04);
                if (infoText != null) {
                    infoText.setTextSize(MyApp.state.infoTextSize);
                    infoText.setText(HtmlCompat.fromHtml("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u043d\u0430 \u043a\u0440\u0443\u0436\u043e\u043a \u0441\u043b\u0435\u0432\u0430 \u0434\u043b\u044f \u0434\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u043e\u0439 \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438",
                            HtmlCompat.FROM_HTML_MODE_COMPACT));
                }
                if (legendText != null) {
                    legendText.setTextSize(MyApp.state.infoTextSize);
                    AppState state = MyApp.state;
                    String legend;
                    // Three legend texts: one for mode 4, one for mode 5 with byBlocks, and one
                    // for other mode 5 pages.
                    if (state.mode == 4) {
                        legend = "\u0426\u0432\u0435\u0442 \u0444\u043e\u043d\u0430:<br><font color='#00a600'><b>\u0417\u0435\u043b\u0435\u043d\u044b\u0439</b></font> - \u043f\u0440\u043e\u0439\u0434\u0435\u043d\u043e \u0431\u0435\u0437 \u043e\u0448\u0438\u0431\u043e\u043a,<br><font color='#93c5dc'><b>\u0421\u0438\u043d\u0438\u0439</b></font> - \u0435\u0449\u0435 \u043d\u0435 \u043f\u0440\u043e\u0439\u0434\u0435\u043d\u043e,<br><font color='#DFADB2'><b>\u041a\u0440\u0430\u0441\u043d\u044b\u0439</b></font> - \u043f\u0440\u043e\u0439\u0434\u0435\u043d\u043e \u0441 \u043e\u0448\u0438\u0431\u043a\u0430\u043c\u0438.<br><br><b>\"\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u043e\u0448\u0438\u0431\u043a\u0438\"</b> - \u043f\u0440\u0438 \u043a\u043e\u0440\u043e\u0442\u043a\u043e\u043c \u043d\u0430\u0436\u0430\u0442\u0438\u0438 \u043e\u0447\u0438\u0449\u0430\u044e\u0442\u0441\u044f \u043e\u0448\u0438\u0431\u043a\u0438, \u043f\u0440\u0438 \u0434\u043e\u043b\u0433\u043e\u043c \u043d\u0430\u0436\u0430\u0442\u0438\u0438 \u043e\u0447\u0438\u0449\u0430\u0435\u0442\u0441\u044f \u0432\u0441\u044f \u0441\u0442\u0430\u0442\u0438\u0441\u0442\u0438\u043a\u0430.<br><br><b>\"\u0412\u043e\u043f\u0440\u043e\u0441\u044b \u0441\u043b\u0443\u0447\u0430\u0439\u043d\u043e\"</b> - \u0432\u043e\u043f\u0440\u043e\u0441\u044b \u0432\u044b\u0434\u0430\u044e\u0442\u0441\u044f \u0432 \u0441\u043b\u0443\u0447\u0430\u0439\u043d\u043e\u043c \u043f\u043e\u0440\u044f\u0434\u043a\u0435, \u0430 \u043d\u0435 \u043a\u0430\u043a \u0432 \u043a\u043d\u0438\u0433\u0435.<br><br><b>\"\u0422\u043e\u043b\u044c\u043a\u043e \u043e\u0448\u0438\u0431\u043a\u0438\"</b> - \u0432\u044b\u0434\u0430\u044e\u0442\u0441\u044f \u0442\u043e\u043b\u044c\u043a\u043e \u0432\u043e\u043f\u0440\u043e\u0441\u044b, \u0432 \u043a\u043e\u0442\u043e\u0440\u044b\u0445 \u0412\u044b \u0440\u0430\u043d\u0435\u0435 \u0441\u0434\u0435\u043b\u0430\u043b\u0438 \u043e\u0448\u0438\u0431\u043a\u0438.<br><br><b>\u0410\u043f\u043f\u0430\u0440\u0430\u0442\u043d\u0430\u044f \u043a\u043d\u043e\u043f\u043a\u0430 \u041d\u0430\u0437\u0430\u0434 (Back)</b> - \u0432\u044b\u0445\u043e\u0434";
                    } else if (state.byBlocks) {
                        legend = "\u0426\u0432\u0435\u0442 \u043d\u0438\u0436\u043d\u0435\u0439 \u043f\u043e\u043b\u043e\u0441\u043a\u0438 \u0431\u043b\u043e\u043a\u0430:<br><font color='#00a600'><b>\u0417\u0435\u043b\u0435\u043d\u044b\u0439</b></font> - \u043f\u0440\u043e\u0439\u0434\u0435\u043d\u043e \u0431\u0435\u0437 \u043e\u0448\u0438\u0431\u043e\u043a,<br><font color='#93c5dc'><b>\u0421\u0438\u043d\u0438\u0439</b></font> - \u0435\u0449\u0435 \u043d\u0435 \u043f\u0440\u043e\u0439\u0434\u0435\u043d\u043e,<br><font color='#DFADB2'><b>\u041a\u0440\u0430\u0441\u043d\u044b\u0439</b></font> - \u043f\u0440\u043e\u0439\u0434\u0435\u043d\u043e \u0441 \u043e\u0448\u0438\u0431\u043a\u0430\u043c\u0438.<br><br><b>\"\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u043e\u0448\u0438\u0431\u043a\u0438\"</b> - \u043f\u0440\u0438 \u043a\u043e\u0440\u043e\u0442\u043a\u043e\u043c \u043d\u0430\u0436\u0430\u0442\u0438\u0438 \u043e\u0447\u0438\u0449\u0430\u044e\u0442\u0441\u044f \u043e\u0448\u0438\u0431\u043a\u0438, \u043f\u0440\u0438 \u0434\u043e\u043b\u0433\u043e\u043c \u043d\u0430\u0436\u0430\u0442\u0438\u0438 \u043e\u0447\u0438\u0449\u0430\u0435\u0442\u0441\u044f \u0432\u0441\u044f \u0441\u0442\u0430\u0442\u0438\u0441\u0442\u0438\u043a\u0430.<br><br><b>\"\u0412\u043e\u043f\u0440\u043e\u0441\u044b \u0441\u043b\u0443\u0447\u0430\u0439\u043d\u043e\"</b> - \u0432\u043e\u043f\u0440\u043e\u0441\u044b \u0432\u044b\u0434\u0430\u044e\u0442\u0441\u044f \u0432 \u0441\u043b\u0443\u0447\u0430\u0439\u043d\u043e\u043c \u043f\u043e\u0440\u044f\u0434\u043a\u0435, \u0430 \u043d\u0435 \u043a\u0430\u043a \u0432 \u043a\u043d\u0438\u0433\u0435.<br><br><b>\"\u0422\u043e\u043b\u044c\u043a\u043e \u043e\u0448\u0438\u0431\u043a\u0438\"</b> - \u0432\u044b\u0434\u0430\u044e\u0442\u0441\u044f \u0442\u043e\u043b\u044c\u043a\u043e \u0432\u043e\u043f\u0440\u043e\u0441\u044b, \u0432 \u043a\u043e\u0442\u043e\u0440\u044b\u0445 \u0412\u044b \u0440\u0430\u043d\u0435\u0435 \u0441\u0434\u0435\u043b\u0430\u043b\u0438 \u043e\u0448\u0438\u0431\u043a\u0438.<br><br><b>\u0410\u043f\u043f\u0430\u0440\u0430\u0442\u043d\u0430\u044f \u043a\u043d\u043e\u043f\u043a\u0430 \u041d\u0430\u0437\u0430\u0434 (Back)</b> - \u0432\u044b\u0445\u043e\u0434";
                    } else {
                        legend = "\u0426\u0432\u0435\u0442 \u0444\u043e\u043d\u0430:<br><font color='#00a600'><b>\u0417\u0435\u043b\u0435\u043d\u044b\u0439</b></font> - \u043f\u0440\u043e\u0439\u0434\u0435\u043d\u043e \u0431\u0435\u0437 \u043e\u0448\u0438\u0431\u043e\u043a,<br><font color='#93c5dc'><b>\u0421\u0438\u043d\u0438\u0439</b></font> - \u0435\u0449\u0435 \u043d\u0435 \u043f\u0440\u043e\u0439\u0434\u0435\u043d\u043e,<br><font color='#DFADB2'><b>\u041a\u0440\u0430\u0441\u043d\u044b\u0439</b></font> - \u043f\u0440\u043e\u0439\u0434\u0435\u043d\u043e \u0441 \u043e\u0448\u0438\u0431\u043a\u0430\u043c\u0438,<br><b>\u0421\u0435\u0440\u044b\u0439</b> - \u0432\u0441\u0435\u0433\u043e \u0432\u043e\u043f\u0440\u043e\u0441\u043e\u0432 \u0432 \u0442\u0435\u043c\u0435.<br><br><b>\"\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u043e\u0448\u0438\u0431\u043a\u0438\"</b> - \u043f\u0440\u0438 \u043a\u043e\u0440\u043e\u0442\u043a\u043e\u043c \u043d\u0430\u0436\u0430\u0442\u0438\u0438 \u043e\u0447\u0438\u0449\u0430\u044e\u0442\u0441\u044f \u043e\u0448\u0438\u0431\u043a\u0438, \u043f\u0440\u0438 \u0434\u043e\u043b\u0433\u043e\u043c \u043d\u0430\u0436\u0430\u0442\u0438\u0438 \u043e\u0447\u0438\u0449\u0430\u0435\u0442\u0441\u044f \u0432\u0441\u044f \u0441\u0442\u0430\u0442\u0438\u0441\u0442\u0438\u043a\u0430.<br><br><b>\"\u0412\u043e\u043f\u0440\u043e\u0441\u044b \u0441\u043b\u0443\u0447\u0430\u0439\u043d\u043e\"</b> - \u0432\u043e\u043f\u0440\u043e\u0441\u044b \u0432\u044b\u0434\u0430\u044e\u0442\u0441\u044f \u0432 \u0441\u043b\u0443\u0447\u0430\u0439\u043d\u043e\u043c \u043f\u043e\u0440\u044f\u0434\u043a\u0435, \u0430 \u043d\u0435 \u043a\u0430\u043a \u0432 \u043a\u043d\u0438\u0433\u0435.<br><br><b>\"\u0422\u043e\u043b\u044c\u043a\u043e \u043e\u0448\u0438\u0431\u043a\u0438\"</b> - \u0432\u044b\u0434\u0430\u044e\u0442\u0441\u044f \u0442\u043e\u043b\u044c\u043a\u043e \u0432\u043e\u043f\u0440\u043e\u0441\u044b, \u0432 \u043a\u043e\u0442\u043e\u0440\u044b\u0445 \u0412\u044b \u0440\u0430\u043d\u0435\u0435 \u0441\u0434\u0435\u043b\u0430\u043b\u0438 \u043e\u0448\u0438\u0431\u043a\u0438.<br><br><b>\u0410\u043f\u043f\u0430\u0440\u0430\u0442\u043d\u0430\u044f \u043a\u043d\u043e\u043f\u043a\u0430 \u041d\u0430\u0437\u0430\u0434 (Back)</b> - \u0432\u044b\u0445\u043e\u0434";
                    }
                    legendText.setText(HtmlCompat.fromHtml(legend, HtmlCompat.FROM_HTML_MODE_COMPACT));
                }
                AppState state = MyApp.state;
                if (state.mode == 4) {
                    if (descriptionText != null) {
                        String description = state.byQuestionNumber
                                ? "\u0423\u0434\u043e\u0431\u043d\u044b\u0439 \u0432\u0430\u0440\u0438\u0430\u043d\u0442 \u043e\u0431\u0443\u0447\u0435\u043d\u0438\u044f \u0434\u043b\u044f \u0430\u0432\u0442\u043e\u0448\u043a\u043e\u043b: \u043f\u043e\u0437\u0432\u043e\u043b\u044f\u0435\u0442 \u043f\u0440\u043e\u0439\u0442\u0438 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0439 \u043a\u043e\u043d\u043a\u0440\u0435\u0442\u043d\u044b\u0439 \u0432\u043e\u043f\u0440\u043e\u0441 (\u043e\u0442 1 \u0434\u043e 20) \u0432\u043e \u0432\u0441\u0435\u0445 \u0441\u043e\u0440\u043e\u043a\u0430 \u0431\u0438\u043b\u0435\u0442\u0430\u0445. \u041f\u0440\u043e\u0439\u0434\u0438\u0442\u0435 \u0432\u043e\u043f\u0440\u043e\u0441\u044b \u0431\u0435\u0437 \u043e\u0448\u0438\u0431\u043e\u043a. \u0426\u0435\u043b\u044c - \u0446\u0432\u0435\u0442 \u0444\u043e\u043d\u0430 \u0432\u0441\u0435\u0445 \u0432\u043e\u043f\u0440\u043e\u0441\u043e\u0432 \u0434\u043e\u043b\u0436\u0435\u043d \u0441\u0442\u0430\u0442\u044c <font color='#006600'><b>\u0437\u0435\u043b\u0435\u043d\u044b\u043c</b></font>"
                                : "\u041f\u0440\u043e\u0439\u0434\u0438\u0442\u0435 \u0431\u0438\u043b\u0435\u0442\u044b \u0431\u0435\u0437 \u043e\u0448\u0438\u0431\u043e\u043a, \u043d\u0430\u0447\u0438\u043d\u0430\u044f \u0441 \u043f\u0435\u0440\u0432\u043e\u0433\u043e. \u0426\u0435\u043b\u044c - \u0446\u0432\u0435\u0442 \u0444\u043e\u043d\u0430 \u0432\u0441\u0435\u0445 \u0431\u0438\u043b\u0435\u0442\u043e\u0432 \u0434\u043e\u043b\u0436\u0435\u043d \u0441\u0442\u0430\u0442\u044c <font color='#006600'><b>\u0437\u0435\u043b\u0435\u043d\u044b\u043c</b></font>";
                        descriptionText.setText(HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_COMPACT));
                    }
                } else {
                    if (descriptionText != null) {
                        String description = state.byBlocks
                                ? "\u0423\u0434\u043e\u0431\u043d\u044b\u0439 \u0432\u0430\u0440\u0438\u0430\u043d\u0442 \u0434\u043b\u044f \u0430\u0432\u0442\u043e\u0448\u043a\u043e\u043b: \u043f\u043e\u0437\u0432\u043e\u043b\u044f\u0435\u0442 \u0432\u044b\u0431\u0440\u0430\u0442\u044c \u0438 \u0438\u0437\u0443\u0447\u0438\u0442\u044c \u0432\u0435\u0441\u044c \u0446\u0432\u0435\u0442\u043e\u0432\u043e\u0439 \u0431\u043b\u043e\u043a \u0432\u043e\u043f\u0440\u043e\u0441\u043e\u0432 (\u0437\u0435\u043b\u0435\u043d\u044b\u0439, \u0444\u0438\u043e\u043b\u0435\u0442\u043e\u0432\u044b\u0439, \u0433\u043e\u043b\u0443\u0431\u043e\u0439, \u0436\u0435\u043b\u0442\u044b\u0439). \u041f\u0440\u043e\u0439\u0434\u0438\u0442\u0435 \u0431\u043b\u043e\u043a\u0438 \u0431\u0435\u0437 \u043e\u0448\u0438\u0431\u043e\u043a. \u0426\u0435\u043b\u044c - \u0446\u0432\u0435\u0442 \u0444\u043e\u043d\u0430 \u043d\u0438\u0436\u043d\u0435\u0439 \u0441\u0442\u0440\u043e\u043a\u0438 \u0432\u0441\u0435\u0445 \u0431\u043b\u043e\u043a\u043e\u0432 \u0434\u043e\u043b\u0436\u0435\u043d \u0441\u0442\u0430\u0442\u044c <font color='#006600'><b>\u0437\u0435\u043b\u0435\u043d\u044b\u043c</b></font>"
                                : "\u041f\u0440\u043e\u0439\u0434\u0438\u0442\u0435 \u0442\u0435\u043c\u044b, \u043d\u0430\u0447\u0438\u043d\u0430\u044f \u0441 \u0441\u0430\u043c\u043e\u0439 \u043f\u0435\u0440\u0432\u043e\u0439. \u0415\u0441\u043b\u0438 \u0431\u0438\u043b\u0435\u0442\u044b \u043c\u0435\u043d\u044f\u044e\u0442\u0441\u044f, \u043c\u044b \u0432\u044b\u043f\u0443\u0441\u043a\u0430\u0435\u043c \u043d\u043e\u0432\u0443\u044e \u0432\u0435\u0440\u0441\u0438\u044e \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f. \u041d\u043e\u0432\u044b\u0435 \u0431\u0438\u043b\u0435\u0442\u044b \u043f\u043e\u044f\u0432\u043b\u044f\u044e\u0442\u0441\u044f \u0432 \u0442\u0435\u043c\u0430\u0445 \u0432\u0438\u0434\u0430 \"\u0418\u0437\u043c\u0435\u043d\u0451\u043d\u043d\u044b\u0435 \u0432\u043e\u043f\u0440\u043e\u0441\u044b \u043e\u0442...\". \u041e\u0431\u044f\u0437\u0430\u0442\u0435\u043b\u044c\u043d\u043e \u043f\u0440\u043e\u0440\u0435\u0448\u0438\u0432\u0430\u0439\u0442\u0435 \u044d\u0442\u0438 \u043d\u043e\u0432\u044b\u0435 \u0442\u0435\u043c\u044b, \u0438 \u043d\u0435 \u0443\u0434\u0438\u0432\u043b\u044f\u0439\u0442\u0435\u0441\u044c, \u0435\u0441\u043b\u0438 \u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u044b\u0439 \u043e\u0442\u0432\u0435\u0442 \u0438\u0437\u043c\u0435\u043d\u0438\u043b\u0441\u044f. \u0412\u0435\u0434\u044c \u0438\u0437\u043c\u0435\u043d\u0438\u043b\u0438\u0441\u044c \u041f\u0414\u0414, \u0438 \u043e\u0442\u0432\u0435\u0442 \u0441\u0442\u0430\u043b \u0434\u0440\u0443\u0433\u0438\u043c.<br>\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0442\u0435\u043c\u0443 \u0438 \u043f\u0440\u043e\u0439\u0434\u0438\u0442\u0435 \u0435\u0451 \u0431\u0435\u0437 \u043e\u0448\u0438\u0431\u043e\u043a. \u0426\u0435\u043b\u044c - \u0446\u0432\u0435\u0442 \u0444\u043e\u043d\u0430 \u0432\u0441\u0435\u0445 \u0442\u0435\u043c \u0434\u043e\u043b\u0436\u0435\u043d \u0441\u0442\u0430\u0442\u044c <font color='#006600'><b>\u0437\u0435\u043b\u0435\u043d\u044b\u043c</b></font>";
                        descriptionText.setText(HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_COMPACT));
                    }
                }
                // The description starts hidden; the info02 button toggles it.
                if (descriptionText != null) {
                    descriptionText.setTextSize(MyApp.state.infoTextSize);
                    descriptionText.setVisibility(View.GONE);
                }
                View.OnClickListener infoListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.info02) {
                            if (descriptionText != null) {
                                if (descriptionText.getVisibility() != View.VISIBLE) {
                                    descriptionText.setVisibility(View.VISIBLE);
                                } else {
                                    descriptionText.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                };
                if (infoToggleButton != null) {
                    infoToggleButton.setOnClickListener(infoListener);
                }
                gridView = (MyGridView) view.findViewById(R.id.gridview);
                // Only mode 4 keeps the layout's column count; mode 5 gets a single column.
                if (MyApp.state.mode != 4) {
                    gridView.setNumColumns(1);
                }
                if (gridView != null) {
                    AppState gridState = MyApp.state;
                    int gridMode = gridState.mode;
                    // refreshStats runs before the adapter is created and attached.
                    gridState.refreshStats();
                    GridView grid = gridView;
                    AnswerAdapter adapter;
                    if (gridMode == 4) {
                        Context context = MyApp.state.getContext();
                        adapter = new AnswerAdapter(context);
                    } else {
                        Context context = MyApp.state.getContext();
                        adapter = new AnswerAdapter(context);
                    }
                    grid.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View item, int index, long id) {
                            ScrollingActivity host = (ScrollingActivity) getActivity();
                            if (host != null) {
                                // The tapped grid index is passed together with the current mode.
                                host.applyAction(index, MyApp.state.mode);
                            }
                        }
                    });
                }
                view.scrollTo(0, 0);
                return view;
            }
            if (mode == 3) {
                // Mode 3 shows its layout with nothing bound to it.
                View view = inflater.inflate(R.layout.fragment_main2, group, false);
                if (view == null) {
                    return null;
                }
                view.scrollTo(0, 0);
                return view;
            }

            // Mode selection menu
            View view = inflater.inflate(R.layout.fragment_main0, group, false);
            if (view == null) {
                return null;
            }
            statusView = (TextView) view.findViewById(R.id.textView01);
            if (statusView != null) {
                // Menu pages are positions 0, 1 and 2; any other position keeps the layout's own
                // texts.
                switch (position) {
                    case 0:
                        statusView.setText("\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0440\u0435\u0436\u0438\u043c \u0440\u0430\u0431\u043e\u0442\u044b. \u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u043d\u0430 \u043a\u0440\u0443\u0436\u043e\u043a \u0441\u043b\u0435\u0432\u0430 \u0434\u043b\u044f \u0434\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u043e\u0439 \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438.");
                        break;
                    case 1:
                        statusView.setText("\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0432\u0430\u0440\u0438\u0430\u043d\u0442 \u043e\u0431\u0443\u0447\u0435\u043d\u0438\u044f. \u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u043d\u0430 \u043a\u0440\u0443\u0436\u043e\u043a \u0441\u043b\u0435\u0432\u0430 \u0434\u043b\u044f \u0434\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u043e\u0439 \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438.");
                        break;
                    case 2:
                        statusView.setText("\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0432\u0430\u0440\u0438\u0430\u043d\u0442 \u044d\u043a\u0437\u0430\u043c\u0435\u043d\u0430. \u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u043d\u0430 \u043a\u0440\u0443\u0436\u043e\u043a \u0441\u043b\u0435\u0432\u0430 \u0434\u043b\u044f \u0434\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u043e\u0439 \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438.");
                        break;
                    default:
                        break;
                }
            }
            readinessView = (TextView) view.findViewById(R.id.textView01stat);
            if (readinessView != null) {
                readinessView.setVisibility(View.GONE);
            }
            modeInfoView = (TextView) view.findViewById(R.id.textView01info);
            if (modeInfoView != null) {
                modeInfoView.setVisibility(View.GONE);
                switch (position) {
                    case 0:
                        modeInfoView.setText("\u041d\u0430\u0447\u043d\u0438\u0442\u0435 \u0441 \u043d\u043e\u0432\u043e\u0433\u043e \u0440\u0435\u0436\u0438\u043c\u0430 \"\u0421\u043e\u0432\u0435\u0442\u043d\u0438\u043a\". \u0418\u043b\u0438 \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0440\u0435\u0436\u0438\u043c \"\u041e\u0431\u0443\u0447\u0435\u043d\u0438\u0435\". \u041f\u0440\u043e\u0440\u0435\u0448\u0430\u0439\u0442\u0435 \u0432\u0441\u0435 \u0431\u0438\u043b\u0435\u0442\u044b. \u0415\u0441\u043b\u0438 \u0438\u0437\u0443\u0447\u0438\u043b\u0438 \u0432\u0441\u0435 \u0431\u0438\u043b\u0435\u0442\u044b, \u043f\u0435\u0440\u0435\u0445\u043e\u0434\u0438\u0442\u0435 \u0432 \u0440\u0435\u0436\u0438\u043c \"\u042d\u043a\u0437\u0430\u043c\u0435\u043d\", \u043d\u043e \u043d\u0435 \u0442\u043e\u0440\u043e\u043f\u0438\u0442\u0435\u0441\u044c \u0441 \u044d\u0442\u0438\u043c. \u0412 \u0440\u0435\u0436\u0438\u043c\u0435 \u044d\u043a\u0437\u0430\u043c\u0435\u043d\u0430 \u043d\u0435\u0442 \u043f\u043e\u0434\u0441\u043a\u0430\u0437\u043e\u043a.");
                        break;
                    case 1:
                        modeInfoView.setText(HtmlCompat.fromHtml("\u0412\u0441\u0435 \u0431\u0438\u043b\u0435\u0442\u044b \u0440\u0430\u0437\u0440\u0430\u0431\u043e\u0442\u0430\u043d\u044b \u0413\u0418\u0411\u0414\u0414, \u0430 \u043d\u0435 \u0430\u0432\u0442\u043e\u0440\u0430\u043c\u0438 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f. \u0412\u0430\u0440\u0438\u0430\u043d\u0442\u044b \u043e\u0442\u0432\u0435\u0442\u043e\u0432 \u0441\u043b\u0443\u0447\u0430\u0439\u043d\u043e \u043f\u0435\u0440\u0435\u0441\u0442\u0430\u0432\u043b\u044f\u044e\u0442\u0441\u044f (\u043e\u0442\u043a\u043b\u044e\u0447\u0430\u0435\u0442\u0441\u044f \u0432 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430\u0445), \u043a\u0430\u043a \u043d\u0430 \u0440\u0435\u0430\u043b\u044c\u043d\u043e\u043c \u044d\u043a\u0437\u0430\u043c\u0435\u043d\u0435.<br><br>\u041d\u0430\u0447\u043d\u0438\u0442\u0435 \u0441 \u0432\u0430\u0440\u0438\u0430\u043d\u0442\u0430 \"\u041f\u043e \u0431\u0438\u043b\u0435\u0442\u0430\u043c\". \u0412\u0430\u0448\u0430 \u0446\u0435\u043b\u044c - \u0441\u0432\u0435\u0441\u0442\u0438 \u043a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u043e\u0448\u0438\u0431\u043e\u043a \u043a \u043d\u0443\u043b\u044e. \u0412 \u043f\u0443\u043d\u043a\u0442\u0435 <font color='#008000'><b>\"\u0421\u043f\u0440\u0430\u0432\u043e\u0447\u043d\u0438\u043a\"</b></font> \u0412\u044b \u0441\u043c\u043e\u0436\u0435\u0442\u0435 \u043d\u0430\u0439\u0442\u0438 \u0432\u0441\u044e \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u0443\u044e \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044e: \u0438\u043d\u0441\u0442\u0440\u0443\u043a\u0446\u0438\u044e \u043f\u043e \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044e, \u041f\u0414\u0414, \u0448\u0442\u0440\u0430\u0444\u044b \u0438 \u0434\u0440.",
                                HtmlCompat.FROM_HTML_MODE_COMPACT));
                        break;
                    case 2:
                        modeInfoView.setText("\u041f\u0435\u0440\u0435\u0445\u043e\u0434\u0438\u0442\u0435 \u043a \u044d\u043a\u0437\u0430\u043c\u0435\u043d\u0430\u043c, \u0442\u043e\u043b\u044c\u043a\u043e \u0435\u0441\u043b\u0438 \u0432 \u0440\u0435\u0436\u0438\u043c\u0435 \u043e\u0431\u0443\u0447\u0435\u043d\u0438\u044f \u0412\u044b \u0443\u0434\u0430\u0447\u043d\u043e \u043f\u0440\u043e\u0440\u0435\u0448\u0430\u043b\u0438 \u0432\u0441\u0435 \u0431\u0438\u043b\u0435\u0442\u044b \u0438 \u0432\u0441\u0435 \u0442\u0435\u043c\u044b. \u0421\u0438\u043c\u0443\u043b\u044f\u0446\u0438\u044f \u043d\u0430\u0441\u0442\u043e\u044f\u0449\u0435\u0433\u043e \u044d\u043a\u0437\u0430\u043c\u0435\u043d\u0430 \u0437\u0430\u043f\u0443\u0441\u043a\u0430\u0435\u0442\u0441\u044f \u0438\u0437 \u0432\u0430\u0440\u0438\u0430\u043d\u0442\u0430 \"\u041d\u043e\u0432\u044b\u0439 (+5)\". \u0414\u043b\u044f \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0438 \u0441\u0432\u043e\u0435\u0439 \u0433\u043e\u0442\u043e\u0432\u043d\u043e\u0441\u0442\u0438 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0439\u0442\u0435 \u0432\u0430\u0440\u0438\u0430\u043d\u0442 \"\u041c\u0430\u0440\u0430\u0444\u043e\u043d (\u0432\u0441\u0435)\". \u0415\u0441\u043b\u0438 \u0432 \u043c\u0430\u0440\u0430\u0444\u043e\u043d\u0435 \u043d\u0435\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u0440\u0430\u0437 \u043f\u043e\u0434\u0440\u044f\u0434 \u043d\u0435\u0442 \u043e\u0448\u0438\u0431\u043e\u043a, \u0432\u044b \u0433\u043e\u0442\u043e\u0432\u044b \u043a \u0441\u0434\u0430\u0447\u0435 \u0432 \u0413\u0418\u0411\u0414\u0414.");
                        break;
                    default:
                        break;
                }
            }
            modeInfoButton = (Button) view.findViewById(R.id.info01);
            menuButton1 = (Button) view.findViewById(R.id.button1);
            menuButton2 = (Button) view.findViewById(R.id.button2);
            menuButton3 = (Button) view.findViewById(R.id.button3);
            menuButton4 = (Button) view.findViewById(R.id.button4);
            menuButton5 = (Button) view.findViewById(R.id.button5);
            menuButton6 = (Button) view.findViewById(R.id.button6);
            menuButton7 = (Button) view.findViewById(R.id.button7);
            menuButton8 = (Button) view.findViewById(R.id.button8);
            if (menuButton1 != null) {
                menuButton1.setTextSize(MyApp.state.menuTextSize);
            }
            if (menuButton2 != null) {
                menuButton2.setTextSize(MyApp.state.menuTextSize);
            }
            if (menuButton3 != null) {
                menuButton3.setTextSize(MyApp.state.menuTextSize);
            }
            if (menuButton4 != null) {
                menuButton4.setTextSize(MyApp.state.menuTextSize);
            }
            if (menuButton5 != null) {
                menuButton5.setTextSize(MyApp.state.menuTextSize);
            }
            if (menuButton6 != null) {
                menuButton6.setTextSize(MyApp.state.menuTextSize);
            }
            if (menuButton7 != null) {
                menuButton7.setTextSize(MyApp.state.menuTextSize);
            }
            if (menuButton8 != null) {
                menuButton8.setTextSize(MyApp.state.menuTextSize);
            }
            menuCaption1 = (TextView) view.findViewById(R.id.textView04);
            menuCaption2 = (TextView) view.findViewById(R.id.textView06);
            switch (position) {
                case 0:
                    if (menuButton1 != null) {
                        menuButton1.setText("\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c");
                        menuButton1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p001s1, 0, 0, 0);
                        // canResume(1000) chooses only the background; the button stays clickable
                        // either way.
                        if (MyApp.state.canResume(1000)) {
                            menuButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        } else {
                            menuButton1.setBackgroundResource(R.drawable.rounded_button_off);
                        }
                    }
                    if (menuButton2 != null) {
                        menuButton2.setText("\u0421\u043e\u0432\u0435\u0442\u043d\u0438\u043a");
                        menuButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p001s2, 0, 0, 0);
                        int firstWrong = -1;
                        int firstUnanswered = -1;
                        // The scan stops once both a wrong and an unanswered question are found.
                        // Any wrong answer selects the secred background, no gaps and no errors
                        // the plain one, and gaps without errors the sec3 one.
                        for (int i = 0; i < 800; i++) {
                            byte result = MyApp.state.questionResults[i];
                            if (result != 0) {
                                if (result == 2 && firstWrong == -1) {
                                    firstWrong = i;
                                }
                            } else if (firstUnanswered == -1) {
                                firstUnanswered = i;
                            }
                            if (firstWrong != -1 && firstUnanswered != -1) {
                                break;
                            }
                        }
                        if (firstWrong != -1) {
                            menuButton2.setBackgroundResource(R.drawable.rounded_button_secred);
                        } else if (firstUnanswered == -1) {
                            menuButton2.setBackgroundResource(R.drawable.rounded_button);
                        } else {
                            menuButton2.setBackgroundResource(R.drawable.rounded_button_sec3);
                        }
                    }
                    if (menuButton3 != null) {
                        menuButton3.setText("\u041e\u0431\u0443\u0447\u0435\u043d\u0438\u0435");
                        menuButton3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p001s3, 0, 0, 0);
                        menuButton3.setBackgroundResource(R.drawable.rounded_button);
                    }
                    if (menuCaption1 != null) {
                        menuCaption1.setVisibility(View.VISIBLE);
                    }
                    if (menuButton4 != null) {
                        menuButton4.setText("\u042d\u043a\u0437\u0430\u043c\u0435\u043d");
                        menuButton4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p001s4, 0, 0, 0);
                        menuButton4.setBackgroundResource(R.drawable.rounded_button);
                    }
                    if (menuButton5 != null) {
                        menuButton5.setVisibility(View.GONE);
                    }
                    if (menuButton6 != null) {
                        menuButton6.setVisibility(View.GONE);
                    }
                    if (menuButton7 != null) {
                        menuButton7.setVisibility(View.GONE);
                    }
                    if (menuButton8 != null) {
                        menuButton8.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (menuButton1 != null) {
                        menuButton1.setText("\u041f\u043e \u0431\u0438\u043b\u0435\u0442\u0430\u043c");
                        menuButton1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p002s1, 0, 0, 0);
                        menuButton1.setBackgroundResource(R.drawable.rounded_button);
                    }
                    if (menuButton2 != null) {
                        menuButton2.setText("\u041f\u043e \u043d\u043e\u043c\u0435\u0440\u0443 \u0432\u043e\u043f\u0440\u043e\u0441\u0430");
                        menuButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p002s2, 0, 0, 0);
                        menuButton2.setBackgroundResource(R.drawable.rounded_button_sec);
                    }
                    if (menuButton3 != null) {
                        menuButton3.setText("\u041f\u043e \u0442\u0435\u043c\u0430\u043c");
                        menuButton3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p002s3, 0, 0, 0);
                        menuButton3.setBackgroundResource(R.drawable.rounded_button);
                    }
                    if (menuCaption1 != null) {
                        menuCaption1.setVisibility(View.VISIBLE);
                    }
                    if (menuButton4 != null) {
                        menuButton4.setText("\u041f\u043e \u0431\u043b\u043e\u043a\u0430\u043c (\u043f\u043e \u043f\u044f\u0442\u044c)");
                        menuButton4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p002s4, 0, 0, 0);
                        menuButton4.setBackgroundResource(R.drawable.rounded_button);
                    }
                    if (menuButton5 != null) {
                        menuButton5.setText("\u041c\u0430\u0440\u0430\u0444\u043e\u043d");
                        menuButton5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p002s5, 0, 0, 0);
                        menuButton5.setBackgroundResource(R.drawable.rounded_button_sec);
                        menuButton5.setVisibility(View.VISIBLE);
                    }
                    if (menuCaption2 != null) {
                        menuCaption2.setVisibility(View.VISIBLE);
                    }
                    if (menuButton6 != null) {
                        menuButton6.setText("\u0418\u0437\u0431\u0440\u0430\u043d\u043d\u044b\u0435");
                        menuButton6.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p002s6, 0, 0, 0);
                        menuButton6.setBackgroundResource(R.drawable.rounded_button_sec);
                        menuButton6.setVisibility(View.VISIBLE);
                    }
                    if (menuButton7 != null) {
                        menuButton7.setText("\u041f\u0440\u043e\u0439\u0442\u0438 \u043e\u0448\u0438\u0431\u043a\u0438");
                        menuButton7.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p002s7, 0, 0, 0);
                        menuButton7.setBackgroundResource(R.drawable.rounded_button_secred);
                        menuButton7.setVisibility(View.VISIBLE);
                    }
                    if (menuButton8 != null) {
                        menuButton8.setText("\u0421\u043f\u0440\u0430\u0432\u043e\u0447\u043d\u0438\u043a");
                        menuButton8.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p002s8, 0, 0, 0);
                        menuButton8.setBackgroundResource(R.drawable.rounded_button);
                        menuButton8.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    if (menuButton1 != null) {
                        menuButton1.setText("\u0421\u0442\u0430\u043d\u0434\u0430\u0440\u0442\u043d\u044b\u0439");
                        menuButton1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p003s1, 0, 0, 0);
                        menuButton1.setBackgroundResource(R.drawable.rounded_button);
                    }
                    if (menuButton2 != null) {
                        menuButton2.setText("\u041d\u043e\u0432\u044b\u0439 (+5)");
                        menuButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p003s2, 0, 0, 0);
                        menuButton2.setBackgroundResource(R.drawable.rounded_button);
                    }
                    if (menuButton3 != null) {
                        menuButton3.setText("\u041c\u0430\u0440\u0430\u0444\u043e\u043d (\u0432\u0441\u0435)");
                        menuButton3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p003s3, 0, 0, 0);
                        menuButton3.setBackgroundResource(R.drawable.rounded_button);
                    }
                    if (menuCaption1 != null) {
                        menuCaption1.setVisibility(View.VISIBLE);
                    }
                    if (menuButton4 != null) {
                        menuButton4.setText("\u0418\u0437\u0431\u0440\u0430\u043d\u043d\u043e\u0435");
                        menuButton4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p003s4, 0, 0, 0);
                        menuButton4.setBackgroundResource(R.drawable.rounded_button_sec);
                    }
                    if (menuButton5 != null) {
                        menuButton5.setVisibility(View.VISIBLE);
                        menuButton5.setText("\u041f\u043e \u043e\u0448\u0438\u0431\u043a\u0430\u043c");
                        menuButton5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p003s5, 0, 0, 0);
                        menuButton5.setBackgroundResource(R.drawable.rounded_button_secred);
                    }
                    if (menuCaption2 != null) {
                        menuCaption2.setVisibility(View.GONE);
                    }
                    if (menuButton6 != null) {
                        // Buttons unused on menu 2 are hidden and blanked.
                        menuButton6.setVisibility(View.GONE);
                        menuButton6.setText("");
                        menuButton6.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p001s4, 0, 0, 0);
                    }
                    if (menuButton7 != null) {
                        menuButton7.setVisibility(View.GONE);
                        menuButton7.setText("");
                        menuButton7.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p001s4, 0, 0, 0);
                    }
                    if (menuButton8 != null) {
                        menuButton8.setVisibility(View.GONE);
                        menuButton8.setText("");
                        menuButton8.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_p001s4, 0, 0, 0);
                    }
                    break;
                default:
                    break;
            }
            View.OnClickListener menuListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedAction = 0;
                    int id = v.getId();
                    // Action numbers follow button numbers 1–8. info01 only toggles the readiness
                    // and mode texts and leaves action 0, which returns without calling the
                    // activity.
                    if (id == R.id.button5) {
                        selectedAction = 5;
                    } else if (id == R.id.info01) {
                        if (modeInfoView != null) {
                            if (modeInfoView.getVisibility() != View.VISIBLE) {
                                int solved = 0;
                                for (int i = 0; i < 800; i++) {
                                    if (MyApp.state.questionResults[i] == 1) {
                                        solved++;
                                    }
                                }
                                // Readiness counts questions answered correctly: 600 of 800 gives
                                // 75%. The colour is set only above 0, with one value below 100
                                // and another at exactly 100.
                                float readiness = (float) (solved * 100.0 / 800.0);
                                if (readiness > 0.0) {
                                    readinessView.setTextColor(readiness != 100.0 ? -16776961 : -16711936);
                                }
                                readinessView.setText(String.format("\u0413\u043e\u0442\u043e\u0432\u043d\u043e\u0441\u0442\u044c \u043a \u044d\u043a\u0437\u0430\u043c\u0435\u043d\u0443: %3.0f%%",
                                        readiness));
                                readinessView.setVisibility(View.VISIBLE);
                                modeInfoView.setVisibility(View.VISIBLE);
                            } else {
                                readinessView.setVisibility(View.GONE);
                                modeInfoView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        switch (id) {
                            case R.id.button1:
                                selectedAction = 1;
                                break;
                            case R.id.button2:
                                selectedAction = 2;
                                break;
                            case R.id.button3:
                                selectedAction = 3;
                                break;
                            case R.id.button4:
                                selectedAction = 4;
                                break;
                            case R.id.button6:
                                selectedAction = 6;
                                break;
                            case R.id.button7:
                                selectedAction = 7;
                                break;
                            case R.id.button8:
                                selectedAction = 8;
                                break;
                            default:
                                break;
                        }
                    }
                    if (selectedAction == 0) {
                        return;
                    }
                    if ((ScrollingActivity) getActivity() != null) {
                        int menu = position;
                        // Recorded so Continue on the statistics page returns to mode 0 when menu
                        // 0, action 2 started the session.
                        AppState.returnToStart = menu == 0 && selectedAction == 2;
                        activity.applyAction(selectedAction, menu);
                    }
                }
            };
            if (modeInfoButton != null) {
                modeInfoButton.setOnClickListener(menuListener);
            }
            if (menuButton1 != null) {
                menuButton1.setOnClickListener(menuListener);
            }
            if (menuButton2 != null) {
                menuButton2.setOnClickListener(menuListener);
            }
            if (menuButton3 != null) {
                menuButton3.setOnClickListener(menuListener);
            }
            if (menuButton4 != null) {
                menuButton4.setOnClickListener(menuListener);
            }
            if (menuButton5 != null) {
                menuButton5.setOnClickListener(menuListener);
            }
            if (menuButton6 != null) {
                menuButton6.setOnClickListener(menuListener);
            }
            if (menuButton7 != null) {
                menuButton7.setOnClickListener(menuListener);
            }
            if (menuButton8 != null) {
                menuButton8.setOnClickListener(menuListener);
            }
            view.scrollTo(0, 0);
            return view;
        }

        /**
         * Undoes what onCreateView set up: image listeners, the page's bitmap and the view fields.
         * sectionNumber ends as -1.
         */
        @Override
        public void onDestroyView() {
            sectionNumber = -1;
            super.onDestroyView();
            sectionNumber = -1;
            if (questionImage != null) {
                questionImage.setImageDrawable(null);
                questionImage.setImageBitmap(null);
                questionImage.setOnClickListener(null);
                questionImage.setOnLongClickListener(null);
            }
            // Recycled only if not already recycled, then nulled so a later rebuild does not
            // recycle it again.
            if (questionBitmap != null) {
                if (!questionBitmap.isRecycled()) {
                    questionBitmap.recycle();
                }
                questionBitmap = null;
            }
            clearViews();
            releaseViews();
        }
    }
}
