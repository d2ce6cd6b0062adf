// Shared by the ad-network stand-ins in stubs/ (Meta Audience Network, Mintegral, InMobi, Ixnedor, Unity Ads),
// ad services no registry serves: what their ads show in place of a creative. A banner is a plain "Ad" panel;
// once filled it makes its impression when first attached to a window, and a tap on it is a click. A
// fullscreen ad is a dialog over the activity with a close button; an SDK that shows from an application
// context shows over the activity in front, which it follows from its init on.
package sdk.ads.standin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

public abstract class AdPanel extends TextView {
    private static Application followed;
    private static Activity inFront;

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

    // Follows the activity in front of the application, as an SDK does from its init on.
    public static void followActivities(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (application == followed) {
            return;
        }
        followed = application;
        inFront = null;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                inFront = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (inFront == activity) {
                    inFront = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    // The activity a fullscreen ad made with this context shows over, or null when there is none.
    public static Activity activityFor(Context context) {
        return context instanceof Activity ? (Activity) context : followed == context.getApplicationContext() ? inFront : null;
    }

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
