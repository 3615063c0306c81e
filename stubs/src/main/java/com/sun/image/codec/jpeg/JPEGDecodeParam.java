/*
 * Stand-in for the interface com.sun.image.codec.jpeg.JPEGDecodeParam of old JDKs, which JDK 9
 * and later no longer have. metadata-extractor 2.4.0-beta-1 names it in an overload of
 * JpegMetadataReader.readMetadata, so javac needs the type to resolve exif/ExifInfo's call. Nothing
 * implements or calls it.
 */
package com.sun.image.codec.jpeg;

public interface JPEGDecodeParam {
}
