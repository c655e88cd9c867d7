/*
 * Shows a horizontal RecyclerView whose items mirror the pages of a ViewPager's adapter.
 * setupWithViewPager attaches three listeners. Data changes in the pager adapter and adapter swaps
 * lead to updateTabs, and page selection leads to markSelected and a scroll. tabCount and selected
 * are the state the inner TabAdapter reads when binding. Every adapter notification goes through
 * runSafely, so it waits for the next frame if it arrives during a layout pass. A positive tab
 * limit splits the strip width evenly among that many tabs.
 */
package com.cyvotra.pddrucd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/** The app's horizontal tab strip over a ViewPager: titles, icons and the selected tab's indicator. */
public class RecyclerTabLayout extends RecyclerView {

	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private final TabAdapter tabAdapter = new TabAdapter();
	/**
	 * The item count the RecyclerView sees; it changes only inside runSafely, together with
	 * notifyDataSetChanged.
	 */
	private int tabCount = 0;
	/**
	 * Index of the highlighted tab; it can lie outside 0..tabCount-1, and binding only compares
	 * positions to it.
	 */
	private int selected = 0;
	/**
	 * 0 lets tabs wrap their content; a positive value is the number of tabs that share the
	 * visible width.
	 */
	private int tabLimit = 0;
	private boolean updating = false;

