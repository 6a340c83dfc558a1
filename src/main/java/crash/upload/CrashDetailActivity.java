/*
 * Shows a screen whose title is built from the "label" extra and whose body is scrollable
 * HTML-formatted text from resources.
 */
package crash.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import org.hera.crash.R;

public class CrashDetailActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_fragment_privacy);
        String label = "Crash Report Detail";

        final Intent intent = getIntent();
        if (intent != null) {
            // When an intent exists its "label" extra replaces the default text, yielding null if
            // the extra is absent.
            label = intent.getStringExtra("label");
        }

        final TextView titleView = (TextView) findViewById(R.id.cr_text_view_title);
        titleView.setText(getString(R.string.cr_first_title, label));

        final TextView contentView = (TextView) findViewById(R.id.cr_text_view_content);
        contentView.setText(Html.fromHtml(getString(R.string.cr_first_content)));
        // The movement method lets the text view scroll long content by itself.
        contentView.setMovementMethod(new ScrollingMovementMethod());
    }
}
