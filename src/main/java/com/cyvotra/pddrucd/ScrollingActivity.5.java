package com.cyvotra.pddrucd;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import base.BaseActivity;

public class ScrollingActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so it outlives the activity instance. It starts at 0, so the first press can never
     * count as a second one.
     */
    private static long lastTickMillis;
    public static int savedPosition;
    public Toast exitToast = null;
    public ColorStateList accentColors = ColorStateList.valueOf(-8630785);
    public int lastAppBarOffset = 0;
    public DrawerLayout drawerLayout = null;
    public TextView titleView = null;
    public CollapsingToolbarLayout collapsingToolbar = null;
    public TextView titleText = null;
    public FloatingActionButton fab = null;
    public WebView webView = null;
    public Animation fabOpenAnimation = null;
    private PageAdapter pagerAdapter = null;

    @Override
    public void onBackPressed() {
        // An open drawer takes priority: back only closes it, whatever the mode.
        if (drawerLayout != null) {
            // 3 is Gravity.LEFT.
            if (drawerLayout.isDrawerOpen(3)) {
                drawerLayout.closeDrawer(3);
                return;
            }
        }

        // Modes 6 and 7 during a session are handled as training. Exam modes 8 to 10 are handled
        // in the next branch, and mode 20 further down.
        if (MyApp.state.inSession && ((MyApp.state.mode == 6) || (MyApp.state.mode == 7))) {
            if (MyApp.state.answeredCount > 0) {
                AlertDialog.Builder builder;
                DialogInterface.OnClickListener listener;

                // "Нет" only dismisses the dialog, so the session stays open for looking over
                // mistakes.
                if (MyApp.state.trainingStarted) {
                    builder = new AlertDialog.Builder(ScrollingActivity.this)
                            .setMessage("Закончить обучение?\nДа - закончить,\nНет - просмотреть ошибки.")
                            .setCancelable(true);

                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Once this flag is cleared, the finish dialog is not offered again
                            // unless something sets it back.
                            MyApp.state.trainingStarted = false;
                            ScrollingActivity.this.finishTraining();
                        }
                    };
                } else {
                    boolean showMessage;

                    // This only changes the wording; the listener does the same thing either way.
                    if (hasBothAnswerTypes()) {
                        showMessage = true;
                    } else {
                        showMessage = false;
                    }

                    String message;

                    if (showMessage) {
                        message = "Идет обучение. При выходе результаты будут сохранены. " +
                                "Уверены, что хотите выйти?";
                    } else {
                        message = "Идет обучение. Уверены, что хотите выйти?";
                    }

                    builder = new AlertDialog.Builder(ScrollingActivity.this)
                            .setMessage(message)
                            .setCancelable(true);

                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The mode is read when the button is clicked, not when the dialog was
                            // built. If it is no longer 6 or 7 by then, the click does nothing.
                            int modeToBackTo = 0;
                            if (MyApp.state.mode == 6) {
                                // Any of the three flags sends the user to mode 1. Otherwise mode
                                // 6 returns to 4 and mode 7 returns to 5.
                                if (MyApp.state.modeFlagA || MyApp.state.modeFlagB || MyApp.state.modeFlagC) {
                                    modeToBackTo = 1;
                                } else {
                                    modeToBackTo = 4;
                                }
                            } else if (MyApp.state.mode == 7) {
                                if (MyApp.state.modeFlagA || MyApp.state.modeFlagB || MyApp.state.modeFlagC) {
                                    modeToBackTo = 1;
                                } else {
                                    modeToBackTo = 5;
                                }
                            }

                            // If not exited from training mode.
                            if (modeToBackTo != 0) {
                                // These run before inSession and mode change, so they still see
                                // the session's values.
                                ScrollingActivity.this.startModeTimer();
                                ScrollingActivity.this.startLongModeTimer();
                                ScrollingActivity.this.saveProgress();

                                MyApp.state.inSession = false;
                                MyApp.state.mode = modeToBackTo;
                                // This overrides the mode computed above.
                                if (AppState.resetModeAfterExit) {
                                    MyApp.state.mode = 0;
                                }
                                ScrollingActivity.this.updateUi();
                            }
                        }
                    };
                }
                // Because of setCancelable(true), dismissing the dialog also leaves the session
                // and its state untouched.
                builder.setPositiveButton("Да", listener).setNegativeButton("Нет", null).show();
            } else {
                // No answers yet, so the session is left without a dialog. Unlike the dialog path,
                // mode 7 returns to 5 here whatever the flags.
                int modeToBackTo = 4;
                if (MyApp.state.mode == 6) {
                    if (MyApp.state.modeFlagA || MyApp.state.modeFlagB || MyApp.state.modeFlagC) {
                        modeToBackTo = 1;
                    }
                } else if (MyApp.state.mode == 7) {
                    modeToBackTo = 5;
                } else {
                    modeToBackTo = 0;
                }

                // If not exited from training mode.
                if (modeToBackTo != 0) {
                    MyApp.state.inSession = false;
                    MyApp.state.mode = modeToBackTo;
                    if (AppState.resetModeAfterExit) {
                        MyApp.state.mode = 0;
                    }
                    updateUi();
                }
            }
        } else if (MyApp.state.inSession && (MyApp.state.mode > 7) && (MyApp.state.mode < 11)) {
            if (MyApp.state.answeredCount > 0) {
                DialogInterface.OnClickListener listener;

                AlertDialog.Builder builder;

                // The finish dialog needs both flags; otherwise the leave dialog is shown.
                if (MyApp.state.examStarted && MyApp.state.examFinishable) {
                    builder = new AlertDialog.Builder(ScrollingActivity.this)
                            .setMessage("Закончить экзамен?\nДа - закончить,\nНет - просмотреть ошибки.")
                            .setCancelable(true);

                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyApp.state.examFinishable = false;
                            ScrollingActivity.this.finishTraining();
                        }
                    };
                } else {
                    boolean showMessage;

                    if (hasBothAnswerTypes()) {
                        showMessage = true;
                    } else {
                        showMessage = false;
                    }

                    String message;

                    if (showMessage) {
                        message = "Идет экзамен. При выходе результаты будут сохранены. " +
                                "Уверены, что хотите выйти?";
                    } else {
                        message = "Идет экзамен. Уверены, что хотите выйти?";
                    }

                    builder = new AlertDialog.Builder(ScrollingActivity.this)
                            .setMessage(message)
                            .setCancelable(true);
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ScrollingActivity.this.startModeTimer();
                            ScrollingActivity.this.startLongModeTimer();
                            ScrollingActivity.this.saveProgress();
                            MyApp.state.inSession = false;
                            MyApp.state.mode = 2;
                            if (AppState.resetModeAfterExit) {
                                MyApp.state.mode = 0;
                            }
                            ScrollingActivity.this.updateUi();
                        }
                    };
                }
                builder.setPositiveButton("Да", listener).setNegativeButton("Нет", null).show();
            } else {
                // This path does not check resetModeAfterExit, so it always lands on mode 2.
                MyApp.state.inSession = false;
                MyApp.state.mode = 2;
                updateUi();
            }
        } else if (MyApp.state.mode == 0) {
            // Double press to exit.
            if (lastTickMillis + 2000L > System.currentTimeMillis()) {
                if (exitToast != null) {
                    // Showing and then cancelling at once removes the pending hint before the
                    // activity closes.
                    exitToast.setText("");
                    exitToast.show();
                    exitToast.cancel();
                }
                super.onBackPressed();
            } else {
                exitToast = Toast.makeText(MyApp.state.getContext(), "Нажмите еще раз для выхода", Toast.LENGTH_SHORT);

                if (exitToast != null) {
                    exitToast.show();
                }

                lastTickMillis = System.currentTimeMillis();
            }
        } else if (MyApp.state.mode == 20) {
            // Returns to the mode that opened 20. Exam modes go to 2, and training modes map as on
            // a training exit. resetModeAfterExit is not applied here.
            if (MyApp.state.previousMode > 7) {
                MyApp.state.mode = 2;
            } else if (MyApp.state.previousMode == 6) {
                if (MyApp.state.modeFlagA || MyApp.state.modeFlagB || MyApp.state.modeFlagC) {
                    MyApp.state.mode = 1;
                } else {
                    MyApp.state.mode = 4;
                }
            } else if (MyApp.state.previousMode == 7) {
                if (MyApp.state.modeFlagA || MyApp.state.modeFlagB || MyApp.state.modeFlagC) {
                    MyApp.state.mode = 1;
                } else {
                    MyApp.state.mode = 5;
                }
            } else {
                MyApp.state.mode = MyApp.state.previousMode;
            }
            updateUi();
        } else {
            // Mode 20 was handled earlier, so this covers every other mode above 7 that is not in
            // a session.
            if (MyApp.state.mode > 7) {
                MyApp.state.mode = 2;
                if (AppState.resetModeAfterExit) {
                    MyApp.state.mode = 0;
                }
            } else if (MyApp.state.mode == 6) {
                if (MyApp.state.modeFlagA || MyApp.state.modeFlagB || MyApp.state.modeFlagC) {
                    MyApp.state.mode = 1;
                } else {
                    MyApp.state.mode = 4;
                }
                if (AppState.resetModeAfterExit) {
                    MyApp.state.mode = 0;
                }
            } else if (MyApp.state.mode == 7) {
                if (MyApp.state.modeFlagA || MyApp.state.modeFlagB || MyApp.state.modeFlagC) {
                    MyApp.state.mode = 1;
                } else {
                    MyApp.state.mode = 5;
                }
                if (AppState.resetModeAfterExit) {
                    MyApp.state.mode = 0;
                }
            } else {
                // Modes 1 and 2 go to 0. Mode 3 goes to 1 only once the web view has no page left
                // to go back to.
                if (MyApp.state.mode <= 3) {
                    if (MyApp.state.mode == 3) {
                        // When this returns true, the press is used up and the mode stays 3.
                        if (goBackInWebView()) {
                            return;
                        } else {
                            MyApp.state.mode = 1;
                        }
                    } else {
                        MyApp.state.mode = 0;
                    }
                } else {
                    // Modes 4 and 5 end up here.
                    MyApp.state.mode = 1;
                    if (AppState.resetModeAfterExit) {
                        MyApp.state.mode = 0;
                    }
                }
            }
            updateUi();
        }
    }
}
