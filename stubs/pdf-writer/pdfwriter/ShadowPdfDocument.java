/*
 * Gives each page a bitmap canvas of the full page size, so the page's content rectangle is
 * ignored, and writes every page without a content stream, so a reader shows it blank.
 */
package pdfwriter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/**
 * Stand-in for the phone's PDF writer behind android.graphics.pdf.PdfDocument (Skia's PDF back
 * end, a renderer), which the host running the app under Robolectric does not have. Registered for
 * every run, the start and all tests, in src/test/resources/robolectric.properties. A page's canvas
 * draws on a bitmap of the page's size; the file written is a well-formed PDF with one page per
 * finished page, at that page's size. What is drawn on a page is not kept.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    @RealObject
    private PdfDocument document;

    @Implementation
    protected long nativeCreateDocument() {
        return 1; // a handle other than 0: the document is open
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        ReflectionHelpers.callInstanceMethod(document, "throwIfClosed");
        ReflectionHelpers.callInstanceMethod(document, "throwIfCurrentPageNotFinished");
        Canvas canvas = new Canvas(Bitmap.createBitmap(
                pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888));
        PdfDocument.Page page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                from(Canvas.class, canvas), from(PdfDocument.PageInfo.class, pageInfo));
        ReflectionHelpers.setField(document, "mCurrentPage", page);
        return page;
    }

    @Implementation
    protected void nativeWriteTo(long nativeDocument, OutputStream out, byte[] chunk) throws IOException {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("");
        for (PdfDocument.PageInfo page : document.getPages()) {
            kids.append(objects.size() + 1).append(" 0 R ");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page.getPageWidth() + " "
                    + page.getPageHeight() + "] >>");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + document.getPages().size() + " >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
    }
}
