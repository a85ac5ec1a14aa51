/*
 * A Resources subclass whose isSupported check always reports false.
 */
package unnamed;

import android.content.res.Resources;

public class StubResources extends Resources {
    public static boolean isSupported()
    {

        return false;
    }
    protected StubResources()
    {
        super(null);
    }
}
