/*
 * Drives the Swing dialog end to end on a live display. Each test starts Main on its own thread
 * and waits for the dialog to show. It then presses buttons on the event thread while the test
 * thread answers the file chooser and any message box that the handler opens and blocks on.
 * Components are found by polling the shown windows and walking their component trees. The
 * displayed image is read back from the first label's icon and compared pixel by pixel with images
 * written to the temporary folder.
 */
package alrivio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the dialog as a user does, on a real display: presses its buttons and answers its file
 * choosers and message boxes from the test.
 */
public class NewJDialogTest {

    /**
     * JUnit creates this directory before each test and deletes it afterwards; every picture and
     * saved file lives here.
     */
    @TempDir
    File folder;

    /**
     * Set only by start, so it stays null when a test calls NewJDialog.main directly, and closeAll
     * then skips the join.
     */
    private Thread main_thread;

    @AfterEach
    void closeAll( ) throws Exception {
        // Disposal runs on the event thread so it does not race the dialog's handlers; the join
        // then waits up to ten seconds for Main to return before the next test.
        SwingUtilities.invokeAndWait( ( ) -> {
            for( Window window : Window.getWindows( ) ){
                window.dispose( );
            }
        });
        if( main_thread != null ){
            main_thread.join( 10000 );
        }
    }

    @Test
    void startShowsDialogWithItsButtonsAndClosingEndsMain( ) throws Exception {
        NewJDialog dialog = start( );
        // Buttons are matched by exact text, so renaming a button in the dialog breaks this
        // lookup.
        for( String text : new String[ ]{ "WSQ -> Stream", "Stream -> WSQ", "Open", "Save", "Register" } ){
            assertNotNull( button( dialog, text ), text );
        }
        // WINDOW_CLOSING is the event the title bar's close box sends; Main's thread must then end
        // within ten seconds.
        SwingUtilities.invokeAndWait( ( ) -> dialog.dispatchEvent( new WindowEvent( dialog, WindowEvent.WINDOW_CLOSING ) ) );
        main_thread.join( 10000 );
        assertFalse( main_thread.isAlive( ) );
    }

    @Test
    void startWithNimbusShowsDialogInNimbusLook( ) throws Exception {
        // The look and feel is global to the JVM, so the finally block resets it and later tests
        // are not drawn in Nimbus.
        NewJDialog.main( new String[ 0 ] );
        try{
            shown( NewJDialog.class );
            assertEquals( "Nimbus", UIManager.getLookAndFeel( ).getName( ) );
        }
        finally{
            UIManager.setLookAndFeel( UIManager.getCrossPlatformLookAndFeelClassName( ) );
        }
    }

    @Test
    void registerReachesTheLibrary( ) throws Exception {
        // Only checks that the click handler returns without throwing; no result of the
        // registration is inspected.
        press( start( ), "Register" ).get( 10, TimeUnit.SECONDS );
    }

    @Test
    void openShowsImageAndEnablesSave( ) throws Exception {
        NewJDialog dialog = start( );
        // Save stays disabled until an image has been opened.
        assertFalse( button( dialog, "Save" ).isEnabled( ) );
        File picture = picture( );
        use( dialog, "Open", picture, null, false );
        assertArrayEquals( pixels( ImageIO.read( picture ) ), pixels( shownImage( dialog ) ) );
        // A width of 5 shows the image is displayed at its own size, not scaled.
        assertEquals( 5, shownImage( dialog ).getWidth( ) );
        assertTrue( button( dialog, "Save" ).isEnabled( ) );
    }

    @Test
    void openOnNonImageKeepsPreviousImage( ) throws Exception {
        NewJDialog dialog = start( );
        use( dialog, "Open", picture( ), null, false );
        Object icon = label( dialog ).getIcon( );
        // The name passes a png filter but the content fails to decode; the label must keep the
        // very same icon object.
        File text = new File( folder, "notes.png" );
        Files.writeString( text.toPath( ), "not an image" );
        use( dialog, "Open", text, null, false );
        assertSame( icon, label( dialog ).getIcon( ) );
    }

