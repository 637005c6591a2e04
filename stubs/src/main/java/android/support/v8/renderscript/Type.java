/* Stand-in for the support library's RenderScript allocation type (support renderscript v8 isn't served): hands on
   to the platform's android.renderscript.Type. */
package android.support.v8.renderscript;

public class Type {
    final android.renderscript.Type platform;

    Type(android.renderscript.Type platform) {
        this.platform = platform;
    }
}
