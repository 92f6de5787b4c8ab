/*
 * Builds a text-only PDF from an HTML file. The file is read from htmlPath, not from the WebView,
 * stripped of script and style blocks, turned into plain text, wrapped to the page width and split
 * into pages of a fixed line count. PrintWebViewClient calls print once the page has loaded, so
 * the fields must be set before then. The callback hears false when an IOException is thrown on
 * the way, and true otherwise.
 */
package print;

import android.content.Context;
import android.print.PrintAttributes;
import android.text.Html;
import android.webkit.WebView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Prints the page that webView has loaded (the html file at htmlPath) as a PDF file
 * outputDir/fileName on pages of mediaSize, and tells callback whether it worked.
 */
public class PdfPrintJob {

    public interface Callback {
        void onFinish(boolean success);
    }

    /**
     * In points: a half-inch margin, 11-point text and 14 points from one baseline to the next.
     */
    private static final float MARGIN = 36, FONT_SIZE = 11, LEADING = 14;
    /** A Unicode font (Latin, Greek, Cyrillic) that PDFBox carries, embedded in each PDF. */
    private static final String FONT = "/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf";

    public final Context context;
    public String fileName;
    public boolean openAfterPrint;
    public String htmlPath;
    public PrintAttributes.MediaSize mediaSize;
    public String outputDir;
    public Callback callback;
    public WebView webView;

    public PdfPrintJob(Context context) {
        this.context = context;
    }

    public void print() {
        boolean success = true;
        try (PDDocument document = new PDDocument()) {
            PDFont font = PDType0Font.load(document, PDDocument.class.getResourceAsStream(FONT));
            // The page's scripts are not part of its text.
            String html = new String(Files.readAllBytes(Paths.get(htmlPath))).replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
            String text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
            // The media size is in thousandths of an inch, PDF pages in points (1/72 inch).
            PDRectangle size = new PDRectangle(mediaSize.getWidthMils() * 72 / 1000f, mediaSize.getHeightMils() * 72 / 1000f);
            ArrayList<String> lines = wrap(text, font, size.getWidth() - 2 * MARGIN);
            // For a 792-point page, (792 - 72) / 14 = 51.4, so each page holds 51 lines.
            int perPage = (int) ((size.getHeight() - 2 * MARGIN) / LEADING);
            // The start == 0 test makes a first page even when there are no lines.
            for (int start = 0; start == 0 || start < lines.size(); start += perPage) {
                PDPage page = new PDPage(size);
                document.addPage(page);
                try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                    stream.beginText();
                    stream.setFont(font, FONT_SIZE);
                    stream.setLeading(LEADING);
                    // Text is placed by its baseline, so the first line sits one font size below
                    // the top margin: 792 - 36 - 11 = 745.
                    stream.newLineAtOffset(MARGIN, size.getHeight() - MARGIN - FONT_SIZE);
                    // 120 lines at 51 a page give the ranges 0-51, 51-102 and 102-120.
                    for (String line : lines.subList(start, Math.min(lines.size(), start + perPage))) {
                        stream.showText(line);
                        stream.newLine();
                    }
                    stream.endText();
                }
            }
            document.save(new File(outputDir, fileName));
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        callback.onFinish(success);
    }

    /** Breaks the text into lines that fit the width; characters the font lacks become '?'. */
    private static ArrayList<String> wrap(String text, PDFont font, float width) throws IOException {
        ArrayList<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n")) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.trim().split("\\s+")) {
                StringBuilder printable = new StringBuilder();
                for (char c : word.toCharArray()) {
                    try {
                        font.encode(String.valueOf(c));
                        printable.append(c);
                    } catch (IllegalArgumentException e) {
                        printable.append('?');
                    }
                }
                String candidate = line.length() == 0 ? printable.toString() : line + " " + printable;
                // getStringWidth is in thousandths of the font size, hence / 1000 * FONT_SIZE. The
                // line.length() test puts a word wider than the line on a line of its own,
                // unbroken.
                if (line.length() > 0 && font.getStringWidth(candidate) / 1000 * FONT_SIZE > width) {
                    lines.add(line.toString());
                    line = new StringBuilder(printable);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            // An empty paragraph still adds an empty line, so blank lines in the text are kept.
            lines.add(line.toString());
        }
        return lines;
    }
}
