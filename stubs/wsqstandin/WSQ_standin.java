/*
 * Stand-in for the native library WSQ_library_jniexport64, a commercial image library for
 * Windows that cannot be had here. WSQ_library_jniexport64.c hands each native of
 * alrivio.WSQ_library that the program calls on to the static method of the same name here.
 *
 * WSQ files are decoded by JNBIS; every other format is read and written by ImageIO, with the
 * jai-imageio and TwelveMonkeys plug-ins. No WSQ encoder is served, so WSQ_encode_stream and
 * Save as WSQ write the gray pixels into a plain container of the stand-in's own (CONTAINER
 * below), which is not FBI WSQ; the readers here read it back as well as real WSQ. Licence
 * registration is always refused.
 */
package wsqstandin;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.jnbis.api.Jnbis;
import org.jnbis.api.model.Bitmap;

import com.github.jaiimageio.jpeg2000.J2KImageWriteParam;

public class WSQ_standin {

    // Header of the stand-in's own container. A WSQ file starts with the SOI marker FF A0 instead.
    private static final byte[ ] CONTAINER = "WSQ stand-in container\n".getBytes( StandardCharsets.US_ASCII );
    // Save as WSQ (code 1) is given neither, so it writes these.
    private static final int SAVE_PPI = 500;
    private static final double SAVE_BITRATE = 0.75;
    // ImageIO format names by the codes of SaveButtonActionPerformed; null where no served writer is.
    private static final String[ ] FORMATS = { null, null, "bmp", "tiff", "png", "jpeg", "tga", null, "jpeg2000", "jpeg2000", "pnm", "pnm", "pnm", "gif", "pnm", null, null, "pcx" };

    private static String last_comment;

    // A gray image decoded from WSQ or from the container.
    private static class Gray {
        byte[ ] pixels;
        int width, height, ppi;
        String comment;
    }

    public static int RegisterWSQ( ) {
        return 0;
    }

    public static int[ ] CreateBMPFromFile( int[ ] rgb, String fileName ) {
        last_comment = null;
        int[ ] pixels;
        int width, height;
        try{
            byte[ ] bytes = Files.readAllBytes( Path.of( fileName ) );
            if( isWSQ( bytes ) ){
                Gray gray = decode( bytes );
                last_comment = gray.comment;
                pixels = toRGB( gray.pixels );
                width = gray.width;
                height = gray.height;
            }
            else{
                BufferedImage image = ImageIO.read( new ByteArrayInputStream( bytes ) );
                if( image == null ){
                    return null;
                }
                width = image.getWidth( );
                height = image.getHeight( );
                pixels = image.getRGB( 0, 0, width, height, null, 0, width );
                WritableRaster raster = image.getRaster( );
                // getRGB treats a gray image as linear and brightens it; a gray sample is shown as it is.
                boolean gray = image.getColorModel( ).getColorSpace( ).getType( ) == ColorSpace.TYPE_GRAY && raster.getNumBands( ) == 1;
                int max = ( 1 << raster.getSampleModel( ).getSampleSize( 0 ) ) - 1;
                for( int i = 0; i < pixels.length; ++i ){
                    pixels[ i ] = gray ? raster.getSample( i % width, i / width, 0 ) * 255 / max * 0x010101 : pixels[ i ] & 0x00FFFFFF;
                }
            }
        }
        catch( Exception e ){
            return null;
        }
        rgb[ 0 ] = width;
        rgb[ 1 ] = height;
        return pixels;
    }

    public static String ReadWSQ_comment( ) {
        return last_comment;
    }

