package com.zenvolio.service.util.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PdfDocuments {

	/**
	 * Create a PDF document
	 */
	public static Document createDocument(String path) throws DocumentException, FileNotFoundException {
		// The returned document is open and holds the file stream; pass it to closeDocument, or
		// the file stays incomplete.
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(path));
		document.open();
		document.setPageSize(PageSize.A4);
		document.addCreationDate();
		return document;
	}

	/**
	 * Add a image to a PDF document, the image will be scaled to fit the page
	 */
	public static void addImagePage(Document document, String imagePath) throws DocumentException, IOException {
		document.newPage();
		Image image = Image.getInstance(imagePath);
		// Keeps the aspect ratio; a 1000x500 image becomes 595x297.5 points and is then centred at
		// a y of 272.25.
		image.scaleToFit(PageSize.A4.getWidth(), PageSize.A4.getHeight());
		image.setAbsolutePosition((PageSize.A4.getWidth() - image.getScaledWidth()) / 2,
				(PageSize.A4.getHeight() - image.getScaledHeight()) / 2);
		document.add(image);
	}

	/**
	 * Close a PDF document and flush it to disk.
	 */
	public static void closeDocument(Document document) {
		document.close();
	}

}
