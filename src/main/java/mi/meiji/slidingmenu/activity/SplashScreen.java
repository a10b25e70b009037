package mi.meiji.slidingmenu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import mi.meiji.slidingmenu.R;

public class SplashScreen extends Activity {

	public static final String TAG= "MeijiApplication";

	ProgressBar progressBar;
	int progressStatus = 0;
	Handler handler = new Handler();
	Thread thread;
	 SharedPreferences pref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		// Start long running operation in a background thread
		thread = new Thread(new Runnable() {
			public void run() {
				while (progressStatus < 100) {
					progressStatus += 10;
					// Update the progress bar on the UI thread
					handler.post(new Runnable() {
						public void run() {
							progressBar.setProgress(progressStatus);
						}
					});
					try {
						// Sleep for 200 milliseconds.
						Thread.sleep(200);

					} catch (InterruptedException e) {
						// onDestroy interrupts the wait: this splash is gone, so it opens nothing.
						return;
					}
				}
				// Steps of 10 from 0 land exactly on 100, so this holds whenever the loop ends.
				if(progressStatus == 100){
					startActivity(new Intent(SplashScreen.this, SlidingActivity.class));
					finish();
				}
			}
		});
		thread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		thread.interrupt();
	}

}
