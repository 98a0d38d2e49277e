package com.klg.jclass.sreport.ttf;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.fontbox.ttf.OS2WindowsMetricsTable;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.RandomAccessReadBuffer;

/**
 * The description of a TrueType font the RTF font table needs: its IBM family class, pitch and
 * PANOSE numbers. The table reading is done by fontbox.
 */
public class TTFFile {
    /** The font was read. */
    public static final int STATUS_OK = 1;
    /** The file was read, but holds no font of the given name; its first font was used. */
    public static final int STATUS_NAME_NOT_FOUND = 2;
    /** The file could not be read as a TrueType font. */
    public static final int STATUS_FAILED = 3;

    protected int status = STATUS_FAILED;
    protected String statusMessage = "TrueType font not read";
    protected int familyClass;
    protected boolean fixedPitch;
    protected byte[] panose;

    /**
     * Reads the font of the given PostScript name from the file (a .ttf or a .ttc collection).
     */
    public void readFont(FontFileReader in, String name) throws IOException {
	byte[] bytes = in.getAllBytes();
	final List fonts = new ArrayList();
	try {
	    if (bytes.length > 4 && bytes[0] == 't' && bytes[1] == 't' && bytes[2] == 'c' && bytes[3] == 'f') {
		new TrueTypeCollection(new ByteArrayInputStream(bytes)).processAllFonts(
		    new TrueTypeCollection.TrueTypeFontProcessor() {
			public void process(TrueTypeFont ttf) {
			    fonts.add(ttf);
			}
		    });
	    } else {
		fonts.add(new TTFParser().parse(new RandomAccessReadBuffer(bytes)));
	    }
	} catch (IOException e) {
	    status = STATUS_FAILED;
	    statusMessage = "Cannot read TrueType font " + name + ": " + e.getMessage();
	    return;
	}
	if (fonts.isEmpty()) {
	    status = STATUS_FAILED;
	    statusMessage = "No TrueType font in the file of " + name;
	    return;
	}
	TrueTypeFont font = (TrueTypeFont) fonts.get(0);
	status = STATUS_NAME_NOT_FOUND;
	statusMessage = "TrueType font " + name + " not found, the first font of its file is used";
	for (int i = 0; i < fonts.size(); i++) {
	    TrueTypeFont f = (TrueTypeFont) fonts.get(i);
	    if (name != null && name.equals(f.getName())) {
		font = f;
		status = STATUS_OK;
		statusMessage = "";
		break;
	    }
	}
	fixedPitch = font.getPostScript() != null && font.getPostScript().getIsFixedPitch() != 0;
	OS2WindowsMetricsTable os2 = font.getOS2Windows();
	if (os2 != null) {
	    familyClass = os2.getFamilyClass();
	    // the class is the high byte of sFamilyClass, the subclass the low one
	    if (familyClass > 0xFF)
		familyClass >>= 8;
	    panose = os2.getPanose();
	}
    }

    public int getStatus() {
	return status;
    }

    public String getStatusMessage() {
	return statusMessage;
    }

    /** The class of the font's IBM font family class (OS/2 sFamilyClass, high byte). */
    public int getIBMFamilyClass() {
	return familyClass;
    }

    public boolean isFixedPitch() {
	return fixedPitch;
    }

    /** The 10 PANOSE classification numbers, or null. */
    public byte[] getPanose() {
	return panose;
    }
}
