package unnamed;

import android.view.View;

public class ViewRefFactory {
    public static ViewRef of(View view) {
        return new ViewRef(view);
    }
}
