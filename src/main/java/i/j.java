package i;

import androidx.appcompat.app.AppCompatActivity;

/** The AppCompat activity that SplashActivity and PlayerActivity extend. */
public class j extends AppCompatActivity {
}
