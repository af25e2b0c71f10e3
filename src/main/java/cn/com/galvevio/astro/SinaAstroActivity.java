/*
 * Shows the loading layout as a splash screen, then after a 2000 ms delay starts HomeActivity and
 * finishes itself.
 */
package cn.com.galvevio.astro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.com.galvevio.astro.ui.HomeActivity;

public class SinaAstroActivity extends Activity {
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.loadding);
        // Show the splash screen briefly, then open the home screen
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SinaAstroActivity.this, HomeActivity.class);
                SinaAstroActivity.this.startActivity(intent);
                // Finishing removes the splash from the back stack, so pressing back on the home
                // screen does not return to it.
                SinaAstroActivity.this.finish();
            }
        }, 2000);
    }
}
