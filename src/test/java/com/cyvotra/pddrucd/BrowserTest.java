/*
 * Checks with Robolectric that the reference opens in the main screen's WebView from the learning
 * tab, and that MainBrowser loads the page named by its "url" extra or else the index, all under
 * the asset folder. It also checks that a link whose load failed is reloaded without its fragment,
 * with the fragment applied through JavaScript once loading finishes. Finally it checks that the
 * picture viewer shows a picture and closes on its button or a long press, and finishes at once
 * for a question without a picture.
 */
package com.cyvotra.pddrucd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.cyvotra.util.ImageViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reference and the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	/**
	 * Expected URLs are built from this prefix, so every assertion compares full asset URLs.
	 */
	private static final String WWW = "file:///android_asset/www/";

	@Before
	public void resetStatics() {
		// The app keeps its state in statics such as MyApp.state, so each test starts from a reset
		// copy rather than whatever an earlier test left.
		Ui.resetShared();
	}

	@Test
	public void referenceButtonShowsTheIndexInTheMainScreen() {
		// Mode 3 is the same mode the drawer's reference item gives, so the reference shows inside
		// the main screen rather than in MainBrowser.
		Ui ui = Ui.open().tab(1).tap("Справочник");
		WebView web = ui.activity.findViewById(R.id.webView00);
		assertEquals(3, MyApp.state.mode);
		assertTrue(web.isShown());
		assertTrue(ui.has("Справочник"));
		assertEquals(WWW + "index.html", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Builds and sets up MainBrowser for the intent and returns the last URL its WebView was asked
	 * to load, as the Robolectric shadow recorded it.
	 */
	private static String browse(Intent intent) {
		MainBrowser browser = Robolectric.buildActivity(MainBrowser.class, intent).setup().get();
		return shadowOf(browser.webView).getLastLoadedUrl();
	}

	@Test
	public void browserLoadsTheGivenPageOrTheIndex() {
		Intent page = new Intent(RuntimeEnvironment.getApplication(), MainBrowser.class).putExtra("url", "pdd.html");
		assertEquals(WWW + "pdd.html", browse(page));
		assertEquals(WWW + "index.html", browse(new Intent(RuntimeEnvironment.getApplication(), MainBrowser.class)));
	}

	@Test
	public void fragmentOfAFailedLinkIsAppliedAfterTheRetry() {
		Intent page = new Intent(RuntimeEnvironment.getApplication(), MainBrowser.class).putExtra("url", "znaki.html");
		WebView web = Robolectric.buildActivity(MainBrowser.class, page).setup().get().webView;
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The failed URL carries a fragment; the browser is expected to reload the bare page and
		// keep the fragment for later.
		client.onReceivedError(web, -1, "", WWW + "znaki.html#%D0%B72");
		assertEquals(WWW + "znaki.html", shadowOf(web).getLastLoadedUrl());
		// After the page has finished three times, the stored fragment must have been set as
		// location.hash.
		for (int step = 0; step < 3; step++) {
			client.onPageFinished(web, WWW + "znaki.html");
		}
		assertEquals("location.hash = '%D0%B72';", shadowOf(web).getLastEvaluatedJavascript());
	}

	/**
	 * The "bilet" and "vopros" extras select the picture; visible() attaches the views so
	 * performClick and performLongClick reach them.
	 */
	private static ImageViewActivity viewer(int ticket, int question) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
				.putExtra("bilet", ticket).putExtra("vopros", question);
		return Robolectric.buildActivity(ImageViewActivity.class, intent).setup().visible().get();
	}

	@Test
	public void viewerShowsThePictureAndCloses() {
		ImageViewActivity viewer = viewer(0, 0);
		ImageView picture = viewer.findViewById(R.id.img);
		assertTrue(picture.getDrawable() != null);
		assertFalse(viewer.isFinishing());
		viewer.findViewById(R.id.button800).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void longPressOnThePictureClosesTheViewer() {
		ImageViewActivity viewer = viewer(0, 0);
		View picture = viewer.findViewById(R.id.img);
		picture.performLongClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void questionWithoutPictureClosesTheViewerAtOnce() {
		// Ticket 0, question 1 has no picture, so the viewer finishes during setup with nothing to
		// show.
		assertTrue(viewer(0, 1).isFinishing());
	}
}
