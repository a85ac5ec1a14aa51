package unnamed;

import android.content.Context;

public class ColorCompat {
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
