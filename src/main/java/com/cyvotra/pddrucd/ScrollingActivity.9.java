package com.cyvotra.pddrucd;
import android.os.Bundle;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.cyvotra.util.MyGridView;
import com.google.android.material.navigation.NavigationView;

import base.BaseActivity;

/**
 * Activity for the scrolling screen; it acts as the listener for item selections in its own
 * navigation view.
 */
public class ScrollingActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static long lastTickMillis;

    /**
     * Declared static, so each fragment holds no implicit reference to an outer activity instance.
     * This is also what allows the framework to recreate the fragment on its own.
     */
    public static class ContentFragment extends Fragment {

        /**
         * Every view field starts as null and may stay null, so code that touches these fields
         * must check for null first, as clearViews does.
         */
        Button optionButton4 = null;
        MyGridView answerGrid = null;
        TextView infoTextView = null;
        TextView counterView = null;
        TextView colorLegendView = null;
        Button moreButton = null;
        WebView contentWebView = null;
        /**
         * Holds -1 until another part of the code assigns it. clearViews does not reset it, so the
         * last selection survives a clearing.
         */
        int selectedIndex = -1;
        TextView explanationView = null;
        TextView explanationTitleView = null;
        TextView infoView3 = null;
        TextView infoView4 = null;
        Button actionButton = null;
        TextView answerTextView = null;
        Spanned spannedText = null;
        TextView detailView1 = null;
        TextView detailView2 = null;
        TextView detailView3 = null;
        TextView detailView4 = null;
        TextView correctView = null;
        TextView detailView6 = null;
        TextView detailView7 = null;
        TextView detailView8 = null;
        TextView bonusView = null;
        TextView correctTotalView = null;
        TextView dateView = null;
        TextView detailView12 = null;
        TextView answeredTotalView = null;
        TextView answeredCountView = null;
        TextView correctCountView = null;
        TextView authorView = null;
        TextView commentView = null;
        TextView daysView = null;
        TextView detailView19 = null;
        TextView detailView20 = null;
        TextView detailView = null;

        // Clears the texts and listeners of the held views; any failure stops the clearing silently.
        void clearViews() {
            // One try block covers every view, so the order below decides what gets cleared: views
            // listed before a failing call end up empty, later ones keep their text and listeners.
            // optionButton4 and contentWebView are never touched here.
            try {
                if (explanationView != null)
                {
                    explanationView.setText(null);
                    explanationView.setOnClickListener(null);
                    explanationView.setOnLongClickListener(null);
                }
                if (explanationTitleView != null)
                {
                    explanationTitleView.setText(null);
                    explanationTitleView.setOnClickListener(null);
                    explanationTitleView.setOnLongClickListener(null);
                }
                if (infoView3 != null)
                {
                    infoView3.setText(null);
                    infoView3.setOnClickListener(null);
                    infoView3.setOnLongClickListener(null);
                }
                if (infoView4 != null)
                {
                    infoView4.setText(null);
                    infoView4.setOnClickListener(null);
                    infoView4.setOnLongClickListener(null);
                }
                // For the two buttons only the listeners are removed; their label text is kept.
                if (actionButton != null)
                {
                    actionButton.setOnClickListener(null);
                    actionButton.setOnLongClickListener(null);
                }
                if (moreButton != null)
                {
                    moreButton.setOnClickListener(null);
                    moreButton.setOnLongClickListener(null);
                }
                if (infoTextView != null) {
                    infoTextView.setText(null);
                    infoTextView.setOnClickListener(null);
                    infoTextView.setOnLongClickListener(null);
                }
                if (counterView != null) {
                    counterView.setText(null);
                    counterView.setOnClickListener(null);
                    counterView.setOnLongClickListener(null);
                }
                if (colorLegendView != null) {
                    colorLegendView.setText(null);
                    colorLegendView.setOnClickListener(null);
                    colorLegendView.setOnLongClickListener(null);
                }
                // The grid loses only its click listener; any long-click listener and its contents
                // stay as they are.
                if (answerGrid != null) {
                    answerGrid.setOnClickListener(null);
                }
                if (answerTextView != null) {
                    answerTextView.setText(null);
                    answerTextView.setOnClickListener(null);
                    // The cached spanned text is dropped only when answerTextView exists. If that
                    // view is null, spannedText keeps its old value.
                    spannedText = null;
                    answerTextView.setOnLongClickListener(null);
                }
                if (detailView1 != null) {
                    detailView1.setText(null);
                    detailView1.setOnClickListener(null);
                    detailView1.setOnLongClickListener(null);
                }
                if (detailView2 != null) {
                    detailView2.setText(null);
                    detailView2.setOnClickListener(null);
                    detailView2.setOnLongClickListener(null);
                }
                if (detailView3 != null) {
                    detailView3.setText(null);
                    detailView3.setOnClickListener(null);
                    detailView3.setOnLongClickListener(null);
                }
                if (detailView4 != null) {
                    detailView4.setText(null);
                    detailView4.setOnClickListener(null);
                    detailView4.setOnLongClickListener(null);
                }
                if (correctView != null) {
                    correctView.setText(null);
                    correctView.setOnClickListener(null);
                    correctView.setOnLongClickListener(null);
                }
                if (detailView6 != null) {
                    detailView6.setText(null);
                    detailView6.setOnClickListener(null);
                    detailView6.setOnLongClickListener(null);
                }
                if (detailView7 != null) {
                    detailView7.setText(null);
                    detailView7.setOnClickListener(null);
                    detailView7.setOnLongClickListener(null);
                }
                if (detailView8 != null) {
                    detailView8.setText(null);
                    detailView8.setOnClickListener(null);
                    detailView8.setOnLongClickListener(null);
                }
                if (bonusView != null) {
                    bonusView.setText(null);
                    bonusView.setOnClickListener(null);
                    bonusView.setOnLongClickListener(null);
                }
                if (correctTotalView != null) {
                    correctTotalView.setText(null);
                    correctTotalView.setOnClickListener(null);
                    correctTotalView.setOnLongClickListener(null);
                }
                if (dateView != null) {
                    dateView.setText(null);
                    dateView.setOnClickListener(null);
                    dateView.setOnLongClickListener(null);
                }
                if (detailView12 != null) {
                    detailView12.setText(null);
                    detailView12.setOnClickListener(null);
                    detailView12.setOnLongClickListener(null);
                }
                if (answeredTotalView != null) {
                    answeredTotalView.setText(null);
                    answeredTotalView.setOnClickListener(null);
                    answeredTotalView.setOnLongClickListener(null);
                }
                if (answeredCountView != null) {
                    answeredCountView.setText(null);
                    answeredCountView.setOnClickListener(null);
                    answeredCountView.setOnLongClickListener(null);
                }
                if (correctCountView != null) {
                    correctCountView.setText(null);
                    correctCountView.setOnClickListener(null);
                    correctCountView.setOnLongClickListener(null);
                }
                if (authorView != null) {
                    authorView.setText(null);
                    authorView.setOnClickListener(null);
                    authorView.setOnLongClickListener(null);
                }
                if (commentView != null) {
                    commentView.setText(null);
                    commentView.setOnClickListener(null);
                    commentView.setOnLongClickListener(null);
                }
                if (daysView != null) {
                    daysView.setText(null);
                    daysView.setOnClickListener(null);
                    daysView.setOnLongClickListener(null);
                }
                if (detailView19 != null) {
                    detailView19.setText(null);
                    detailView19.setOnClickListener(null);
                    detailView19.setOnLongClickListener(null);
                }
                if (detailView20 != null) {
                    detailView20.setText(null);
                    detailView20.setOnClickListener(null);
                    detailView20.setOnLongClickListener(null);
                }
                if (detailView != null) {
                    detailView.setText(null);
                    detailView.setOnClickListener(null);
                    detailView.setOnLongClickListener(null);
                }
            } catch(Exception ex) {
            }
        }

        /**
         * Returns -1 if no index has been assigned yet.
         */
        public int getSelectedIndex() {
            return selectedIndex;
        }

        // Restores the web view's state from the saved bundle.
        @Override
        public void g0(Bundle savedInstanceState) {
            // The superclass runs first, so its own restoration is done before the web view state
            // is applied on top.
            super.g0(savedInstanceState);
            // Only the web view is checked for null; the bundle goes to restoreState as it was
            // received. If contentWebView has not been assigned yet, the saved web state is
            // skipped without error.
            if (contentWebView != null)
                contentWebView.restoreState(savedInstanceState);
        }
    }
}
