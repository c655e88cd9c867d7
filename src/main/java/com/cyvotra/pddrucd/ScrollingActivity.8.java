package com.cyvotra.pddrucd;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.cyvotra.util.MainViewPager;
import com.google.android.material.navigation.NavigationView;
import base.BaseActivity;
import ui.ToastHelper;
import java.util.TimerTask;

public class ScrollingActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener
{
    public static int correctAnswerNumber;

    private PageAdapter pagerAdapter = null;
    private MainViewPager viewPager = null;

    public RecyclerTabLayout tabLayout;

    /**
     * Opaque ARGB colour value, with alpha 0xFF.
     */
    public ColorStateList tintColors = ColorStateList.valueOf( 0xFF7C4DFF );

    public int appBarOffsetState = 0;
    public DrawerLayout drawerLayout = null;
    public TextView titleView = null;
    public WebView webView = null;
    public Animation animation = null;

    /**
     * Static, so this value is shared by every instance of the activity.
     */
    private static long lastTickMillis;
    public Runnable tickRunnable = null;
    public TimerTask timerTask = null;


    /**
     * Класс отображаемого фрагмента
     * <p>
     * Отображает основное содержание страницы теста
     */
    public static class ContentFragment extends Fragment {

        LinearLayout answerPanel = null;

        TextView titleView = null;

        Button optionButton1 = null;
        Button optionButton2 = null;
        Button optionButton3 = null;
        Button optionButton4 = null;
        Button optionButton5 = null;
        Button optionButton6 = null;
        Button optionButton7 = null;
        Button optionButton8 = null;
        Button nextButton = null;
        Button optionButton10 = null;
        Button checkButton = null;
        Button favoriteOnButton = null;
        Button favoriteOffButton = null;
        Button optionButton14 = null;

        Button[] optionButtons = null;

        WebView contentWebView = null;

        TextView explanationView = null;
        TextView detailView19 = null;

        Button actionButton1 = null;
        Button actionButton2 = null;
        Button actionButton3 = null;

        /**
         * Starts at -1, so the first answer takes the reset path unless questionId is itself -1.
         */
        int cachedIndex = -1;
        /**
         * Number of repeat calls for cachedIndex; reset to 0 whenever a different question is
         * answered.
         */
        int mode = 0;

