// Stand-in for the QR code encoder the code imports as thirdparty.imaging.encoder (QRGen's API): the
// image formats a code can be rendered to.
package thirdparty.imaging.encoder.core.image;

public enum ImageFormat {
    PNG
}
