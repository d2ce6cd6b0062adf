/*
 * WebView base class that removes itself from its parent layout and clears its child views before
 * the platform destroy runs.
 */
package io.cloudx.sdk.internal.renderer;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

public abstract class RendererWebView extends WebView {
    public RendererWebView(Context context) {
        // Using the application Context means the WebView keeps no reference to an Activity.
        super(context.getApplicationContext());
    }

    @Override // android.webkit.WebView
    public void destroy() {
        ViewParent parent = getParent();
        ViewGroup obj = null;
        if (parent instanceof ViewGroup) {
            obj = (ViewGroup) parent;
        }
        ViewGroup viewGroup =  obj;
        if (viewGroup != null) {
            // Detaching before super.destroy() keeps the layout from holding a destroyed WebView.
            viewGroup.removeView(this);
        }
        removeAllViews();
        super.destroy();
    }
}
