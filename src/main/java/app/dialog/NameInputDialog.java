/*
 * Shows dialog_name_input and passes the entered text to the listener when OK is tapped; cancel
 * only closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.free.musicfm.music.player.R;

/**
 * Asks for a name. OK hands the text, as typed, to the listener; the caller checks it.
 */
public class NameInputDialog extends Dialog implements View.OnClickListener {

    private final EditText inputView;
    private TextInputListener listener;

    public NameInputDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_name_input);
        inputView = findViewById(R.id.dialog_input);
        findViewById(R.id.dialog_ok).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    public void setListener(TextInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog, and only OK reaches the listener; closing with back or an
        // outside touch calls nothing.
        dismiss();
        if (v.getId() == R.id.dialog_ok) {
            // The text is read after dismiss, which hides the window but keeps the EditText and
            // its text.
            listener.onTextInput(inputView.getText().toString());
        }
    }

    public interface TextInputListener {
        void onTextInput(String text);
    }
}
