package cz.dorvezo.app;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the app's screens.
 */
public class Activity extends AppCompatActivity {
}
