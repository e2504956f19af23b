// Stand-in for QRGen's QR code encoder (net.glxn.qrgen, not served by the registry): the
// image formats a code can be rendered to.
package net.glxn.qrgen.core.image;

public enum ImageType {
    PNG
}
