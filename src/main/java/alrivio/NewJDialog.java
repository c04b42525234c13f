/*
 * Runs a Swing dialog that loads images through the WSQ_library wrapper, shows them in a scroll
 * pane, saves them in a chosen format, and demonstrates a WSQ round trip through in-memory byte
 * arrays. Open decodes a file into packed RGB ints, wraps them in a BufferedImage and enables
 * Save, which hands that image's pixels back to the library with a numeric format code. "WSQ ->
 * Stream" reads a WSQ file into bytes, decodes it to a one-byte-per-pixel buffer kept in a field,
 * and enables "Stream -> WSQ". That second step mirrors the buffer, re-encodes it and writes a new
 * file, so it depends on state left by the first.
 */
package alrivio;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Dialog whose button handlers share image state through instance fields and several static
 * fields, so every instance of this class sees the same color model, filters, library object and
 * current image.
 */
public class NewJDialog extends javax.swing.JDialog {
    /**
     * Creates new form NewJDialog
     */
    public NewJDialog(java.awt.Frame parent, boolean modal) {
        // initComponents must run before the scroll pane fields below are read, because it is what
        // creates jScrollPane1.
        super(parent, modal);
        initComponents();

        comment_text = null;
        // 32-bit pixels with red in bits 16-23, green in bits 8-15 and blue in bits 0-7, and no
        // alpha mask; for example 0x00336699 is red 0x33, green 0x66, blue 0x99.
        colorModel = new DirectColorModel( 32, 0x00FF0000, 0x0000FF00, 0x000000FF );
        // The band masks must match the color model's masks, since the packed raster splits each
        // int into bands with them before the color model interprets them.
        bandMasks = new int[ 3 ];
        bandMasks[ 0 ] = 0x00FF0000;
        bandMasks[ 1 ] = 0x0000FF00;
        bandMasks[ 2 ] = 0x000000FF;
        // Two-slot array used as an out-parameter: the library writes width into slot 0 and height
        // into slot 1.
        dimension = new int[ 2 ];

        // Reassigns the static library field, so a second dialog would replace the object the
        // first one uses.
        m_wsq_library = new WSQ_library();

        // Captured once here, after pack has sized the viewport, and never reassigned; the
        // scroll-centering code always uses this size, not the viewport's current one.
        rectangle_bounds    = jScrollPane1.getViewport().getViewRect();
        horizontal_scroll_bar = jScrollPane1.getHorizontalScrollBar();
        vertical_scroll_bar   = jScrollPane1.getVerticalScrollBar();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        // Default filter for Open; the camera raw extensions and ras defined below are not in this
        // list, so they appear only through their own filters.
        All_Images_Filter = new FileNameExtensionFilter( "All Images", "wsq", "bmp", "tiff", "tif", "jpeg", "jpg", "jp2", "jpc", "png", "gif", "tga", "pcx", "ico", "wmf", "emf", "wbm", "wbpm", "ska", "mng", "jng", "pnm", "pbm", "pgm", "ppm" );
        WSQ_Filter = new FileNameExtensionFilter( "FBI Wavelet Scalar Quantization (*.wsq)", "wsq" ); // NOI18N
        BMP_Filter = new FileNameExtensionFilter( "Windows Bitmap Graphics (*.bmp)", "bmp" ); // NOI18N
        TIFF_Filter = new FileNameExtensionFilter( "Macintosh Tagged Information File Format images (*.tiff)", "tiff" ); // NOI18N
        TIF_Filter = new FileNameExtensionFilter( "PC Tagged Information File Format images (*.tif)", "tif" ); // NOI18N
        JPEG_Filter = new FileNameExtensionFilter( "Joint Photographic Experts Group images (*.jpeg)", "jpeg" ); // NOI18N
        JPG_Filter = new FileNameExtensionFilter( "Joint Photographic Experts Group images (*.jpg)", "jpg" ); // NOI18N
        JP2_Filter = new FileNameExtensionFilter( "JPEG2000 Part 1 images (*.jp2)", "jp2" ); // NOI18N
        JPC_Filter = new FileNameExtensionFilter( "JPEG2000 Code Stream images (*.jpc)", "jpc" ); // NOI18N
        PNG_Filter = new FileNameExtensionFilter( "Portable Network Graphics images (*.png)", "png" ); // NOI18N
        GIF_Filter = new FileNameExtensionFilter( "Compuserve Graphic Interchange Format images (*.gif)", "gif" ); // NOI18N
        TGA_Filter = new FileNameExtensionFilter( "Truevision Targa Graphic images (*.tga)", "tga" ); // NOI18N
        PCX_Filter = new FileNameExtensionFilter( "ZSoft Paintbrush images (PC Paintbrush Bitmap Graphic) (*.pcx)", "pcx" ); // NOI18N
        ICO_Filter = new FileNameExtensionFilter( "Windows Icons (*.ico)", "ico" ); // NOI18N
        WMF_Filter = new FileNameExtensionFilter( "Windows Metafiles (*.wmf)", "wmf" ); // NOI18N
        EMF_Filter = new FileNameExtensionFilter( "Windows Metafiles (*.emf)", "emf" ); // NOI18N
        WBM_Filter = new FileNameExtensionFilter( "Wireless Bitmap File Format images (*.wbm)", "wbm" ); // NOI18N
        WBMP_Filter = new FileNameExtensionFilter( "Wireless Bitmap File Format images (*.wbpm)", "wbpm" ); // NOI18N
        SKA_Filter = new FileNameExtensionFilter( "SKA Format images (*.ska)", "ska" ); // NOI18N
        MNG_Filter = new FileNameExtensionFilter( "Multiple Network Graphics (*.mng)", "mng" ); // NOI18N
        JNG_Filter = new FileNameExtensionFilter( " JPEG Network Graphic (*.jng)", "jng" ); // NOI18N
        PNM_Filter = new FileNameExtensionFilter( "Portable Any Map images (*.pnm)", "pnm" ); // NOI18N
        PBM_Filter = new FileNameExtensionFilter( "Portable Bitmap Format images (*.pbm)", "pbm" ); // NOI18N
        PGM_Filter = new FileNameExtensionFilter( "Portable Graymap Format images (*.pgm)", "pgm" ); // NOI18N
        PPM_Filter = new FileNameExtensionFilter( "Portable Pixmap Format images (*.ppm)", "ppm" ); // NOI18N
        RAS_Filter = new FileNameExtensionFilter( "Sun Graphic (*.ras)", "ras" ); // NOI18N
        RAW_Filter = new FileNameExtensionFilter( "RAW Graphic (*.raw)", "raw" ); // NOI18N
        CRW_Filter = new FileNameExtensionFilter( "CRW RAW Graphic (*.crw)", "crw" ); // NOI18N
        CR2_Filter = new FileNameExtensionFilter( "CR2 RAW Graphic (*.cr2)", "cr2" ); // NOI18N
        DNG_Filter = new FileNameExtensionFilter( "DNG RAW Graphic (*.dng)", "dng" ); // NOI18N
        ARW_Filter = new FileNameExtensionFilter( "ARW RAW Graphic (*.arw)", "arw" ); // NOI18N
        ERF_Filter = new FileNameExtensionFilter( "ERF RAW Graphic (*.erf)", "erf" ); // NOI18N
        F3FR_Filter = new FileNameExtensionFilter( "3FR RAW Graphic (*.3fr)", "3fr" ); // NOI18N
        DCR_Filter = new FileNameExtensionFilter( "DCR RAW Graphic (*.dcr)", "dcr" ); // NOI18N
        X3F_Filter = new FileNameExtensionFilter( "X3F RAW Graphic (*.x3f)", "x3f" ); // NOI18N
        MEF_Filter = new FileNameExtensionFilter( "MEF RAW Graphic (*.mef)", "mef" ); // NOI18N
        RAF_Filter = new FileNameExtensionFilter( "RAF RAW Graphic (*.raf)", "raf" ); // NOI18N
        MRW_Filter = new FileNameExtensionFilter( "MRW RAW Graphic (*.mrw)", "mrw" ); // NOI18N
        PEF_Filter = new FileNameExtensionFilter( "PEF RAW Graphic (*.pef)", "pef" ); // NOI18N
        SR2_Filter = new FileNameExtensionFilter( "SR2 RAW Graphic (*.sr2)", "sr2" ); // NOI18N
        ORF_Filter = new FileNameExtensionFilter( "ORF RAW Graphic (*.orf)", "orf" ); // NOI18N
        jScrollPane1 = new javax.swing.JScrollPane();
        jLabel1 = new javax.swing.JLabel();
        WSQtoStreamButton = new javax.swing.JButton();
        StreamToWSQbutton = new javax.swing.JButton();
        OpenButton = new javax.swing.JButton();
        SaveButton = new javax.swing.JButton();
        RegisterButton = new javax.swing.JButton();

        // Closing only disposes the dialog; main adds a listener that exits the JVM as well.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabel1.setText("");
        // The image is shown as the icon of this label, which is the scroll pane's view, so large
        // images get scroll bars.
        jScrollPane1.setViewportView(jLabel1);

        OpenButton.setText("Open");
        OpenButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OpenButtonActionPerformed(evt);
            }
        });

        SaveButton.setText("Save");
        // Stays disabled until Open has built an image, because the Save handler reads m_image
        // without other checks.
        SaveButton.setEnabled(false);
        SaveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SaveButtonActionPerformed(evt);
            }
        });

        RegisterButton.setText("Register");
        RegisterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RegisterButtonActionPerformed(evt);
            }
        });

        WSQtoStreamButton.setText("WSQ -> Stream");
        WSQtoStreamButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                WSQtoStreamButtonActionPerformed(evt);
            }
        });

        StreamToWSQbutton.setText("Stream -> WSQ");
        // Enabled only by the "WSQ -> Stream" handler, which fills output_data_stream, width,
        // height and ppi that this button's handler needs.
        StreamToWSQbutton.setEnabled(false);
        StreamToWSQbutton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                StreamToWSQbuttonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(WSQtoStreamButton)
                    .addComponent(OpenButton))
                .addGap(30, 30, 30)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(StreamToWSQbutton)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(SaveButton)
                        .addGap(63, 63, 63)
                        .addComponent(RegisterButton)))
                .addContainerGap(36, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 284, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(WSQtoStreamButton)
                    .addComponent(StreamToWSQbutton))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(OpenButton)
                    .addComponent(SaveButton)
                    .addComponent(RegisterButton))
                .addGap(0, 14, Short.MAX_VALUE))
        );

        // Sizes the dialog from the group layout, in which the scroll pane is fixed at a preferred
        // height of 284 pixels.
        pack();
    }// </editor-fold>

    /**
     * Lets the user pick a file, asks the library to decode it into packed RGB ints, builds a
     * BufferedImage over that array, displays it centered and enables Save. Failures while
     * building the image are printed and leave Save in its previous state.
     */
    private void OpenButtonActionPerformed(java.awt.event.ActionEvent evt) {
        System.out.println( "OpenButton Action" );

        JFileChooser chooser = new JFileChooser();
        // The folder is shared with the "WSQ -> Stream" chooser and updated after each approved
        // selection.
        chooser.setCurrentDirectory(new File(lastOpenFolder));
        chooser.addChoosableFileFilter( WSQ_Filter );
        chooser.addChoosableFileFilter( BMP_Filter );
        chooser.addChoosableFileFilter( TIFF_Filter );
        chooser.addChoosableFileFilter( TIF_Filter );
        chooser.addChoosableFileFilter( JPEG_Filter );
        chooser.addChoosableFileFilter( JPG_Filter );
        chooser.addChoosableFileFilter( JP2_Filter );
        chooser.addChoosableFileFilter( JPC_Filter );
        chooser.addChoosableFileFilter( PNG_Filter );
        chooser.addChoosableFileFilter( GIF_Filter );
        chooser.addChoosableFileFilter( TGA_Filter );
        chooser.addChoosableFileFilter( PCX_Filter );
        chooser.addChoosableFileFilter( ICO_Filter );
        chooser.addChoosableFileFilter( WMF_Filter );
        chooser.addChoosableFileFilter( EMF_Filter );
        chooser.addChoosableFileFilter( WBM_Filter );
        chooser.addChoosableFileFilter( WBMP_Filter );
        chooser.addChoosableFileFilter( SKA_Filter );
        chooser.addChoosableFileFilter( MNG_Filter );
        chooser.addChoosableFileFilter( JNG_Filter );
        chooser.addChoosableFileFilter( PNM_Filter );
        chooser.addChoosableFileFilter( PBM_Filter );
        chooser.addChoosableFileFilter( PGM_Filter );
        chooser.addChoosableFileFilter( PPM_Filter );
        chooser.addChoosableFileFilter( RAS_Filter );
        chooser.addChoosableFileFilter( RAW_Filter );
        chooser.addChoosableFileFilter( CRW_Filter );
        chooser.addChoosableFileFilter( CR2_Filter );
        chooser.addChoosableFileFilter( DNG_Filter );
        chooser.addChoosableFileFilter( ARW_Filter );
        chooser.addChoosableFileFilter( ERF_Filter );
        chooser.addChoosableFileFilter( F3FR_Filter );
        chooser.addChoosableFileFilter( DCR_Filter );
        chooser.addChoosableFileFilter( X3F_Filter );
        chooser.addChoosableFileFilter( MEF_Filter );
        chooser.addChoosableFileFilter( RAF_Filter );
        chooser.addChoosableFileFilter( MRW_Filter );
        chooser.addChoosableFileFilter( PEF_Filter );
        chooser.addChoosableFileFilter( SR2_Filter );
        chooser.addChoosableFileFilter( ORF_Filter );
        // Called after the individual filters so that All Images is the filter selected when the
        // chooser opens.
        chooser.setFileFilter( All_Images_Filter );

        if( chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION ){
                return;
        }
        lastOpenFolder = chooser.getSelectedFile().getParent();
        String filename = chooser.getSelectedFile().getAbsolutePath();

        int width, height;
        // Both slots are cleared first so that a call that does not write them leaves width and
        // height at 0.
        dimension[ 0 ] = 0; // ref to int: width = 0
        dimension[ 1 ] = 0; // ref to int: height = 0
        // The returned array is stored in the field data and later wrapped directly by the data
        // buffer.
        data = m_wsq_library.CreateBMPFromFile( dimension, filename ); // (int[ ], String) CreateBMPFromFile
        width = dimension[ 0 ]; // ref to int: width
        height = dimension[ 1 ]; // ref to int: height

        try{
            dataBuffer = new DataBufferInt( data, data.length );
            // Scanline stride equals width, so pixel (x, y) sits at index y * width + x; a 4 by 3
            // image uses indices 0 to 11.
            WritableRaster raster = Raster.createPackedRaster( dataBuffer, width, height, width, bandMasks, null );
            // The data array is wrapped, not copied, by the buffer and raster, so the image shows
            // exactly what the library returned.
            m_image = new BufferedImage( colorModel, raster, true, null );

            ImageIcon icon = new ImageIcon( m_image );
            jLabel1.setIcon( icon );

            // Deferred to the event queue so the scroll pane can take in the new icon size before
            // the scroll bar maximums are read.
            SwingUtilities.invokeLater( new Runnable( ) {
                @Override
                public void run ( ) {
                    // set scroll bars in center position
                    horizontal_scroll_bar.setValue( (horizontal_scroll_bar.getMaximum( ) - rectangle_bounds.width ) / 2 );
                    // Centering sets value to (maximum - view size) / 2; for a maximum of 1000 and
                    // a view width of 400 the value is 300, leaving 300 pixels hidden on each
                    // side.
                    vertical_scroll_bar.setValue(   (vertical_scroll_bar.getMaximum( )   - rectangle_bounds.height) / 2 );
                }
            });

            // Fetches the comment from the library after the load; the ppi printed next is the
            // field set by "WSQ -> Stream", still 0 if that has not run, since this handler does
            // not update it.
            comment_text = m_wsq_library.ReadWSQ_comment( );
            System.out.println( "width = " + width + ", height = " + height + ", ppi = " + this.ppi + ", comment_text = " + comment_text );

            SaveButton.setEnabled( true );
        }
        catch( Exception e ){
            System.out.println( e.toString() );
        }
    }

    /**
     * Asks for a target path and format, maps the selected filter to a numeric type code and
     * passes the current image's pixels, size and code to the library's save routine.
     */
    private void SaveButtonActionPerformed(java.awt.event.ActionEvent evt) {
        System.out.println( "SaveButton Action" );

        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(new File(lastSaveFolder));
        // WSQ is the preselected filter, and type code 1 (WSQ) is also the fallback for any filter
        // that is not an extension filter.
        chooser.setFileFilter( WSQ_Filter );
        chooser.addChoosableFileFilter( BMP_Filter );
        chooser.addChoosableFileFilter( TIF_Filter );
        chooser.addChoosableFileFilter( PNG_Filter );
        chooser.addChoosableFileFilter( JPG_Filter );
        chooser.addChoosableFileFilter( TGA_Filter );
        chooser.addChoosableFileFilter( JP2_Filter );
        chooser.addChoosableFileFilter( JPC_Filter );
        chooser.addChoosableFileFilter( PBM_Filter );
        chooser.addChoosableFileFilter( PGM_Filter );
        chooser.addChoosableFileFilter( PPM_Filter );
        chooser.addChoosableFileFilter( GIF_Filter );
        chooser.addChoosableFileFilter( PNM_Filter );
        chooser.addChoosableFileFilter( RAS_Filter );
        chooser.addChoosableFileFilter( MNG_Filter );
        chooser.addChoosableFileFilter( PCX_Filter );

        if( chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION ){
                return;
        }
        lastSaveFolder=chooser.getSelectedFile().getParent();
        String filename = chooser.getSelectedFile().getAbsolutePath();
        int filetype = 1; // WSQ

        // The format comes from the filter selected when the dialog was approved, not from the
        // typed name: saving "x.png" with the WSQ filter selected still gives type 1.
        FileFilter ff = chooser.getFileFilter( );
        // "All Files" filter has no extension: keep the WSQ default
        String ext = ( ff instanceof FileNameExtensionFilter ) ? ((FileNameExtensionFilter)ff).getExtensions( )[ 0 ] : null;
        if( ff == null ){
            filetype = 1; // WSQ
        }
        else if( ext == "wsq" ){
            filetype = 1; // WSQ
        }
        else if( ext == "bmp" ){
            filetype = 2; // BMP
        }
        else if( ext == "tif" ){
            filetype = 3; // TIF
        }
        else if( ext == "png" ){
            filetype = 4; // PNG
        }
        else if( ext == "jpg" ){
            filetype = 5; // JPG
        }
        else if( ext == "tga" ){
            filetype = 6; // TGA
        }
        else if( ext == "rgb" ){ // SGI
            filetype = 7; // RGB
        }
        else if( ext == "jp2" ){
            filetype = 8; // JP2
        }
        else if( ext == "jpc" ){
            filetype = 9; // JPC
        }
        else if( ext == "pbm" ){
            filetype = 10; // PBM
        }
        else if( ext == "pgm" ){
            filetype = 11; // PGM
        }
        else if( ext == "ppm" ){
            filetype = 12; // PPM
        }
        else if( ext == "gif" ){
            filetype = 13; // GIF
        }
        else if( ext == "pnm" ){
            filetype = 14; // PNM
        }
        else if( ext == "ras" ){
            filetype = 15; // RAS
        }
        else if( ext == "mng" ){
            filetype = 16; // MNG
        }
        else if( ext == "pcx" ){
            filetype = 17; // PCX
        }

        // m_image is set either by Open or by "WSQ -> Stream"; Save is enabled only by Open.
        int w = m_image.getWidth( );
        int h = m_image.getHeight( );

        System.out.println( "image width = " + w + ", height = " + h + ", type = " + filetype );

        // BufferedImage.getData returns a new Raster holding a copy of the pixels, so the array
        // passed to the library is a snapshot of the image.
        DataBufferInt db = (DataBufferInt)(m_image.getData().getDataBuffer());
        if( db == null ){
            System.out.println( "Error: unable to cast to DataBufferInt" );
            return;
        }
        // The pixel array is in the packed 0x00RRGGBB layout built by this class, with w * h
        // entries.
        m_wsq_library.SaveBMPToFile( db.getData( ), w, h, filename, filetype );
    }

    /**
     * Forwards to the library's registration call; no state in this class changes.
     */
    private void RegisterButtonActionPerformed(java.awt.event.ActionEvent evt) {
        System.out.println( "RegisterButton Action" );
        m_wsq_library.RegisterWSQ( );
    }

    /**
     * Reads a WSQ file into memory, decodes it to a raw byte buffer kept for "Stream -> WSQ",
     * decodes the same bytes again into RGB ints for display, and then enables the "Stream -> WSQ"
     * button.
     */
    private void WSQtoStreamButtonActionPerformed(java.awt.event.ActionEvent evt) {
        System.out.println( "WSQtoStreamButton Action" );

        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(new File(lastOpenFolder));
        chooser.setFileFilter( WSQ_Filter );

        if( chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION ){
                return;
        }
        lastOpenFolder = chooser.getSelectedFile().getParent();
        String filename = chooser.getSelectedFile().getAbsolutePath();
        System.out.println( filename );

        try{
            // load WSQ file into memory stream
            FileInputStream fin = new FileInputStream( filename );
            // The whole file is read into one array sized from available(), and that array is
            // passed unchanged to both decoders below.
            input_data_stream = new byte[ fin.available() ];
            fin.read( input_data_stream );
            fin.close( );

            // decompress WSQ file from memory stream into another memory stream
            output_data_stream = WSQ_library.WSQ_decode_stream( input_data_stream, imageProperties );
            width = imageProperties[ 0 ];
            height = imageProperties[ 1 ];
            ppi = imageProperties[ 2 ];
            System.out.println( "width = " + width + ", height = " + height + ", ppi = " + ppi );

            // decompress WSQ byte array into a bitmap and show it on screen
            dimension[ 0 ] = 0; // ref to int: width = 0
            dimension[ 1 ] = 0; // ref to int: height = 0
            data = m_wsq_library.CreateBMPFromWSQByteArray( dimension, input_data_stream );
            width = dimension[ 0 ]; // ref to int: width
            height = dimension[ 1 ]; // ref to int: height

            // A display failure here is printed only; the outer block still shows the message and
            // enables "Stream -> WSQ".
            try{
                dataBuffer = new DataBufferInt( data, data.length );
                WritableRaster raster = Raster.createPackedRaster( dataBuffer, width, height, width, bandMasks, null );
                m_image = new BufferedImage( colorModel, raster, true, null );

                ImageIcon icon = new ImageIcon( m_image );
                jLabel1.setIcon( icon );

                SwingUtilities.invokeLater( new Runnable( ) {
                    @Override
                    public void run ( ) {
                        // set scroll bars in center position
                        horizontal_scroll_bar.setValue( (horizontal_scroll_bar.getMaximum( ) - rectangle_bounds.width ) / 2 );
                        vertical_scroll_bar.setValue(   (vertical_scroll_bar.getMaximum( )   - rectangle_bounds.height) / 2 );
                    }
                });
            }
            catch( Exception ex ){
                System.out.println( ex.toString() );
            }

            JOptionPane.showMessageDialog( null, "WSQ file was loaded into memory stream and decompressed into another memory stream.\nNow please press button \"stream -> WSQ\" to compress memory stream and save it to file.\nWSQ compressed byte array was converted to HBITMAP for showing on screen.", "WSQ Image Library", JOptionPane.INFORMATION_MESSAGE );

            StreamToWSQbutton.setEnabled( true );
        }
        catch( Exception e ){
            System.out.println( e.toString() );
        }
    }

    /**
     * Mirrors the decoded byte buffer in both axes, encodes it as WSQ with a fixed bit rate, the
     * stored ppi and a fixed comment, and writes the result to the chosen path with ".wsq" added.
     */
    private void StreamToWSQbuttonActionPerformed( ActionEvent evt ) {
        System.out.println( "StreamToWSQbutton Action" );

        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(new File(lastSaveFolder));
        chooser.setFileFilter( WSQ_Filter );

        if( chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION ){
                return;
        }
        lastSaveFolder = chooser.getSelectedFile().getParent();
        String filename = chooser.getSelectedFile().getAbsolutePath();

        try{
            bitrate = 0.75; // 0.75 bits per pixel
            // A fixed string embedded as the WSQ comment of every file written here.
            comment_text = "Cognaxon";

            // create another memory stream holding output_data_stream mirrored up-down and left-right
            input_data_stream2 = new byte[ width * height ];
            for( int y = 0; y < height; ++y ){
                int a = width * y;
                // Source row y goes to row height - y - 1, which flips the image top to bottom.
                int b = width * (height - y - 1);
                for( int x = 0; x < width; ++x ){
                    int pa = a + x;
                    // Column x goes to width - x - 1; with width 3 and height 2, source index 0 (x
                    // 0, y 0) lands at 3 * 1 + 2 = 5, the last index, which is the same as a 180
                    // degree rotation.
                    int pb = b + (width - x - 1);
                    input_data_stream2[ pb ] = output_data_stream[ pa ];
                }
            }

            // compress memory stream and write to WSQ file
            // >>> WSQ_encode_stream( byte *, int, int, double, int, String ) >>> byte *
            output_data_stream2 = WSQ_library.WSQ_encode_stream( input_data_stream2, width, height, bitrate, ppi, comment_text );

            // The suffix is appended to whatever path the chooser returned, whatever that path
            // already ends with.
            filename = filename + ".wsq";
            FileOutputStream fout = new FileOutputStream( filename );

            fout.write( output_data_stream2 );
            fout.close( );

            JOptionPane.showMessageDialog( null, "Memory stream was compressed into another memory stream and saved to WSQ file.\nNow please press button \"Open\", select the saved file, open it and have a look at the\nresults of memory stream processing. The processed image is mirrored/flipped\n(UP<->DOWN and LEFT<->RIGHT).", "WSQ Image Library", JOptionPane.INFORMATION_MESSAGE );
        }
        catch( Exception e ){
            System.out.println( e.toString() );
            // Any failure in mirroring, encoding or writing is reported in a dialog, and no retry
            // is made.
            JOptionPane.showMessageDialog( null, "WSQ file was not saved.\n" + e.toString(), "WSQ Image Library", JOptionPane.ERROR_MESSAGE );
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main( String args[ ] ) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Uses Nimbus if it is installed; otherwise the loop ends without a change and the
            // default look and feel stays.
            for( javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels( ) ){
                if( "Nimbus".equals( info.getName() ) ){
                    javax.swing.UIManager.setLookAndFeel( info.getClassName( ) );
                    break;
                }
            }
        }
        catch( ClassNotFoundException ex ){
            java.util.logging.Logger.getLogger( NewJDialog.class.getName( ) ).log( java.util.logging.Level.SEVERE, null, ex );
        }
        catch( InstantiationException ex ){
            java.util.logging.Logger.getLogger( NewJDialog.class.getName( ) ).log( java.util.logging.Level.SEVERE, null, ex );
        }
        catch( IllegalAccessException ex ){
            java.util.logging.Logger.getLogger( NewJDialog.class.getName( ) ).log( java.util.logging.Level.SEVERE, null, ex );
        }
        catch( javax.swing.UnsupportedLookAndFeelException ex ){
            java.util.logging.Logger.getLogger( NewJDialog.class.getName( ) ).log( java.util.logging.Level.SEVERE, null, ex );
        }
        //</editor-fold>

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater( new Runnable( ) {
            @Override
            public void run( ) {
                // The modal dialog gets a new, never-shown frame as its parent.
                NewJDialog dialog = new NewJDialog( new javax.swing.JFrame( ), true );
                dialog.addWindowListener( new java.awt.event.WindowAdapter( ) {
                    @Override
                    public void windowClosing( java.awt.event.WindowEvent e ) {
                        // Exits the whole process when the dialog closes, beyond the dispose set
                        // in initComponents.
                        System.exit( 0 );
                    }
                });
                dialog.setVisible( true );
            }
        });
    }

    /**
     * Set by "WSQ -> Stream" and read by "Stream -> WSQ"; Open uses local width and height that
     * hide the first two.
     */
    private int width, height, ppi;
    String comment_text;
    /**
     * Output slots for the stream decoder: width, height, ppi.
     */
    private int[ ] imageProperties = new int[ 3 ];
    double bitrate;

    /**
     * The first two hold the WSQ file bytes and their decoded pixels; the last two hold the
     * mirrored pixels and their WSQ encoding.
     */
    private byte input_data_stream[ ], output_data_stream[ ], input_data_stream2[ ], output_data_stream2[ ];
    /**
     * Static and reassigned by every constructor call, so all instances share the most recent
     * color model.
     */
    private static DirectColorModel colorModel;
    private static DataBuffer dataBuffer;
    /**
     * data is the packed pixel array of the current image, shared with m_image through the data
     * buffer.
     */
    int [ ] data, bandMasks, dimension;

    /**
     * Static, but created inside initComponents, so each new dialog replaces them with new filter
     * objects.
     */
    private static FileNameExtensionFilter All_Images_Filter, WSQ_Filter, BMP_Filter, TIFF_Filter, TIF_Filter, JPEG_Filter, JPG_Filter, JP2_Filter, JPC_Filter, PNG_Filter, GIF_Filter, TGA_Filter, PCX_Filter, ICO_Filter, WMF_Filter, EMF_Filter, WBM_Filter, WBMP_Filter, SKA_Filter, MNG_Filter, JNG_Filter, PNM_Filter, PBM_Filter, PGM_Filter, PPM_Filter, RAS_Filter, RAW_Filter, CRW_Filter, CR2_Filter, DNG_Filter, ARW_Filter, ERF_Filter, F3FR_Filter, DCR_Filter, X3F_Filter, MEF_Filter, RAF_Filter, MRW_Filter, PEF_Filter, SR2_Filter, ORF_Filter;

    private static WSQ_library m_wsq_library = null;
	/**
	 * The image currently shown, replaced by Open and by "WSQ -> Stream", and read by Save.
	 */
	private static BufferedImage m_image = null;
	/**
	 * Start empty and hold the parent folder of the last approved save and open choices
	 * respectively.
	 */
	String lastSaveFolder = "";
	String lastOpenFolder = "";

    // Variables declaration
    private javax.swing.JButton OpenButton;
    private javax.swing.JButton RegisterButton;
    private javax.swing.JButton SaveButton;
    private javax.swing.JButton StreamToWSQbutton;
    private javax.swing.JButton WSQtoStreamButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration
    Rectangle rectangle_bounds = null;
    JScrollBar horizontal_scroll_bar = null;
    JScrollBar vertical_scroll_bar = null;
}
