package helpers;

import android.content.Context;
import android.widget.ImageSwitcher;
import android.widget.Toast;

import com.cyvotra.pddrucd.R;

/** Short toasts and the title picture of the main screen's backdrop. */
public class ToastHelper {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showBackdrop(ImageSwitcher switcher) {
		switcher.setImageResource(R.drawable.ic_title001);
	}
}
