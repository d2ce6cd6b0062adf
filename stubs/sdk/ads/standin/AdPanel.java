// Shared by the ad-network stand-ins in stubs/ (Meta Audience Network, Mintegral, InMobi, Ixnedor, Unity Ads),
// ad services no registry serves: what their ads show in place of a creative. A banner is a plain "Ad" panel;
// once filled it makes its impression when first attached to a window, and a tap on it is a click. A
// fullscreen ad is a dialog over the activity with a close button.
package sdk.ads.standin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

public abstract class AdPanel extends TextView {
    private boolean filled;
    private boolean impressed;

    protected AdPanel(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> {
            if (filled) {
                onClicked();
            }
        });
    }

    // Sizes in dp; a size of 0 or less leaves that side to the layout.
    protected final void setSizeDp(int width, int height) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (Math.max(width, 0) * density));
        setMinimumHeight((int) (Math.max(height, 0) * density));
    }

    // Shows the ad; its impression follows as soon as the panel is on screen.
    protected final void fill() {
        setText("Ad");
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        filled = true;
        if (isAttachedToWindow()) {
            impress();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (filled) {
            impress();
        }
    }

    private void impress() {
        if (!impressed) {
            impressed = true;
            onImpression();
        }
    }

    protected abstract void onImpression();

    protected abstract void onClicked();

    // Shows a fullscreen ad over the activity; onClosed runs when the user closes it.
    public static void showFullscreen(Context activity, Runnable onClosed) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Button close = new Button(activity);
        close.setText("Close ad");
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(close);
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
    }
}
