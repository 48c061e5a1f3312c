/*
 * WebView subclass that only forwards the XML-inflation constructor and adds no behaviour.
 */
package my.com.ralrevan.survey.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