    @Test
    void saveWritesFormatOfChosenFilterNotOfTypedName( ) throws Exception {
        NewJDialog dialog = start( );
        use( dialog, "Open", picture( ), null, false );
        File copy = new File( folder, "copy.png" );
        // The typed name says png but the bmp filter is picked; a BMP file starts with the ASCII
        // bytes BM, so those bytes prove the filter chose the format.
        use( dialog, "Save", copy, "bmp", false );
        byte[ ] bytes = Files.readAllBytes( copy.toPath( ) );
        assertEquals( "BM", new String( bytes, 0, 2, "US-ASCII" ) );
        assertArrayEquals( pixels( shownImage( dialog ) ), pixels( ImageIO.read( copy ) ) );

        // No served package writes RAS: nothing is written.
        File ras = new File( folder, "copy.ras" );
        use( dialog, "Save", ras, "ras", false );
        // Not even an empty file may be left behind.
        assertFalse( ras.exists( ) );
    }

    @Test
    void streamToWsqWritesTurnedImageWithComment( ) throws Exception {
        NewJDialog dialog = start( );
        use( dialog, "Open", picture( ), null, false );
        File wsq = new File( folder, "print.wsq" );
        use( dialog, "Save", wsq, "wsq", false );

        // This button shows a message box after its chooser, hence message is true.
        use( dialog, "WSQ -> Stream", wsq, null, true );
        int[ ] first = pixels( shownImage( dialog ) );

        // No extension is typed here, yet the next Open reads turned.wsq, so the handler must add
        // .wsq to the chosen name.
        use( dialog, "Stream -> WSQ", new File( folder, "turned" ), null, true );
        String comment = dialog.comment_text;

        use( dialog, "Open", new File( folder, "turned.wsq" ), null, false );
        int[ ] turned = pixels( shownImage( dialog ) );
        // Pixel i of the first image must equal pixel length-1-i of the second, a half turn: for
        // the 15 pixels of the 5 x 3 picture, 0 pairs with 14 and 7 with itself.
        for( int i = 0; i < first.length; ++i ){
            assertEquals( first[ i ], turned[ first.length - 1 - i ] );
        }
        assertEquals( comment, dialog.comment_text );
    }

    @Test
    void wsqToStreamOnNonWsqLeavesStreamToWsqDisabled( ) throws Exception {
        NewJDialog dialog = start( );
        assertFalse( button( dialog, "Stream -> WSQ" ).isEnabled( ) );
        File fake = new File( folder, "fake.wsq" );
        Files.writeString( fake.toPath( ), "not WSQ" );
        // With message false, a message box from the handler would leave done unfinished and the
        // ten-second wait would fail.
        use( dialog, "WSQ -> Stream", fake, null, false );
        assertFalse( button( dialog, "Stream -> WSQ" ).isEnabled( ) );
    }

    // Runs Main as the jar does and returns the dialog it shows.
    private NewJDialog start( ) throws Exception {
        // Main runs off the test thread so the test can go on while Main blocks; closeAll joins
        // it.
        main_thread = new Thread( ( ) -> Main.main( new String[ 0 ] ) );
        main_thread.start( );
        return shown( NewJDialog.class );
    }

    // A 5 x 3 colour image written as PNG; no two pixels are alike.
    private File picture( ) throws Exception {
        BufferedImage image = new BufferedImage( 5, 3, BufferedImage.TYPE_INT_RGB );
        for( int y = 0; y < 3; ++y ){
            for( int x = 0; x < 5; ++x ){
                // Red steps by 50 with x, green by 80 with y and blue by 20 with x+y, so pixel
                // (4,2) is 200,160,120 and every channel stays within 0..255.
                image.setRGB( x, y, x * 50 << 16 | y * 80 << 8 | ( x + y ) * 20 );
            }
        }
        File file = new File( folder, "picture.png" );
        ImageIO.write( image, "png", file );
        return file;
    }

    // Presses the button, answers its file chooser and, where one follows, its message box.
    private static void use( NewJDialog dialog, String text, File file, String extension, boolean message ) throws Exception {
        // The click is queued before choose starts polling, because the chooser appears only once
        // the handler runs.
        CompletableFuture< Void > done = press( dialog, text );
        choose( file, extension );
        if( message ){
            confirm( );
        }
        // The handler returns only after its modal chooser and message box close; the ten-second
        // limit turns a hang into a failure.
        done.get( 10, TimeUnit.SECONDS );
    }

