/*
 * An EditText that reports cut, copy and paste from its text context menu to an optional listener.
 * The normal handling in the superclass runs first. The matching callback fires afterwards, and it
 * does nothing when no listener is set.
 */
package my.com.ralrevan.survey.lib.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CutCopyPasteEditText extends AppCompatEditText {
	public CutCopyPasteEditText(Context context) {
        super(context);
    }

    public CutCopyPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CutCopyPasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface CutCopyPasteListener {
        void onCut();
        void onCopy();
        void onPaste();
    }

    public CutCopyPasteListener listener;

    public void setOnCutCopyPasteListener(CutCopyPasteListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {

        // The superclass runs first, so the listener is told after the action has been applied;
        // its result is returned whatever the listener does.
        boolean consumed = super.onTextContextMenuItem(id);

        // Other menu ids, such as select all, trigger no callback.
        switch (id){
            case android.R.id.cut:
                onCut();
                break;
            case android.R.id.copy:
                onCopy();
                break;
            case android.R.id.paste:
                onPaste();
                break;
        }
        return consumed;
    }

    /**
     * This and the other two callbacks are public, so they can also be called directly; without a
     * listener they do nothing.
     */
    public void onCut() {
        if (listener != null){
            listener.onCut();
        }
    }

    public void onCopy() {
        if (listener != null){
            listener.onCopy();
        }
    }

    public void onPaste() {
        if (listener != null){
            listener.onPaste();
        }
    }
}
