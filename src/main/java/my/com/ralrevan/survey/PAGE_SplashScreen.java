/*
 * Shows a splash layout, waits about one second on a background thread, sets the status text to
 * ready, then after another second opens the login page. A touch wakes the waiting thread early by
 * notifying the same thread object it waits on, so a tap shortens only the first delay.
 */
package my.com.ralrevan.survey;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

public class PAGE_SplashScreen extends AppCompatActivity {

    public TextView statusText;
    public Thread splashThread;

    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // notifyAll must hold the object's monitor, otherwise it throws
            // IllegalMonitorStateException; splashThread is set in onCreate before touches are
            // dispatched.
            synchronized (splashThread) {
                splashThread.notifyAll();
            }
        }
        return super.dispatchTouchEvent(event);
    }


    /* Page Event */
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_splash_screen);

        statusText = (TextView) findViewById(R.id.textView1);


        // Wait briefly (or until touched), then open the login page
        splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    // this is the thread object itself, the monitor that dispatchTouchEvent
                    // notifies.
                    synchronized (this) {
                        wait(1000);
                    }
                } catch(InterruptedException ex) {
                }

                // Views may be changed only on the UI thread, so the text update is posted there.
                PAGE_SplashScreen.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(R.string.SYSTEM_READY);
                    }
                });

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the login page from opening if the user has already left with
                        // Back.
                        if (isFinishing()) return;
                        Intent intent = new Intent();
                        intent.setClass(PAGE_SplashScreen.this, PAGE_Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
            }
        };
        splashThread.start();
    }



}
