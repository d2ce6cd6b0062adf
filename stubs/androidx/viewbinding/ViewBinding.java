// Stand-in for androidx.databinding:viewbinding (not served): the interface that generated bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
