package dalneNo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.lanlaren.R;

/**
 * Shows text as a short toast in the given layout, whose R.id.toast_text holds the text.
 */
public class CustomToast {
	public static void Message(Context context, String text, int layoutid) {
		View v = View.inflate(context, layoutid, null);
		TextView textview = (TextView) v.findViewById(R.id.toast_text);
		textview.setText(text);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(v);
		toast.show();
	}
}
