/*
 * Shows the splash layout for 3000 ms, then starts the start-screen activity and finishes itself,
 * so back never returns to the splash.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class SplashVctAct extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vct_activity_splash);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(SplashVctAct.this, OpningVctAct.class);
                SplashVctAct.this.startActivity(mainIntent);
                SplashVctAct.this.finish();
            }
        }, 3000);
    }
}
