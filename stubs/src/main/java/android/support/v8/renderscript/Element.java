/* Stand-in for the support library's RenderScript element (support renderscript v8 isn't served): hands on to the
   platform's android.renderscript.Element. */
package android.support.v8.renderscript;

public class Element {
    final android.renderscript.Element platform;

    private Element(android.renderscript.Element platform) {
        this.platform = platform;
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(android.renderscript.Element.U8_4(rs.platform));
    }
}
