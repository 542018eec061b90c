/*
 * Writes the text of an uncaught exception, its stack trace and the stack trace of its direct
 * cause into a new private app file, then hands the exception to whichever default handler existed
 * when this one was built.
 */
package dalneNo;

import android.app.Activity;
import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultUEH;
	private Activity app = null;

	public CustomExceptionHandler(Activity app) {
		// Read at construction, so installing this object as the default handler afterwards still
		// leaves it a handler to delegate to.
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		this.app = app;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		StackTraceElement[] arr = e.getStackTrace();
		String report = e.toString() + "\n\n";
		report += "--------- Stack trace ---------\n\n";
		for (int i = 0; i < arr.length; i++) {
			report += "    " + arr[i].toString() + "\n";
		}
		report += "-------------------------------\n\n";

		report += "--------- Cause ---------\n\n";
		Throwable cause = e.getCause();
		if (cause != null) {
			report += cause.toString() + "\n\n";
			arr = cause.getStackTrace();
			for (int i = 0; i < arr.length; i++) {
				report += "    " + arr[i].toString() + "\n";
			}
		}
		report += "-------------------------------\n\n";

		try {
			// The file name is a fixed prefix plus the current date text with colons turned into
			// spaces, so each crash gets a separate file.
			FileOutputStream trace = app.openFileOutput("stack.trace" + new Date().toString().replaceAll(":", " "),
					Context.MODE_PRIVATE);
			trace.write(report.getBytes());
			trace.close();
		} catch (IOException ioe) {
		}

		// Runs after the write attempt, whether or not it failed.
		defaultUEH.uncaughtException(t, e);
	}
}