    // Clicks the button on the event thread; the future ends when its handler has returned.
    private static CompletableFuture< Void > press( NewJDialog dialog, String text ) {
        CompletableFuture< Void > done = new CompletableFuture<>( );
        // invokeLater is used because the handler blocks in a modal chooser; invokeAndWait would
        // keep the test thread from ever answering it.
        SwingUtilities.invokeLater( ( ) -> {
            try{
                button( dialog, text ).doClick( );
                done.complete( null );
            }
            catch( Throwable t ){
                // Any failure inside the handler reaches the test through get.
                done.completeExceptionally( t );
            }
        });
        return done;
    }

    // Answers the file chooser that is shown: picks the filter of the extension, if given, and the file.
    private static void choose( File file, String extension ) throws Exception {
        JFileChooser chooser = shown( JFileChooser.class );
        SwingUtilities.invokeAndWait( ( ) -> {
            for( FileFilter filter : chooser.getChoosableFileFilters( ) ){
                // Only each filter's first extension is compared; with extension null nothing
                // matches and the chooser keeps its current filter.
                if( filter instanceof FileNameExtensionFilter && ( (FileNameExtensionFilter)filter ).getExtensions( )[ 0 ].equals( extension ) ){
                    chooser.setFileFilter( filter );
                }
            }
            chooser.setSelectedFile( file );
            // approveSelection closes the chooser as its approve button would, so the dialog's
            // show call returns APPROVE_OPTION.
            chooser.approveSelection( );
        });
    }

    private static void confirm( ) throws Exception {
        JOptionPane pane = shown( JOptionPane.class );
        // Setting the pane's value closes the dialog that holds it, as pressing OK would.
        SwingUtilities.invokeAndWait( ( ) -> pane.setValue( JOptionPane.OK_OPTION ) );
    }

    private static < T > T shown( Class< T > type ) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, so it fails after about ten seconds; windows that
        // exist but are hidden are skipped.
        for( int i = 0; i < 100; ++i ){
            for( Window window : Window.getWindows( ) ){
                T found = window.isShowing( ) ? find( window, type, null ) : null;
                if( found != null ){
                    return found;
                }
            }
            Thread.sleep( 100 );
        }
        throw new AssertionError( "no " + type.getSimpleName( ) + " is shown" );
    }

    private static < T > T find( Component component, Class< T > type, String text ) {
        // Search is depth first and returns the first match in component order; a text is only
        // meaningful for button types, since any match is cast to AbstractButton.
        if( type.isInstance( component ) && ( text == null || text.equals( ( (AbstractButton)component ).getText( ) ) ) ){
            return type.cast( component );
        }
        if( component instanceof Container ){
            for( Component child : ( (Container)component ).getComponents( ) ){
                T found = find( child, type, text );
                if( found != null ){
                    return found;
                }
            }
        }
        return null;
    }

    private static JButton button( NewJDialog dialog, String text ) {
        return find( dialog, JButton.class, text );
    }

    private static JLabel label( NewJDialog dialog ) {
        // The first JLabel in the tree is taken as the image view, so a label placed before it
        // would be picked instead.
        return find( dialog, JLabel.class, null );
    }

    private static BufferedImage shownImage( NewJDialog dialog ) {
        // Expects the icon to be an ImageIcon holding a BufferedImage, or the casts throw.
        return (BufferedImage)( (ImageIcon)label( dialog ).getIcon( ) ).getImage( );
    }

    private static int[ ] pixels( BufferedImage image ) {
        int[ ] pixels = image.getRGB( 0, 0, image.getWidth( ), image.getHeight( ), null, 0, image.getWidth( ) );
        for( int i = 0; i < pixels.length; ++i ){
            // Alpha is dropped so images with and without an alpha channel compare on colour
            // alone.
            pixels[ i ] &= 0x00FFFFFF;
        }
        return pixels;
    }
}
