/*
 * Stand-in for the QRGenearator library (androidmads), which is not served: the content types
 * that QRCodeUtil names.
 */
package androidmads.library.qrgenearator;

public class QRGContents {
    public static final class Type {
        public static final String TEXT = "TEXT_TYPE";
    }
}
