/*
 * Decides whether a server answer needs the user's attention. It parses the answer with XmlReader:
 * a document with no error element passes silently, and anything else becomes the body of an
 * OK-only popup on the calling activity. The boolean return lets the caller stop processing once a
 * popup is shown.
 */
package app.network;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog.PopupDialogFragment;
import com.app.lib.core.helper.util.XmlReader;
import my.com.ralrevan.survey.R;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ResponseDialogs {

    /**
     * Shows the message in a popup and returns true when the text is empty, is not XML or carries
     * an error element (whose text is then the message); returns false otherwise.
     */
    public static boolean handleResponse(Context context, String response) {
        // A null response becomes the text "null". That text is not XML, so it is shown as the
        // message.
        String message = "" + response;
        Document xmlDoc = new XmlReader().parse(message);

        // A null document means the text could not be parsed, and then the raw text itself is the
        // message.
        if (xmlDoc != null) {
            NodeList errors = xmlDoc.getElementsByTagName("error");
            if (errors.getLength() == 0) {
                return false;
            }
            // Only the first error element is shown, even when the answer holds several.
            message = errors.item(0).getTextContent();
        }

        PopupDialogFragment popup = new PopupDialogFragment();
        popup.setBody(message);
        popup.setPositiveButton(context.getString(R.string.SYSTEM_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The context must be a FragmentActivity or this cast throws. The popup is added under an
        // empty tag.
        popup.show(((FragmentActivity) context).getSupportFragmentManager(), "");
        return true;
    }
}
