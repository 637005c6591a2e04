/* Stand-in for the support library's RenderScript Gaussian blur (support renderscript v8 isn't served): hands on to
   the platform's android.renderscript.ScriptIntrinsicBlur. */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private final android.renderscript.ScriptIntrinsicBlur platform;

    private ScriptIntrinsicBlur(android.renderscript.ScriptIntrinsicBlur platform) {
        this.platform = platform;
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur(android.renderscript.ScriptIntrinsicBlur.create(rs.platform, element.platform));
    }

    public void setInput(Allocation input) {
        platform.setInput(input.platform);
    }

    public void setRadius(float radius) {
        platform.setRadius(radius);
    }

    public void forEach(Allocation output) {
        platform.forEach(output.platform);
    }
}
