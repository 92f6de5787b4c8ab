package com.tormerio.filetranslator.pdftrans;

import java.io.File;

import print.PdfPrintJob;

/**
 * Passes the task, the target PDF file and its folder name to the print job.
 */
public final class PrintCallback implements PdfPrintJob.Callback {

    public final SavePdfTask savePdfTask;
    public final File pdfFile;
    public final String folderName;

    public PrintCallback(SavePdfTask savePdfTask, File pdfFile, String folderName) {
        this.savePdfTask = savePdfTask;
        this.pdfFile = pdfFile;
        this.folderName = folderName;
    }
}
