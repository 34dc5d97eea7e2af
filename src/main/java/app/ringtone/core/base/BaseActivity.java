/*
 * Base for screens that handle their own button clicks in one onClick. bindClick registers a view
 * with that handler, and goBack hands off to the activity's Back handling. shareApp sends a
 * plain-text link, STORE_PAGE followed by the package name, through a system chooser.
 */
package app.ringtone.core.base;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The list and details screens: each is the click listener of its own buttons.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    // The app's page in the store; the package name completes it.
    public static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    /**
     * Makes this activity the click listener of the view with that id.
     */
    public void bindClick(int id) {
        // findViewById returns null for an id missing from the current layout, so call this after
        // setContentView, with an id that layout holds.
        findViewById(id).setOnClickListener(this);
    }

    /**
     * Does what the Back key does.
     */
    public void goBack() {
        onBackPressed();
    }

    /**
     * Shares the app's store link through the system's chooser.
     */
    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_PAGE + getPackageName());
        startActivity(Intent.createChooser(intent, null));
    }
}