        /**
         * Moves to another question, or ends the run, after an answer to questionId. qtype is only
         * looked at for wrong answers below level 8.
         */
        void handleAnswer( boolean correct, int questionId, int qtype ) {

            if (correct) {
                // A result of -1 from indexOf sends the answer to the finish path instead of to
                // another tab.
                int currentIndex = MyApp.state.indexOf(questionId);
                // no questions remain -> time to finalize state
                if (currentIndex == -1) {
                    AlertDialog.Builder alert;
                    DialogInterface.OnClickListener noListener;
                    // From level 8 on, training outside exam mode finishes at once with no dialog.
                    // Only exam mode asks first.
                    if (MyApp.state.level >= 8) {
                        if ( !MyApp.state.examMode ) {
                            ScrollingActivity activity = (ScrollingActivity)getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.finishTraining();
                            return;
                        }

                        MyApp.state.getContext();
                        ScrollingActivity examActivity = (ScrollingActivity)getActivity();
                        if (examActivity == null) {
                            ScrollingActivity activity = (ScrollingActivity)getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.finishTraining();
                            return;
                        }

                        alert = new AlertDialog.Builder( examActivity );
                        alert.setMessage("Закончить экзамен?\nДа - закончить,\nНет - просмотреть ошибки.");
                        alert.setCancelable(true);
                        // Cancelling acts like "Нет": the finished flag is set and the activity
                        // restarts. Only "Да" calls finishTraining.
                        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // The flag is set before the activity lookup, so it stays set even
                                // if the fragment has already been detached.
                                MyApp.state.examFinished = true;
                                // getActivity() is read again when the dialog responds, because
                                // the fragment may have been detached since the dialog was built.
                                // A null result drops the response silently.
                                ScrollingActivity activity = (ScrollingActivity)getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.restartActivity();
                            }
                        });
                        alert.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ScrollingActivity activity = (ScrollingActivity)getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.finishTraining();
                            }
                        });
                        noListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyApp.state.examFinished = true;
                                ScrollingActivity activity = (ScrollingActivity)getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.restartActivity();
                            }
                        };
                    } // exam mode
                    else {
                        ScrollingActivity activity = (ScrollingActivity)getActivity();
                        if (activity == null) {
                            return;
                        }
                        alert = new AlertDialog.Builder( activity );
                        alert.setMessage("Закончить обучение?\nДа - закончить,\nНет - просмотреть ошибки.");
                        alert.setCancelable(true);
                        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                MyApp.state.trainingFinished = true;
                                ScrollingActivity activity = (ScrollingActivity)getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.restartActivity();
                            }
                        });
                        alert.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ScrollingActivity activity = (ScrollingActivity)getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.finishTraining();
                            }
                        });
                        noListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyApp.state.trainingFinished = true;
                                ScrollingActivity activity = (ScrollingActivity)getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.restartActivity();
                            }
                        };
                    }

                    alert.setNegativeButton("Нет", noListener);
                    alert.create().show();
                    return;
                }

                // current question correct, there are some to go.
                if (cachedIndex == questionId) {
                    if (mode > 1) {
                        ToastHelper.show( MyApp.state.getContext(), "Ответ уже принят, переход к другому вопросу!" );
                    }
                    mode++;
                } else {
                    cachedIndex = questionId;
                    mode = 0;
                }

                final ScrollingActivity activity = (ScrollingActivity)getActivity();
                if (activity == null) {
                    return;
                }

                RecyclerTabLayout tabLayout = activity.tabLayout;
                // If the tab layout is not set, the call is still counted in mode but no tab is
                // selected.
                if (tabLayout == null) {
                    return;
                }

                tabLayout.A1( currentIndex, !MyApp.state.showAnimation );
            }
            else {
                // current question wrong

                if (MyApp.state.level < 8 && qtype == 1 ) {

                    // no questions remain -> time to finalize state
                    if (MyApp.state.indexOf(questionId) == -1) {

                        final ScrollingActivity activity = (ScrollingActivity)getActivity();
                        if (activity != null) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                            alert.setMessage("Закончить обучение?\nДа - закончить,\nНет - просмотреть ошибки.");
                            alert.setCancelable(true);
                            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    MyApp.state.trainingFinished = true;
                                    ScrollingActivity activity = (ScrollingActivity)getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    activity.restartActivity();
                                }
                            });
                            alert.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ScrollingActivity activity = (ScrollingActivity)getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    activity.finishTraining();
                                }
                            });
                            alert.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MyApp.state.trainingFinished = true;
                                    ScrollingActivity activity = (ScrollingActivity)getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    activity.restartActivity();
                                }
                            });
                            alert.create().show();
                        }
                    }
                    return;
                }

                int currentIndex = MyApp.state.indexOf(questionId);
                // no questions remain -> time to finalize state
                if (currentIndex == -1) {
                    if (MyApp.state.level < 8 ) {

                        final ScrollingActivity activity = (ScrollingActivity)getActivity();
                        if (activity != null) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                            alert.setMessage("Закончить обучение?\nДа - закончить,\nНет - просмотреть ошибки.");
                            alert.setCancelable(true);
                            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    MyApp.state.trainingFinished = true;
                                    ScrollingActivity activity = (ScrollingActivity)getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    activity.restartActivity();
                                }
                            });
                            alert.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ScrollingActivity activity = (ScrollingActivity)getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    activity.finishTraining();
                                }
                            });
                            alert.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MyApp.state.trainingFinished = true;
                                    ScrollingActivity activity = (ScrollingActivity)getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    activity.restartActivity();
                                }
                            });
                            alert.create().show();
                        }
                        return;
                    }

                    int questionCount = MyApp.state.questionCount;

                    // a few wrong answers add extra questions instead of ending
                    if (MyApp.state.level == 9 && questionCount == 20) {

                        // 1. count wrong
                        int wrongCount = 0;
                        for (int i=0; i<questionCount; i++) {
                            if (MyApp.state.answerStates[i] == 2) wrongCount++;
                        }
                        // 2. count never asked
                        int notAnsweredCount = 0;
                        for (int i=0; i<questionCount; i++) {
                            if (MyApp.state.answerStates[i] == 0) notAnsweredCount++;
                        }

                        // This check comes before the maxErrors one, so a run with no mistakes
                        // ends without calling addPenalty with zero.
                        if ( wrongCount == 0 && notAnsweredCount == 0 ) {
                            if ( MyApp.state.examMode ) {
                                // A finished exam restarts the activity with examFinished set
                                // rather than calling finishTraining.
                                MyApp.state.examFinished = true;
                                ScrollingActivity activity = (ScrollingActivity)getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.restartActivity();
                            }
                            else {
                                ScrollingActivity activity = (ScrollingActivity)getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.finishTraining();
                            }
                            return;
                        }

                        // Extra questions are given only when every question has been asked and
                        // the mistakes do not exceed maxErrors. More mistakes, or any question
                        // never asked, fall through to ending the run below.
                        if (wrongCount <= MyApp.state.maxErrors && notAnsweredCount == 0) {
                            MyApp.state.addPenalty(wrongCount);

                            final ScrollingActivity activity = (ScrollingActivity)getActivity();
                            if (activity != null) {
                                activity.refreshPager();
                            }

                            // This lookup runs after addPenalty and refreshPager, so it sees the
                            // state they changed. On -1 there is no toast and no updateUi, and the
                            // method just returns.
                            int nextIndex = MyApp.state.indexOf( MyApp.state.currentIndex );
                            if (nextIndex != -1) {
                                MyApp.state.currentIndex = nextIndex;

                                Context context = MyApp.state.getContext();
                                if ( context != null ) {
                                    // The shown number is five per wrong answer, so 2 wrong
                                    // answers gives "добавлено еще 10". It is computed here apart
                                    // from addPenalty, and changing one does not change the other.
                                    ToastHelper.show( context, String.format("За неправильные ответы (%d) добавлено еще %d!", wrongCount, wrongCount * 5 ) );
                                }

                                ScrollingActivity activity2 = (ScrollingActivity)getActivity();
                                if (activity2 != null) {
                                    activity2.updateUi();
                                }
                            }
                            return;
                        }

                        if ( MyApp.state.examMode ) {
                            MyApp.state.examFinished = true;
                            ScrollingActivity activity = (ScrollingActivity)getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.restartActivity();
                        }
                        else {
                            ScrollingActivity activity = (ScrollingActivity)getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.finishTraining();
                        }
                        return;
                    }

                    // Levels of 8 or more other than the 20-question level 9 case end here once
                    // indexOf gives -1, whatever the answers were.
                    if ( MyApp.state.examMode ) {
                        MyApp.state.examFinished = true;
                        ScrollingActivity activity = (ScrollingActivity)getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.restartActivity();
                    }
                    else {
                        ScrollingActivity activity = (ScrollingActivity)getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.finishTraining();
                    }
                    return;
                }

                // current question '-' and some to go.
                if ( cachedIndex == questionId ) {
                    if (mode > 1) {
                        ToastHelper.show( MyApp.state.getContext(), "Ответ уже принят, переход к другому вопросу!" );
                    }
                    mode++;
                }
                else {
                    cachedIndex = questionId;
                    mode = 0;
                }

                final ScrollingActivity activity = (ScrollingActivity)getActivity();
                if (activity == null) {
                    return;
                }

                RecyclerTabLayout tabLayout = activity.tabLayout;
                if (tabLayout == null) {
                    return;
                }

                tabLayout.A1( currentIndex, !MyApp.state.showAnimation );
            }
        }


        void releaseViews() {

            try {
                // Text and click listeners are cleared so these views no longer hold the callbacks
                // set on them. An exception anywhere in this outer try skips all the steps after
                // it and is swallowed.
                if ( optionButton1 != null ) {
                    optionButton1.setText(null);
                    optionButton1.setOnClickListener(null);
                }
                if ( optionButton2 != null ) {
                    optionButton2.setText(null);
                    optionButton2.setOnClickListener(null);
                }
                if ( optionButton3 != null ) {
                    optionButton3.setText(null);
                    optionButton3.setOnClickListener(null);
                }
                if ( optionButton4 != null ) {
                    optionButton4.setText(null);
                    optionButton4.setOnClickListener(null);
                }
                if ( optionButton5 != null ) {
                    optionButton5.setText(null);
                    optionButton5.setOnClickListener(null);
                }
                if ( optionButton6 != null ) {
                    optionButton6.setText(null);
                    optionButton6.setOnClickListener(null);
                }
                if ( optionButton7 != null ) {
                    optionButton7.setText(null);
                    optionButton7.setOnClickListener(null);
                }
                if ( optionButton8 != null ) {
                    optionButton8.setText(null);
                    optionButton8.setOnClickListener(null);
                }
                if ( nextButton != null ) {
                    nextButton.setText(null);
                    nextButton.setOnClickListener(null);
                }
                if ( optionButton10 != null ) {
                    optionButton10.setText(null);
                    optionButton10.setOnClickListener(null);
                }
                if ( checkButton != null ) {
                    checkButton.setText(null);
                    checkButton.setOnClickListener(null);
                }
                if ( favoriteOnButton != null ) {
                    favoriteOnButton.setText(null);
                    favoriteOnButton.setOnClickListener(null);
                    // Only the two favourite buttons have long-click listeners to clear.
                    favoriteOnButton.setOnLongClickListener(null);
                }
                if ( favoriteOffButton != null ) {
                    favoriteOffButton.setText(null);
                    favoriteOffButton.setOnClickListener(null);
                    favoriteOffButton.setOnLongClickListener(null);
                }
                if ( actionButton1 != null ) {
                    actionButton1.setText(null);
                    actionButton1.setOnClickListener(null);
                }
                if ( actionButton2 != null ) {
                    actionButton2.setText(null);
                    actionButton2.setOnClickListener(null);
                }
                if ( actionButton3 != null ) {
                    actionButton3.setText(null);
                    actionButton3.setOnClickListener(null);
                }
                if ( optionButton14 != null ) {
                    optionButton14.setText(null);
                    optionButton14.setOnClickListener(null);
                }
                if ( optionButtons != null ) {
                    // This inner try keeps a failing entry, such as a null button, from skipping
                    // the answerPanel step. In that case optionButtons is left set, because the
                    // assignment after the loop is not reached.
                    try {
                        for ( int i = 0; i < optionButtons.length; i++ ) {
                            optionButtons[i].setText(null);
                            optionButtons[i].setOnClickListener(null);
                        }
                        optionButtons = null;
                    }
                    catch ( Exception e ) {

                    }
                }

                if ( answerPanel != null ) {
                    answerPanel.removeAllViews();
                }

            }
            catch (Exception e1) {
            }

        }

    }

}
