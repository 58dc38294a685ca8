/*
 * Builds a PDF report with the com.lowagie Document and PdfWriter. documentPrepare creates the
 * output file in the report directory, loads the page template, builds the photo-grid template and
 * opens the document. Each documentAdd fills the page template through
 * ReportGenerator.processMemEntry, parses the resulting HTML with HTMLWorker, appends the elements
 * and ends the page. photosAdd does the same for photos, up to six per page. The document and both
 * generators are fields shared by these calls, so documentPrepare must run first, and
 * documentFinalize ends the report.
 */
package de.quavinex.bluetooth1st.pdf;

import android.app.Activity;
import android.content.Context;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.pdf.PdfWriter;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.pm.PmTree;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportGenerationService {
    ReportGenerator generator;
    ReportGenerator photoGenerator;
    Document document;
    Font myFont;

    /**
     * True only between a documentPrepare that opened the document and the documentFinalize that
     * closes it.
     */
    public boolean isPrepared(){
        return (document != null) && document.isOpen();
    }

    public void documentPrepare(OutputStream outputStream) throws Exception{
        document = new Document();
        PdfWriter.getInstance(document, outputStream);
        // Margins are set before open() so that they already apply to the first page.
        document.setMargins(0.0f,0.0f,0.0f,0.0f);
        document.open();
    }

    public String documentPrepare(String documentFileName /* with no path */, Context context) throws Exception{
        File fileDir = Util.getReportDirectory();


        File fileOutput = new File(fileDir, documentFileName);

        // An existing report with the same name is deleted so the new file starts empty.
        if  (fileOutput.exists()) fileOutput.delete();
        FileOutputStream fileOutputStream = new FileOutputStream(fileOutput);

        // The page template is the raw resource chosen by
        // SafetyTestApplication.getLastPdfTemplate(); documentAdd may replace this generator
        // later.
        generator = new ReportGenerator(context.getResources().openRawResource(SafetyTestApplication.getLastPdfTemplate()));

        photoGenerator = new ReportGenerator(prepareTemplatePhoto());

        documentPrepare(fileOutputStream);

        // Registers the font under the alias "arial", which the photo template's font face names.
        FontFactory.register("assets/fonts/arial.ttf", "arial");

        return fileOutput.getAbsolutePath();
    }

    /**
     * Builds a 3 by 2 table whose cell n (1 to 6, counted row by row) holds the tags photoNpath
     * and photoNdesc; for example, row 1, column 0 gives 1*2+0+1 = 3. The tags have an empty
     * prefix and suffix, so a tag with no value leaves its spot empty.
     */
    private String prepareTemplatePhoto(){
        String htmlTemplate = "" +
                "<html>\n" +
                "<body>\n" +
                "<font size=\"10pt\" face=\"arial\" encoding=\"Identity-H\">\n" +
                "<br/>" +
                "<table border=\"0\" cellpadding=\"4\" cellspacing=\"0\" width=\"90%\" style=\"font-size: 10pt;\">";

        int rowLimit = 3;
        int colLimit = 2;
        for (int rowIndex = 0; rowIndex < rowLimit; rowIndex++){
            htmlTemplate += "<tr>\n";
            for (int colIndex = 0; colIndex < colLimit; colIndex++){
                htmlTemplate += "  <td align=\"center\" valign=\"top\">\n";
                    htmlTemplate += "    #@(photo" + (((rowIndex * colLimit + colIndex) + 1)) + "path)@#\n";
                    htmlTemplate += "    <table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
                    htmlTemplate += "      <tr>\n";
                    htmlTemplate += "        <td align=\"center\">\n";
                    htmlTemplate += "          #@(photo" + (((rowIndex * colLimit + colIndex) + 1)) + "desc)@#\n";
                    htmlTemplate += "        </td>\n";
                    htmlTemplate += "      </tr>\n";
                    htmlTemplate += "    </table>";
                htmlTemplate += "  </td>\n";
            }
            htmlTemplate += "</tr>\n";
        }
        htmlTemplate += "</table>\n";

        htmlTemplate += "</font>\n";
        htmlTemplate += "</body>\n" +
                        "</html>";
        return htmlTemplate;
    }

    /**
     * Closing writes out the PDF; document is null here unless documentPrepare has run.
     */
    public void documentFinalize() throws Exception{
        document.close();
    }

    /**
     * Returns the tree group index that the listener holds after the page is filled, or -1 if
     * parsing, adding or the page break fails.
     */
    public int documentAdd(Activity parentActivity, PmTree pmTree, int treeGroupIndex, Map<Integer, String> photoAvailable, boolean firstTest) throws Exception{

        // For later groups of a follow-up test, the generator switches to the visual-add template,
        // and this stays in place for all later calls.
        if (!firstTest && treeGroupIndex > 0){
            generator = new ReportGenerator(parentActivity.getResources().openRawResource(R.raw.template_visual_add));
        }

        ReportGenerationPageListenerImpl reportGenerationPageListenerImpl =
                new ReportGenerationPageListenerImpl(parentActivity, pmTree, treeGroupIndex, photoAvailable, Util.getDateNow(true));

        List<Element> parsedHTML;
        try {
            final StringReader preparedHTML = generator.processMemEntry(reportGenerationPageListenerImpl);
            parsedHTML = HTMLWorker.parseToList(preparedHTML, null);
        } catch (Throwable t){
            LogDump.e("PDF documentAdd err parseToList ex=" + t.getMessage());
            return -1;
        }

        if (parsedHTML == null) {
            LogDump.e("PDF documentAdd err HTMLWorker.parseToList");
            return -1;
        }
        for (Element element : parsedHTML) {
            if (!document.add(element)) {
                LogDump.e("PDF documentAdd err document.add");
                return -1;
            }
        }

        // Every successful call ends its content with a page break, so the next call starts on a
        // fresh page.
        if (!document.newPage()){
            LogDump.e("PDF documentAdd err document.newPage");
            return -1;
        }

        return reportGenerationPageListenerImpl.getTreeGroupIndex();
    }

    /**
     * Splits the photos into consecutive chunks of six, one page each. With 14 photos the counter
     * reaches 6 at idx 6 and adds 0..5, then reaches 6 at idx 12 and adds 6..11; after the loop it
     * is 2, so 12..13 go last. An empty list adds nothing and returns true. The first failing page
     * stops the loop and returns false.
     */
    public boolean photosAdd(Activity parentActivity, final List<ApplicationPhoto> photos) throws Exception{
        // subList returns views, so the chunks are taken from this copy rather than from the
        // caller's list.
        List<ApplicationPhoto> photosProcessed = new ArrayList<>(photos);
        int photoCounterTo4 = 0;
        for (int idx = 0; idx < photosProcessed.size(); idx++){
            if (photoCounterTo4 == 6){
                if (!photos4Add(parentActivity, photosProcessed.subList(idx - 6, idx)))
                    return false;
                photoCounterTo4 = 0;
            }
            photoCounterTo4++;
        }
        if (photoCounterTo4 > 0){
            if (!photos4Add(parentActivity, photosProcessed.subList(photosProcessed.size() - photoCounterTo4, photosProcessed.size())))
                return false;
        }
        return true;
    }

    /**
     * Fills the six-cell photo template through ReportGenerationPhotoListenerImpl and appends it
     * as one page; failures are logged or printed and returned as false instead of thrown.
     */
    private boolean photos4Add(Activity parentActivity, List<ApplicationPhoto> photos){
        try {
            ReportGenerationPhotoListenerImpl reportGenerationPhotoListenerImpl = new ReportGenerationPhotoListenerImpl(photos);

            List<Element> parsedHTML;
            try {
                final StringReader preparedHTML = photoGenerator.processMemEntry(reportGenerationPhotoListenerImpl);
                parsedHTML = HTMLWorker.parseToList(preparedHTML, null);
            } catch (Throwable t){
                LogDump.e("PDF photos4Add err parseToList ex=" + t.getMessage());
                return false;
            }
            if (parsedHTML == null) {
                LogDump.e("PDF photos4Add err HTMLWorker.parseToList null");
                return false;
            }
            for (Element element : parsedHTML) {
                if (!document.add(element)) {
                    LogDump.e("PDF photos4Add err document.add");
                    return false;
                }
            }
            if (!document.newPage()){
                LogDump.e("PDF photos4Add err document.newPage");
                return false;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (DocumentException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
