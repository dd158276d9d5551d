package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for androidx.appcompat's AppCompatActivity, which Maven Central serves only as an AAR
 * whose dependencies do not resolve here: a plain Activity.
 */
public class AppCompatActivity extends Activity {
}
