package androidmads.library.qrgenearator;

/**
 * Stand-in for the QRGenerator library's encoder (not served by a registry). The app only
 * declares a field of this type; its QR pictures come from QrGenerator.
 */
public class QRGEncoder {
}