	private final DataSetObserver pagerObserver = new DataSetObserver() {
		@Override
		public void onChanged() { updateTabs(); }

		@Override
		public void onInvalidated() { updateTabs(); }
	};

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Rebinding comes before the scroll so the indicator has moved by the time the tab
			// comes into view.
			markSelected(position);
			scrollToTab(position, true);
		}
	};

	private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
		@Override
		public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
			// Moves the data set observer to the new adapter so changes in the old one stop
			// updating the tabs.
			observe(newAdapter);
			updateTabs();
		}
	};

	public RecyclerTabLayout(Context context) {
		super(context);
		init(context);
	}

	public RecyclerTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		setItemAnimator(null);
	}

	public void setupWithViewPager(ViewPager viewPager) {
		// Drops the listeners from a previous pager so calling this again does not deliver each
		// event twice.
		if (this.viewPager != null) {
			this.viewPager.removeOnPageChangeListener(pageListener);
			this.viewPager.removeOnAdapterChangeListener(adapterListener);
		}
		this.viewPager = viewPager;
		observe(viewPager == null ? null : viewPager.getAdapter());
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(pageListener);
			viewPager.addOnAdapterChangeListener(adapterListener);
		}
		setAdapter(tabAdapter);
		updateTabs();
	}

	public void selectTab(int position, boolean smoothScroll) {
		// When the page actually changes, pageListener repeats the next two steps; calling them
		// here also covers a null pager or an unchanged page.
		if (viewPager != null) viewPager.setCurrentItem(position, smoothScroll);
		markSelected(position);
		scrollToTab(position, smoothScroll);
	}

	public void refreshItem(final int position) {
		// Out-of-range positions are ignored; with 5 tabs, refreshItem(5) does nothing.
		if (position < 0 || position >= tabCount) return;
		runSafely(new Runnable() {
			public void run() { tabAdapter.notifyItemChanged(position); }
		});
	}

	public void updateTabs() {
		// The pager adapter may notify its observers from inside getCount()
		if (updating) return;
		updating = true;
		try {
			setBackgroundColor(MyApp.state.tabBackColor);
			// The count is read now and captured, so a posted runnable still applies the value
			// read here.
			final int count = pagerAdapter == null ? 0 : pagerAdapter.getCount();
			if (viewPager != null) selected = viewPager.getCurrentItem();
			runSafely(new Runnable() {
				public void run() {
					tabCount = count;
					tabAdapter.notifyDataSetChanged();
				}
			});
		} finally {
			updating = false;
		}
	}

	public void setTabOnScreenLimit(int limit) {
		// A negative limit becomes 0, which means wrap-content tabs.
		tabLimit = Math.max(0, limit);
		runSafely(new Runnable() {
			public void run() { tabAdapter.notifyDataSetChanged(); }
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Tab widths are worked out from the strip width at bind time, so a width change rebinds
		// every tab; a change in height alone does not.
		if (tabLimit > 0 && w != oldw) setTabOnScreenLimit(tabLimit);
	}

	private void observe(PagerAdapter adapter) {
		// Returning early for the same adapter avoids registering the observer twice.
		if (pagerAdapter == adapter) return;
		if (pagerAdapter != null) pagerAdapter.unregisterDataSetObserver(pagerObserver);
		pagerAdapter = adapter;
		if (adapter != null) adapter.registerDataSetObserver(pagerObserver);
	}

	private void markSelected(final int position) {
		// The old index is captured before it is overwritten, so both the old tab (losing the
		// indicator) and the new one are rebound.
		final int old = selected;
		selected = position;
		runSafely(new Runnable() {
			public void run() {
				if (old >= 0 && old < tabCount) tabAdapter.notifyItemChanged(old);
				if (position >= 0 && position < tabCount) tabAdapter.notifyItemChanged(position);
			}
		});
	}

	private void scrollToTab(int position, boolean smooth) {
		if (position < 0 || position >= tabCount) return;
		if (smooth) smoothScrollToPosition(position);
		else scrollToPosition(position);
	}

	// RecyclerView refuses adapter notifications while it lays out, so those wait for the next frame
	private void runSafely(Runnable action) {
		// post runs the action from the message queue after the current layout pass.
		if (isComputingLayout()) post(action);
		else action.run();
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class TabAdapter extends RecyclerView.Adapter<TabAdapter.Holder> {

		class Holder extends RecyclerView.ViewHolder {
			final TextView text;

			Holder(TextView text) {
				super(text);
				this.text = text;
			}
		}

		@Override
		public int getItemCount() {
			return tabCount;
		}

		@NonNull
		@Override
		public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			TextView text = new TextView(parent.getContext());
			text.setSingleLine(true);
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setGravity(Gravity.CENTER);
			text.setPadding(dp(12), 0, dp(12), 0);
			text.setCompoundDrawablePadding(dp(6));
			text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
			final Holder holder = new Holder(text);
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is NO_POSITION while an update is pending, and the tap is
					// dropped then; the highlight follows through pageListener.
					int position = holder.getAdapterPosition();
					if (position != RecyclerView.NO_POSITION && viewPager != null) viewPager.setCurrentItem(position);
				}
			});
			return holder;
		}

		@Override
		public void onBindViewHolder(@NonNull Holder holder, int position) {
			TextView text = holder.text;
			AppState state = MyApp.state;
			CharSequence title = pagerAdapter == null ? null : pagerAdapter.getPageTitle(position);
			text.setText(title == null ? "" : title);
			Drawable icon = null;
			if (pagerAdapter instanceof ScrollingActivity.PageAdapter) {
				// setCompoundDrawables draws with the bounds given, so the icon needs its 24dp
				// bounds set here.
				icon = ContextCompat.getDrawable(getContext(), ((ScrollingActivity.PageAdapter) pagerAdapter).getTabIcon(position));
				icon.setBounds(0, 0, dp(24), dp(24));
			}
			// A null icon clears any icon left over on a recycled holder.
			text.setCompoundDrawables(icon, null, null, null);
			text.setTextColor(state.tabColor);
			text.setBackground(tabBackground(state, position == selected));

			ViewGroup.LayoutParams lp = text.getLayoutParams();
			int width = getLayoutManager() == null ? 0 : getLayoutManager().getWidth();
			// With a width of 1080px and tabLimit 4, each tab is 270px wide. Before the first
			// layout the width is 0 and tabs wrap their content until onSizeChanged rebinds them.
			lp.width = tabLimit > 0 && width > 0 ? width / tabLimit : ViewGroup.LayoutParams.WRAP_CONTENT;
			text.setLayoutParams(lp);
		}

		// The selected tab gets a 3dp indicator line along its bottom
		private Drawable tabBackground(AppState state, boolean isSelected) {
			ColorDrawable back = new ColorDrawable(state.tabTabBackColor);
			if (!isSelected) return back;
			LayerDrawable layers = new LayerDrawable(new Drawable[] { back, new ColorDrawable(state.tabIndicatorColor) });
			// The top inset is the 48dp tab height minus 3dp; at density 2 that is 96 - 6 = 90px,
			// which leaves a 6px line.
			layers.setLayerInset(1, 0, dp(48) - dp(3), 0, 0);
			return layers;
		}
	}
}
