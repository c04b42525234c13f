/*
 * Declares static native entry points into the JNI library WSQ_library_jniexport64 for reading,
 * writing and converting WSQ and bitmap images. It also declares getters and setters for the WSQ
 * bitrate, ppi and comment and for TIFF options. The library is loaded in the constructor, so an
 * instance must be created before any native method is called, otherwise the call fails with
 * UnsatisfiedLinkError.
 */
package alrivio;

public class WSQ_library {
    
    public WSQ_library() {
        // Each new instance repeats this call, but the JVM loads a given library once per class
        // loader, so later calls do nothing; a library that cannot be found throws
        // UnsatisfiedLinkError here.
        System.loadLibrary("WSQ_library_jniexport64");
              
    }

    public static native int RegisterWSQ ();
    public static native void ShowFileConverter ();
    public static native int[] CreateBMPFromFile (int[] rgb, String fileName);
    public static native int SaveBMPToFile(int[] pixels, int width, int height, String fileName, int IDToolBarButton);
    public static native int[] CreateBMPFromWSQByteArray(int[] rgb, byte[] wsq_memory_block);
    public static native int SaveWSQByteArrayToImageFile(byte[] wsq_memory_block, String fileName, int IDToolBarButton);
    public static native void WriteWSQ_bitrate(double value);
    public static native double ReadWSQ_bitrate();
    public static native void WriteWSQ_ppi(int value);
    public static native int ReadWSQ_ppi();
    public static native void WriteWSQ_comment(String value);
    public static native String ReadWSQ_comment();
    public static native void WriteTIFFcompression(int value);
    public static native void WriteTIFFpredictor(int value);
    public static native void SetShowFilePropertiesDialog(int value);
    // decode image in stream without access to the file using given byte array, int array;  
    public static native byte[] WSQ_decode_stream(byte[] input, int[] size);
    // encode image from given bmp array, returning the encoded bytes.
    public static native byte[] WSQ_encode_stream(byte[] input, int width, int height, double bitrate, int ppi, String comment);
    public static native int [] ConvertHBITMAPtoGrayScale256(int[] hdwibuffer, int[] colors, int horizontal_size, int vertical_size);
    public static native int SaveHBITMAPtoFileAsGrayScale256BMP(int[] hdwibuffer, int horizontal_size, int vertical_size, String filename);
}
