/*
 * Shows pages bundled under the app's asset www folder in a WebView, picking the page from the
 * launching intent's "url" extra or its data URI, with index.html as the fallback. Back presses
 * and the back key walk the WebView history before leaving the activity, and that history is saved
 * and restored with the activity state. When a load fails on a URL with a fragment, the client
 * reloads the bare URL, and the shared MyApp.state.loadStep counter, advanced in onPageFinished,
 * later applies the fragment through JavaScript and trims the extra history entries. Text size and
 * the optional fling gesture come from MyApp.state.
 */
package com.cyvotra.pddrucd;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.GestureDetectorCompat;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class MainBrowser extends AppCompatActivity
{
	public WebView webView = null;

	public MainBrowser()
	{
	}

	public AssetManager getAssets() {
		return getResources().getAssets();
	}

	@Override
	public void onBackPressed()
	{
		if (webView != null && webView.canGoBack())
		{
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_browser);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		webView = (WebView)findViewById(R.id.webView2);
		if (webView != null)
		{
			// The fling listener is attached only when helpScroll is above zero.
			if (MyApp.state.helpScroll > 0)
			{
				// Setup gesture listener
				WebFlingListener flingListener = new WebFlingListener();
				flingListener.attachWebView(MyApp.state.getContext(), webView);
				final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(MyApp.state.getContext(), flingListener);
				View.OnTouchListener touchListener = new View.OnTouchListener()
				{
			        @Override
			        public boolean onTouch(View view, MotionEvent event)
					{
						// Calling performClick on ACTION_UP keeps click handling running even
						// though the listener takes over touches.
						if (event.getAction() == MotionEvent.ACTION_UP)
						{
							view.performClick();
						}
			            // When the detector returns true the event counts as handled and is not
			            // passed to the WebView's own touch handling.
			            return gestureDetector.onTouchEvent(event);
			        }
			    };
			    webView.setOnTouchListener(touchListener);
			}
			
			// Setup general parameters
			WebSettings webSettings = webView.getSettings();
			if (webSettings != null)
			{
				webSettings.setLoadsImagesAutomatically(true);
				webSettings.setDomStorageEnabled(true);
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setSupportZoom(true);
				webSettings.setBuiltInZoomControls(true);
				webSettings.setDisplayZoomControls(false);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					// helpSize is used as a text zoom percentage, where 100 means normal size.
					webSettings.setTextZoom(MyApp.state.helpSize);
				} else {
					// Older APIs get a font size instead: with density 2.0 and helpSize 100 this
					// gives 2*2*100/100 = 4, which the clamp raises to 6; with density 3.0 and
					// helpSize 150 it gives 9.
					int size = (int)(this.getResources().getDisplayMetrics().density * 2.0f * MyApp.state.helpSize / 100.0f);
					if (size < 6)
					{
						size = 6;
					} else if (size > 200) {
						size = 200;
					}
					webSettings.setDefaultFontSize(size);
				}
			}
			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public void onPageFinished(WebView view, String url)
				{
					AppState state = MyApp.state;
					// loadStep moves forward one step per finished load after onReceivedError sets
					// it to 1: steps 1 and 2 only advance, step 3 applies the pending hash, step 4
					// edits the history, and 0 leaves finished loads alone.
					if (state.loadStep == 1)
					{
						state.loadStep = 2;
					} else if (state.loadStep == 2)
					{
						state.loadStep = 3;
					} else if (state.loadStep == 3)
					{
						if (view != null && !state.pendingHash.equalsIgnoreCase(""))
						{
							// Escape the hash so it stays inside the JavaScript string literal
							String safeHash = MyApp.state.pendingHash.replace("\\", "\\\\").replace("'", "\\'");
							view.evaluateJavascript("location.hash = '" + safeHash + "';", null);
						}
						MyApp.state.loadStep = 4;
					} else if (state.loadStep == 4)
					{
						if (view != null)
						{
							Bundle bundle = new Bundle(400000);
							view.saveState(bundle);

							// Step back over the two entries added by the reload
							int index = bundle.getInt("index", 0) - 2;
							bundle.putInt("index", index < 0 ? 0 : index);

							// Up to two entries are removed from the end of the saved list, but
							// the loop stops at index 0 so the first entry stays; a list of 5
							// keeps 3 entries and a list of 2 keeps 1.
							ArrayList<?> lst = (ArrayList<?>)bundle.getSerializable("history");
							if (lst != null) {
								int trim = 2;
								int i = lst.size() - 1;
								while (trim > 0 && i != 0)
								{
									lst.remove(i);
									--i;
									--trim;
								}
								bundle.putSerializable("history", lst);
							}
			
							// restoreState rebuilds the back/forward list from the edited bundle,
							// so Back no longer lands on the reloaded entries.
							view.restoreState(bundle);
							view.requestLayout();
						}
						MyApp.state.loadStep = 0;
					}
				}
	
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
					// "page.html#top" splits into "page.html" and "top"; with several '#' only the
					// second piece becomes the pending hash, so "a#b#c" keeps "b".
					String[] urlSplit = failingUrl.split("#");
					if (urlSplit.length > 1)
					{
						MyApp.state.loadStep = 1;
						MyApp.state.pendingHash = urlSplit[1];
						view.loadUrl(urlSplit[0]);
						view.requestLayout();
					} else {
						super.onReceivedError(view, errorCode, description, failingUrl);
					}
				}
			});
			webView.setVerticalScrollBarEnabled(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
			else
				webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			
			// Navigate according parameters
			String src = "";
			Bundle extras = this.getIntent().getExtras();

			// An intent that has a data URI but no extras at all skips this branch and opens
			// index.html.
			if (extras != null && (extras.getString("url") != null || getIntent().getData() != null))
			{
				src = extras.getString("url");
				String hash = "";
				// The "url" extra takes priority and never carries a hash; the hash comes only
				// from the data URI, so "?url=page.html&hash=top" gives "page.html#top".
				if (src == null)
				{
			        Intent intent = this.getIntent();
				    Uri data = intent.getData();
				    src = data.getQueryParameter("url");
					hash = data.getQueryParameter("hash");
				    hash = hash == null ? "" : "#" + hash;
				} else {
					hash = "";
				}
				String target = "file:///android_asset/www/" + src + hash;
				// Any target that leaves the www folder is replaced by index.html.
				if (isInsideAssetFolder(target))
				{
					webView.loadUrl(target);
				} else {
					webView.loadUrl("file:///android_asset/www/index.html");
				}
			}
			else
			{
				webView.loadUrl("file:///android_asset/www/index.html");
			}
		}
	}

	private static boolean isInsideAssetFolder(String url)
	{
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		if (path == null)
		{
			return false;
		}
		path = path.replace('\\', '/');
		for (String segment : path.split("/"))
		{
			if (segment.trim().equals(".."))
			{
				return false;
			}
		}
		return path.startsWith("/android_asset/www/");
	}

	@Override
	public void onDestroy()
	{
		// Clearing the field makes the later back, key and save handlers skip the WebView.
		if (webView != null)
		{
			webView.setOnTouchListener(null);
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key so the activity stays open while history remains.
		if ((webView != null) && (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if (webView != null)
		{
			// onCreate has already set webView by this point, so the saved history replaces the
			// page that onCreate began loading.
			webView.restoreState(savedInstanceState);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (webView != null)
		{
			// Stores the WebView's back/forward list in the same bundle that
			// onRestoreInstanceState reads.
			webView.saveState(outState);
		}
	}
}
