/*
 * Shows a short toast with the given text in the given context.
 */
package dalneNo;

import android.content.Context;
import android.widget.Toast;

public class MessageToast {
	public static void messagetoast(Context c, String msg) {
		Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();

	}
}