    public static int SaveBMPToFile( int[ ] pixels, int width, int height, String fileName, int type ) {
        try{
            if( type == 1 ){
                byte[ ] gray = new byte[ width * height ];
                for( int i = 0; i < gray.length; ++i ){
                    gray[ i ] = (byte)luminance( pixels[ i ] );
                }
                Files.write( Path.of( fileName ), WSQ_encode_stream( gray, width, height, SAVE_BITRATE, SAVE_PPI, null ) );
                return 1;
            }
            if( FORMATS[ type ] == null ){
                System.err.println( "The WSQ library stand-in does not write " + ( type == 7 ? "SGI RGB" : type == 15 ? "RAS" : "MNG" ) + " files." );
                return 0;
            }
            // PBM is written from a bilevel image and PGM from a gray one; the others from RGB.
            BufferedImage image = new BufferedImage( width, height, type == 10 ? BufferedImage.TYPE_BYTE_BINARY : type == 11 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR );
            for( int y = 0; y < height; ++y ){
                for( int x = 0; x < width; ++x ){
                    int pixel = pixels[ y * width + x ];
                    if( type == 10 ){
                        image.getRaster( ).setSample( x, y, 0, luminance( pixel ) < 128 ? 0 : 1 );
                    }
                    else if( type == 11 ){
                        image.getRaster( ).setSample( x, y, 0, luminance( pixel ) );
                    }
                    else{
                        image.setRGB( x, y, pixel );
                    }
                }
            }
            ImageWriter writer = ImageIO.getImageWritersByFormatName( FORMATS[ type ] ).next( );
            ImageWriteParam param = writer.getDefaultWriteParam( );
            if( type == 9 ){
                ( (J2KImageWriteParam)param ).setWriteCodeStreamOnly( true );
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream( );
            try( ImageOutputStream stream = ImageIO.createImageOutputStream( out ) ){
                writer.setOutput( stream );
                writer.write( null, new IIOImage( image, null, null ), param );
            }
            writer.dispose( );
            Files.write( Path.of( fileName ), out.toByteArray( ) );
            return 1;
        }
        catch( Exception e ){
            System.err.println( e.toString( ) );
            return 0;
        }
    }

    public static byte[ ] WSQ_decode_stream( byte[ ] input, int[ ] size ) throws IOException {
        Gray gray = decode( input );
        size[ 0 ] = gray.width;
        size[ 1 ] = gray.height;
        size[ 2 ] = gray.ppi;
        return gray.pixels;
    }

    public static int[ ] CreateBMPFromWSQByteArray( int[ ] rgb, byte[ ] wsq ) throws IOException {
        Gray gray = decode( wsq );
        rgb[ 0 ] = gray.width;
        rgb[ 1 ] = gray.height;
        return toRGB( gray.pixels );
    }

    public static byte[ ] WSQ_encode_stream( byte[ ] input, int width, int height, double bitrate, int ppi, String comment ) throws IOException {
        if( input.length < width * height ){
            throw new IllegalArgumentException( "gray stream holds " + input.length + " bytes, " + width + " x " + height + " needs " + width * height );
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream( );
        DataOutputStream out = new DataOutputStream( bytes );
        out.write( CONTAINER );
        out.writeInt( width );
        out.writeInt( height );
        out.writeInt( ppi );
        out.writeDouble( bitrate );
        out.writeBoolean( comment != null );
        out.writeUTF( comment == null ? "" : comment );
        out.write( input, 0, width * height );
        return bytes.toByteArray( );
    }

    private static boolean isWSQ( byte[ ] bytes ) {
        return bytes.length >= 2 && ( bytes[ 0 ] & 0xFF ) == 0xFF && ( bytes[ 1 ] & 0xFF ) == 0xA0 || isContainer( bytes );
    }

    private static boolean isContainer( byte[ ] bytes ) {
        return bytes.length >= CONTAINER.length && Arrays.equals( bytes, 0, CONTAINER.length, CONTAINER, 0, CONTAINER.length );
    }

    // Throws when the bytes are neither WSQ nor the container.
    private static Gray decode( byte[ ] bytes ) throws IOException {
        Gray gray = new Gray( );
        if( isContainer( bytes ) ){
            DataInputStream in = new DataInputStream( new ByteArrayInputStream( bytes, CONTAINER.length, bytes.length ) );
            gray.width = in.readInt( );
            gray.height = in.readInt( );
            gray.ppi = in.readInt( );
            in.readDouble( ); // bitrate
            boolean commented = in.readBoolean( );
            String comment = in.readUTF( );
            gray.comment = commented ? comment : null;
            gray.pixels = new byte[ gray.width * gray.height ];
            in.readFully( gray.pixels );
            return gray;
        }
        Bitmap bitmap = Jnbis.wsq( ).decode( bytes ).asBitmap( );
        gray.pixels = bitmap.getPixels( );
        gray.width = bitmap.getWidth( );
        gray.height = bitmap.getHeight( );
        gray.ppi = bitmap.getPpi( );
        // The comment segments (marker FF A8) stand between SOI and the first block (FF A3); each
        // marker is followed by a length that counts itself. A NIST comment may give the ppi.
        for( int i = 2; i + 4 <= bytes.length && ( bytes[ i + 1 ] & 0xFF ) != 0xA3; ){
            int length = ( bytes[ i + 2 ] & 0xFF ) << 8 | ( bytes[ i + 3 ] & 0xFF );
            if( ( bytes[ i + 1 ] & 0xFF ) == 0xA8 ){
                gray.comment = new String( bytes, i + 4, length - 2, StandardCharsets.ISO_8859_1 );
                for( String line : gray.comment.split( "\n" ) ){
                    if( gray.comment.startsWith( "NIST_COM" ) && line.startsWith( "PPI " ) ){
                        gray.ppi = Integer.parseInt( line.substring( 4 ).trim( ) );
                    }
                }
            }
            i += 2 + length;
        }
        return gray;
    }

    private static int[ ] toRGB( byte[ ] gray ) {
        int[ ] rgb = new int[ gray.length ];
        for( int i = 0; i < gray.length; ++i ){
            rgb[ i ] = ( gray[ i ] & 0xFF ) * 0x010101;
        }
        return rgb;
    }

    private static int luminance( int rgb ) {
        return ( ( rgb >> 16 & 0xFF ) * 299 + ( rgb >> 8 & 0xFF ) * 587 + ( rgb & 0xFF ) * 114 + 500 ) / 1000;
    }
}
