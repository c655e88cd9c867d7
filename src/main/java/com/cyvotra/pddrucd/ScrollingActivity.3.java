package com.cyvotra.pddrucd;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import com.cyvotra.util.MainViewPager;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import base.BaseActivity;
import ui.ToastHelper;
import java.util.TimerTask;

/**
 * Screen layout is driven by MyApp.state.mode: 0 to 2 show the tabbed pager with the fab, 3 the
 * reference web view, 4 and 5 a selection screen, 6 and 7 question lists, 8 to 10 exam modes, and
 * 20 statistics. Views stay null until assigned, so every use is null-checked.
 */
public class ScrollingActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    public RecyclerTabLayout tabLayout;
    public Button startButton=null;
    public Button closeButton=null;
    public CheckBox autoSaveCheckBox=null;
    public CheckBox checkBox=null;
    public CollapsingToolbarLayout collapsingToolbar=null;
    public TextView headerView=null;
    public TextView errorCountText=null;
    public TextView timerText=null;
    public FloatingActionButton fab=null;
    public WebView webView =null;

    public LinearLayout contentLayout=null;

    public Animation fabOpenAnimation=null;
    public Animation animation=null;

    public LinearLayout buttonLayout=null;

    private PageAdapter pagerAdapter=null;
    private MainViewPager viewPager=null;
    public Runnable timerRunnable=null;
    public TimerTask timerTask=null;
    /**
     * Only the value 1 switches to the statistics screen before the toast. Any other value just
     * shows the toast for the current result code.
     */
    void showExamStatus(int showExamResultAnyway) {
        if (showExamResultAnyway==1){//show exam status immediately
            // The mode is saved only when leaving a non-statistics mode. A repeated call then
            // cannot overwrite previousMode with 20 and lose the way back.
            if (MyApp.state.mode!=20){//20 is the statistics screen
                MyApp.state.previousMode=MyApp.state.mode;
                MyApp.state.mode=20;
            }
            // A failure while redrawing is swallowed so the result toast below still runs.
            try{updateUi();}catch(Exception e){}
        }

        Context context=MyApp.state.getContext();
        switch(MyApp.state.resultCode){
            case 1:{
                // With no context the call returns silently and resultCode stays as it was.
                if (context==null){return;}
                ToastHelper.show(context, "Возникли неполадки, экзамен завершен!");
                return;
            }
            case 2:{
                if (context==null){return;}
                ToastHelper.show(context, "Неправильных ответов больше 2, экзамен не сдан!");
                return;
            }
            // Code 10 is cleared only after its message was actually shown. With a null context
            // the message survives for a later call, unlike codes 1 and 2, which are never reset
            // here.
            case 10:{
                if (context!=null){
                    ToastHelper.show(context,MyApp.state.resultMessage);
                    MyApp.state.resultCode=0;
                    MyApp.state.resultMessage=null;
                }
                return;
            }
            default:{return;}
        }//end_of_switch

    }//
    /**
     * True only if, among the first questionCount flags, at least one equals 100 and at least one
     * differs from it. With questionCount 0 the result is false. answerFlags must hold at least
     * questionCount entries.
     */
    public boolean hasBothAnswerTypes() {
        int questionIndexWithoutAnswer=-1;
        int questionIndexWithAnswer=-1;
        for(int i=0;i<MyApp.state.questionCount;i++){
            if (MyApp.state.answerFlags[i]!=100&&questionIndexWithoutAnswer==-1){
                questionIndexWithoutAnswer=i;
            }
            if (MyApp.state.answerFlags[i]==100&&questionIndexWithAnswer==-1){
                questionIndexWithAnswer=i;
            }
            // Stops at the first index where both kinds have been seen, so later flags are never
            // read.
            if (questionIndexWithoutAnswer!=-1&&questionIndexWithAnswer!=-1){
                return true;
            }
        }//end_of_for
        return questionIndexWithoutAnswer!=-1&&questionIndexWithAnswer!=-1;
    }//
    /**
     * Does nothing when the adapter is not yet set, and any exception from the refresh is dropped.
     */
    public void refreshPager() {//refresh current page ui
        try{
            if (pagerAdapter!=null){pagerAdapter.h();}
        }catch(Exception e){}
    }//
    public void updateUi() {
        updateFab();//
        syncNavigationChecked();//
        // The pager and the web view are mutually exclusive: only mode 3 shows the web view and
        // content layout.
        if (MyApp.state.mode !=3){
            if (viewPager !=null){viewPager.setVisibility(View.VISIBLE);}
            if (webView !=null){webView.setVisibility(View.GONE);}
            if (contentLayout !=null){contentLayout.setVisibility(View.GONE);}
        }else {
            if (viewPager !=null){viewPager.setVisibility(View.GONE);}
            if (webView !=null){webView.setVisibility(View.VISIBLE);}
            if (contentLayout !=null){contentLayout.setVisibility(View.VISIBLE);}
        }
        if (MyApp.state.mode < 3){
            if (collapsingToolbar!=null){collapsingToolbar.setVisibility(View.VISIBLE);}
            if (tabLayout!=null&&viewPager !=null){
                tabLayout.setVisibility(View.VISIBLE);
                refreshLayout();
            }
            if (buttonLayout!=null){buttonLayout.setVisibility(View.GONE);}
        }else{
        // This branch must come before the "mode > 5" test, since 20 would otherwise fall into the
        // question and exam branch.
        if (MyApp.state.mode==20){//statistics
            if (collapsingToolbar!=null){collapsingToolbar.setVisibility(View.VISIBLE);}
            if (tabLayout!=null){
                tabLayout.setVisibility(View.GONE);
                if (viewPager !=null){tabLayout.B1(0,false);}
                if (pagerAdapter!=null){
                    try{pagerAdapter.h();}catch(Exception e){}
                }
            }
            if (buttonLayout!=null){buttonLayout.setVisibility(View.GONE);}
        } else if (MyApp.state.mode > 5){
            if (collapsingToolbar!=null){collapsingToolbar.setVisibility(View.VISIBLE);}
            // The stored index survives only while it still matches the selected tab. Otherwise it
            // is reset to -1.
            if (AppState.lastIndex != MyApp.state.selectedTab) {//
                AppState.lastIndex = -1;
            }
            if (MyApp.state.tabsVisible){
                if (tabLayout !=null&& viewPager !=null){
                    tabLayout.setVisibility(View.GONE);
                    // The second argument is the inverse of the smoothScroll flag.
                    tabLayout.B1(MyApp.state.selectedTab,!MyApp.state.smoothScroll);
                    if (pagerAdapter!=null){
                        try{pagerAdapter.h();}catch(Exception e){}
                    }
                }
            } else {
                if (pagerAdapter!=null){
                    pagerAdapter.c();
                }
                if (tabLayout !=null&& viewPager !=null){
                    tabLayout.setVisibility(View.VISIBLE);
                    refreshLayout();
                }
            }
            if (buttonLayout!=null){buttonLayout.setVisibility(View.VISIBLE);}
            if (headerView!=null){
                headerView.setVisibility(View.VISIBLE);
                if (MyApp.state.mode < 8) {//base questions
                    // An empty list is checked first, so modes 6 and 7 both show the "none" text
                    // when questionCount is 0.
                    if (MyApp.state.questionCount==0) {
                        if (MyApp.state.favoritesOnly) {
                            headerView.setText("Нет избранных");
                        } else {
                            headerView.setText("Нет ошибочных");
                        }
                    } else if (MyApp.state.mode==6) {
                        // Ticket numbers are zero-based and shown plus one, while 40 marks the
                        // all-questions set.
                        if (MyApp.state.ticketNumber==40) {//all questions
                            if (MyApp.state.favoritesOnly) {
                                headerView.setText("Избранное");
                            } else if (MyApp.state.marathonMode) {
                                headerView.setText("Пройти марафон");
                            } else {
                                if (MyApp.state.mistakesOnly) {
                                    headerView.setText("Пройти ошибки");
                                } else {
                                    headerView.setText("Все вопросы");
                                }
                            }
                        } else if (MyApp.state.questionMode) {
                            headerView.setText("Вопрос " + (MyApp.state.currentIndex + 1));
                        } else {
                            headerView.setText("Билет " + (MyApp.state.ticketNumber + 1));
                        }
                    } else {//mode==7
                        if (MyApp.state.blockMode) {
                            // Each block spans five numbers. currentIndex 0 shows "Блок 1-5" and 2
                            // shows "Блок 11-15".
                            headerView.setText("Блок " + (MyApp.state.currentIndex * 5 + 1)
                                    + "-" + ((MyApp.state.currentIndex + 1) * 5));
                        } else {
                            headerView.setText("Тема " + (MyApp.state.ticketNumber + 1));
                        }
                    }
                }else{//exam modes
                    if (MyApp.state.mode == 20) {//stats
                        headerView.setText("Статистика");
                    }else {
                        switch (MyApp.state.mode) {
                            case 8:{headerView.setText("Экзамен");break;}
                            case 9:{headerView.setText("Экзамен (+5)");break;}
                            case 10:{
                                if (MyApp.state.favoritesOnly) {
                                    if (MyApp.state.questionCount==0) {
                                        headerView.setText("Нет избранных");
                                    } else {
                                        headerView.setText("Избранное");
                                    }
                                } else if (MyApp.state.mistakesOnly) {
                                    if (MyApp.state.questionCount==0) {
                                        headerView.setText("Нет ошибочных");
                                    } else {
                                        headerView.setText("По ошибкам");
                                    }
                                } else {
                                    headerView.setText("Марафон");
                                }
                                break;}
                        }
                    }
                }
            }
            if (startButton!=null){
                startButton.setVisibility(View.GONE);
            }
            if (closeButton!=null){
                closeButton.setVisibility(View.GONE);
            }
            if (errorCountText!=null){
                errorCountText.setVisibility(View.VISIBLE);
                // Base modes count errors, while exam modes count answers and add errors only when
                // showErrorsOnly is set.
                if (MyApp.state.mode < 8) {//base
                    errorCountText.setText(String.format("Ошибок %d из %d", MyApp.state.errorCount, MyApp.state.questionCount));
                } else if (MyApp.state.mode ==20) {//statistics
                    errorCountText.setText("");
                } else {
                    if (MyApp.state.showErrorsOnly) {
                        errorCountText.setText(
                                String.format("Ответов %d из %d (ош: %d)", MyApp.state.answeredCount,
                                        MyApp.state.questionCount, MyApp.state.errorCount)
                        );
                    } else {
                        errorCountText.setText(String.format("Ответов %d из %d", MyApp.state.answeredCount, MyApp.state.questionCount));
                    }
                }
            }
            if (timerText!=null){
                timerText.setVisibility(View.VISIBLE);
                // With no questions the timer text is blanked instead of showing 00:00.
                if (MyApp.state.questionCount!=0) {
                    switch (MyApp.state.mode) {
                        // Mode 9 falls through to the same countdown as mode 8.
                        case 9:
                        case 8: {//exam: time left out of 20 minutes
                            // Countdown from 1200 seconds (20 minutes). For example, 75 elapsed
                            // seconds leave 1125, shown as 18:45. Beyond 1200 elapsed seconds the
                            // values go negative, because Java's % keeps the sign of the dividend.
                            int timeLeft =
                                    (1200 - MyApp.state.elapsedSeconds);
                            int secondFraction =
                                    timeLeft % 60;
                            // Subtracting the remainder first makes the division exact.
                            int minutes =
                                    (timeLeft - secondFraction) / 60;
                            // A paused timer swaps the watch symbol for the pause bars but keeps
                            // the same digits.
                            if (MyApp.state.timerPaused==false) {
                                timerText.setText(String.format("⌚%02d:%02d", minutes, secondFraction));
                            }else{
                                timerText.setText(String.format("▌▌%02d:%02d", minutes, secondFraction));
                            }
                            break;
                        }
                        default:{
                            //time elapsed
                            int seconds =
                                    MyApp.state.elapsedSeconds % 60;
                            int minutes =
                                    (MyApp.state.elapsedSeconds - seconds) / 60;
                            if (MyApp.state.timerPaused==false) {
                                timerText.setText(String.format("⌚%02d:%02d", minutes, seconds));
                            }else{
                                timerText.setText(String.format("▌▌%02d:%02d", minutes, seconds));
                            }
                        }
                    }//switch
                } else {
                    timerText.setText("");
                }
            }
            if (autoSaveCheckBox!=null){
                autoSaveCheckBox.setVisibility(View.GONE);
            }
            if (checkBox!=null){
                checkBox.setVisibility(View.GONE);
            }
        } else if (MyApp.state.mode == 4||MyApp.state.mode == 5){//selection layout
            if (collapsingToolbar!=null){collapsingToolbar.setVisibility(View.VISIBLE);}
            if (tabLayout!=null&&viewPager !=null){
                tabLayout.setVisibility(View.GONE);
                tabLayout.B1(0,false);
                if (pagerAdapter!=null){
                    try{pagerAdapter.h();}catch(Exception e){}
                }
            }
            if (buttonLayout!=null){buttonLayout.setVisibility(View.VISIBLE);}
            if (headerView!=null){
                headerView.setVisibility(View.VISIBLE);
                if (MyApp.state.mode == 4) {
                    if (MyApp.state.questionMode){
                        headerView.setText("Выберите номер вопроса");
                    } else {
                        headerView.setText("Выберите билет");
                    }
                } else if (MyApp.state.mode == 5) {
                    if (MyApp.state.questionMode){
                        headerView.setText("Выберите блок билетов");
                    } else {
                        headerView.setText("Выберите тему");
                    }
                }
            }
            if (startButton!=null){
                startButton.setVisibility(View.VISIBLE);
                // On the selection screens the start button is reused as the clear-errors button
                // with a close icon.
                startButton.setText("Очистить ошибки");//clear errors
                startButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black,0,0,0);
            }
            if (closeButton!=null){
                closeButton.setVisibility(View.GONE);
            }
            if (errorCountText!=null){
                errorCountText.setVisibility(View.GONE);
            }
            if (timerText!=null){
                timerText.setVisibility(View.GONE);
            }
            if (autoSaveCheckBox!=null){
                autoSaveCheckBox.setVisibility(View.VISIBLE);
            }
            if (checkBox!=null){
                checkBox.setVisibility(View.VISIBLE);
                // The checkbox label is the opposite of the current questionMode unit.
                if (MyApp.state.questionMode) {checkBox.setText("Билеты случайно");}
                else {checkBox.setText("Вопросы случайно");}
            }
        } else{
            if (MyApp.state.mode == 3) {//reference
                if (collapsingToolbar!=null){collapsingToolbar.setVisibility(View.VISIBLE);}
                if (tabLayout !=null&& viewPager !=null){
                    tabLayout.setVisibility(View.GONE);
                    tabLayout.B1(0,false);
                    if (pagerAdapter!=null){
                        try{pagerAdapter.h();}catch(Exception e){}
                    }
                }
                if (buttonLayout!=null){buttonLayout.setVisibility(View.VISIBLE);}
                if (headerView!=null){
                    headerView.setVisibility(View.VISIBLE);
                    headerView.setText("Справочник");
                }
                if (startButton!=null){
                    startButton.setVisibility(View.VISIBLE);
                    // In reference mode both buttons are icon-only, showing back and close.
                    startButton.setText("");
                    startButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back_black,0,0,0);
                }
                if (closeButton!=null){
                    closeButton.setVisibility(View.VISIBLE);
                    closeButton.setText("");
                    closeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black,0,0,0);
                }
                if (errorCountText!=null){
                    errorCountText.setVisibility(View.GONE);
                }
                if (timerText!=null){
                    timerText.setVisibility(View.GONE);
                }
                if (autoSaveCheckBox!=null){
                    autoSaveCheckBox.setVisibility(View.GONE);
                }
                if (checkBox!=null){
                    checkBox.setVisibility(View.GONE);
                }
            } else {
                if (tabLayout !=null&& viewPager !=null){
                    tabLayout.setVisibility(View.GONE);
                    tabLayout.B1(0,false);
                    if (pagerAdapter!=null){
                        try{pagerAdapter.h();}catch(Exception e){}
                    }
                }
            }
        }
        }
        // The adapter is refreshed once more after every branch, so the pages match the final
        // visibility state. Failures are ignored.
        if (pagerAdapter!=null){
            try{pagerAdapter.h();}catch(Exception e){}
        }
        return;
    }//main activity update ui
    /**
     * The new instance is started before this one finishes. Any exception aborts the restart
     * silently.
     */
    public void restartActivity() {
        try{
            Intent intent=new Intent(this,getClass());
            startActivity(intent);
            finish();
        }catch(Exception e){}
    }
    public void updateFab() {
        if (fab==null){return;}
        // The fab must sit in a CoordinatorLayout, or this cast throws.
        CoordinatorLayout.LayoutParams _lp=
                (CoordinatorLayout.LayoutParams)fab.getLayoutParams();

        boolean visiblefab=false;
        // Only modes 0, 1 and 2 show the fab, each with its own icon.
        switch(MyApp.state.mode){
            case 0:{
                if (fab!=null){
                    visiblefab=true;
                    fab.setImageDrawable(
                            ContextCompat.getDrawable(MyApp.state.getContext(), R.drawable.ic_p001s1)
                    );
                }
                break;
            }
            case 1:{
                if (fab!=null){
                    visiblefab=true;
                    fab.setImageDrawable(
                            ContextCompat.getDrawable(MyApp.state.getContext(), R.drawable.ic_p002s1)
                    );
                }
                break;
            }
            case 2:{
                if (fab!=null){
                    visiblefab=true;
                    fab.setImageDrawable(
                            ContextCompat.getDrawable(MyApp.state.getContext(), R.drawable.ic_p003s2)
                    );
                }
                break;
            }
            default:{visiblefab=false;break;}
        }//end_of_switch
        // Besides the show/hide call, the fab's size is collapsed to 0x0 when hidden and restored
        // to wrap_content when shown, so it takes no layout space.
        if (visiblefab==true){
            _lp.width=ViewGroup.LayoutParams.WRAP_CONTENT;
            _lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            fab.setLayoutParams(_lp);
            fab.t();
        }else{
            _lp.width=0;
            _lp.height=0;
            fab.setLayoutParams(_lp);
            fab.l();
        }

    }//
}//end of class
