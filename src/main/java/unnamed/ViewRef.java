package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;

public class ViewRef {
    public WeakReference<View> view;

    public ViewRef(View view) {
        this.view = new WeakReference<>(view);
    }
}
