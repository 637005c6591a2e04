/* Stand-in for the support library's RenderScript context (support renderscript v8 isn't served): it hands on to
   the platform's android.renderscript (its intrinsics need API 17 or later). A platform that can't load
   RenderScript's native driver answers with RSRuntimeException, as the support library does. */
package android.support.v8.renderscript;

import android.content.Context;
import android.renderscript.RSRuntimeException;

public class RenderScript {
    final android.renderscript.RenderScript platform;

    private RenderScript(android.renderscript.RenderScript platform) {
        this.platform = platform;
    }

    public static RenderScript create(Context context) {
        try {
            return new RenderScript(android.renderscript.RenderScript.create(context));
        } catch (LinkageError e) {
            throw new RSRuntimeException("RenderScript driver not loaded: " + e);
        }
    }

    public void destroy() {
        platform.destroy();
    }
}
