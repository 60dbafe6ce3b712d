/*
 * Converts IDoc documents to and from XML text by routing every overload to a workhorse method
 * that builds a fresh DefaultIDocXMLParser or DefaultIDocXMLRenderer for each call. Parse
 * overloads default the format to null, options to 0 and both release strings to null, and String
 * input is wrapped in a StringReader and sent down the Reader path. Render overloads default the
 * format to IDocXMLFormat.SAP_RELEASE_610, the encoding to null and options to 0, and
 * String-returning renders write into a StringWriter and return its text. The only state kept
 * between calls is the factory given to the constructor.
 */
package com.sap.conn.idoc.rt.xml;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocParseException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocXMLFormat;
import com.sap.conn.idoc.IDocXMLProcessor;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Reference implementation of IDocXMLProcessor interface
 */
public class DefaultIDocXMLProcessor implements IDocXMLProcessor {

    /**
     * Handed to every parser this class creates; the renderers are built without it, so it matters
     * only for parsing.
     */
    private IDocFactory iDocFactory = null;

    /**
     * Stores the factory as given, with no null check, so a null factory reaches each parser
     * unchanged.
     */
    public DefaultIDocXMLProcessor(IDocFactory iDocFactory) {
        this.iDocFactory = iDocFactory;
    }

    /**
     * Shortest String form: it fills null format, options 0 and null releases, so the six-argument
     * String overload does all the work.
     */
    public IDocDocumentList parse(IDocRepository repository, String xmlString) throws IDocParseException {
        return parse(repository, xmlString, null, 0, null, null);
    }

    public IDocDocumentList parse(IDocRepository repository, String xmlString, IDocXMLFormat format) throws IDocParseException {
        return parse(repository, xmlString, format, 0, null, null);
    }

    public IDocDocumentList parse(IDocRepository repository, String xmlString, int options) throws IDocParseException {
        return parse(repository, xmlString, null, options, null, null);
    }

    public IDocDocumentList parse(IDocRepository repository, String xmlString, int options, String systemRelease,
            String applicationRelease) throws IDocParseException {
        return parse(repository, xmlString, null, options, systemRelease, applicationRelease);
    }

    public IDocDocumentList parse(IDocRepository repository, String xmlString, IDocXMLFormat format, int options)
            throws IDocParseException {
        return parse(repository, xmlString, format, options, null, null);
    }

    /**
     * Wraps the string in a StringReader and delegates to the six-argument Reader overload with
     * identical arguments. If an IOException is caught, the result stays at its initial null and
     * the caller gets null instead of an exception.
     */
    public IDocDocumentList parse(IDocRepository repository, String xmlString, IDocXMLFormat format, int options,
            String systemRelease, String applicationRelease) throws IDocParseException {
        IDocDocumentList anIDocDocumentList = null;

        try {
            // The reader works over the in-memory string, so reading from it involves no file or
            // network access.
            StringReader xmlReader = new StringReader(xmlString);
            anIDocDocumentList = parse(repository, xmlReader, format, options, systemRelease, applicationRelease);
        } catch (IOException e) {
            // should not happen
        }

        // Null only when the catch branch ran; otherwise this is exactly what the parser returned.
        return anIDocDocumentList;
    }

    /**
     * InputStream overloads without release strings all end in the four-argument stream form,
     * which passes null for both releases.
     */
    public IDocDocumentList parse(IDocRepository repository, java.io.InputStream xmlStream) throws java.io.IOException,
            IDocParseException {
        return parse(repository, xmlStream, null, 0);
    }

    public IDocDocumentList parse(IDocRepository repository, java.io.InputStream xmlStream, IDocXMLFormat format)
            throws java.io.IOException, IDocParseException {
        return parse(repository, xmlStream, format, 0);
    }

    public IDocDocumentList parse(IDocRepository repository, java.io.InputStream xmlStream, int options)
            throws java.io.IOException, IDocParseException {
        return parse(repository, xmlStream, null, options);
    }

    public IDocDocumentList parse(IDocRepository repository, java.io.InputStream xmlStream, int options,
            String systemRelease, String applicationRelease) throws java.io.IOException, IDocParseException {
        return parse(repository, xmlStream, null, options, systemRelease, applicationRelease);
    }

    /**
     * Each call builds its own parser from the stored factory, the repository, the stream, format
     * and options, then runs parse() once; nothing from one call carries over to the next.
     */
    public IDocDocumentList parse(IDocRepository repository, java.io.InputStream xmlStream, IDocXMLFormat format,
            int options) throws java.io.IOException, IDocParseException {
        DefaultIDocXMLParser anIDocXMLParser = new DefaultIDocXMLParser(this.iDocFactory, repository, xmlStream,
                format, options, null, null);
        return anIDocXMLParser.parse();
    }

    /**
     * Same as the four-argument stream form, but forwards the release strings; that form equals
     * calling this one with both releases null.
     */
    public IDocDocumentList parse(IDocRepository repository, java.io.InputStream xmlStream, IDocXMLFormat format,
            int options, String systemRelease, String applicationRelease) throws java.io.IOException, IDocParseException {
        DefaultIDocXMLParser anIDocXMLParser = new DefaultIDocXMLParser(this.iDocFactory, repository, xmlStream,
                format, options, systemRelease, applicationRelease);
        return anIDocXMLParser.parse();
    }

    /**
     * Reader overloads mirror the InputStream ones: missing format becomes null, missing options
     * 0, missing releases null.
     */
    public IDocDocumentList parse(IDocRepository repository, java.io.Reader xmlReader) throws java.io.IOException,
            IDocParseException {
        return parse(repository, xmlReader, null, 0);
    }

    public IDocDocumentList parse(IDocRepository repository, java.io.Reader xmlReader, IDocXMLFormat format)
            throws java.io.IOException, IDocParseException {
        return parse(repository, xmlReader, format, 0);
    }

    public IDocDocumentList parse(IDocRepository repository, java.io.Reader xmlReader, int options)
            throws java.io.IOException, IDocParseException {
        return parse(repository, xmlReader, null, options);
    }

    public IDocDocumentList parse(IDocRepository repository, java.io.Reader xmlReader, int options,
            String systemRelease, String applicationRelease) throws java.io.IOException, IDocParseException {
        return parse(repository, xmlReader, null, options, systemRelease, applicationRelease);
    }

    /**
     * Builds a parser over the caller's reader with null releases and returns its result;
     * IOException and IDocParseException from the parser pass straight through.
     */
    public IDocDocumentList parse(IDocRepository repository, java.io.Reader xmlReader, IDocXMLFormat format, int options)
            throws java.io.IOException, IDocParseException {
        DefaultIDocXMLParser anIDocXMLParser = new DefaultIDocXMLParser(this.iDocFactory, repository, xmlReader,
                format, options, null, null);
        return anIDocXMLParser.parse();
    }


    /**
     * Full Reader form; the String overloads also end here, after wrapping their text in a
     * StringReader.
     */
    public IDocDocumentList parse(IDocRepository repository, java.io.Reader xmlReader, IDocXMLFormat format,
            int options, String systemRelease, String applicationRelease) throws java.io.IOException, IDocParseException {
        DefaultIDocXMLParser anIDocXMLParser = new DefaultIDocXMLParser(this.iDocFactory, repository, xmlReader,
                format, options, systemRelease, applicationRelease);
        return anIDocXMLParser.parse();
    }

    /**
     * Render defaults for a single document: format SAP_RELEASE_610, encoding null, options 0. For
     * example, render(idoc, 4) becomes render(idoc, SAP_RELEASE_610, null, 4).
     */
    public String render(IDocDocument idoc) {
        return render(idoc, IDocXMLFormat.SAP_RELEASE_610, null, 0);
    }

    public String render(IDocDocument idoc, IDocXMLFormat format) {
        return render(idoc, format, null, 0);
    }

    public String render(IDocDocument idoc, String encoding) {
        return render(idoc, IDocXMLFormat.SAP_RELEASE_610, encoding, 0);
    }

    public String render(IDocDocument idoc, int options) {
        return render(idoc, IDocXMLFormat.SAP_RELEASE_610, null, options);
    }

    public String render(IDocDocument idoc, IDocXMLFormat format, String encoding) {
        return render(idoc, format, encoding, 0);
    }

    public String render(IDocDocument idoc, IDocXMLFormat format, int options) {
        return render(idoc, format, null, options);
    }

    public String render(IDocDocument idoc, String encoding, int options) {
        return render(idoc, IDocXMLFormat.SAP_RELEASE_610, encoding, options);
    }

    /**
     * Renders into an in-memory StringWriter through the five-argument Writer overload, then
     * returns the buffered text. A caught IOException is discarded, so the caller receives
     * whatever had been written before it, possibly an empty string.
     */
    public String render(IDocDocument idoc, IDocXMLFormat format, String encoding, int options) {
        StringWriter xmlWriter = new StringWriter();

        try {
            render(idoc, xmlWriter, format, encoding, options);
        } catch (IOException e) {
            // should not happen
        }

        // Returns the whole buffer; nothing is trimmed or post-processed here.
        return xmlWriter.toString();
    }

    /**
     * Writer-based overloads declare IOException and let failures of the caller's writer
     * propagate, unlike the String-returning forms.
     */
    public void render(IDocDocument idoc, Writer xmlWriter) throws IOException {
        render(idoc, xmlWriter, IDocXMLFormat.SAP_RELEASE_610, null, 0);
    }

    public void render(IDocDocument idoc, Writer xmlWriter, IDocXMLFormat format) throws IOException {
        render(idoc, xmlWriter, format, null, 0);
    }

    public void render(IDocDocument idoc, Writer xmlWriter, String encoding) throws IOException {
        render(idoc, xmlWriter, IDocXMLFormat.SAP_RELEASE_610, encoding, 0);
    }

    public void render(IDocDocument idoc, Writer xmlWriter, int options) throws IOException {
        render(idoc, xmlWriter, IDocXMLFormat.SAP_RELEASE_610, null, options);
    }

    public void render(IDocDocument idoc, Writer xmlWriter, IDocXMLFormat format, String encoding) throws IOException {
        render(idoc, xmlWriter, format, encoding, 0);
    }

    public void render(IDocDocument idoc, Writer xmlWriter, IDocXMLFormat format, int options) throws IOException {
        render(idoc, xmlWriter, format, null, options);
    }

    public void render(IDocDocument idoc, Writer xmlWriter, String encoding, int options) throws IOException {
        render(idoc, xmlWriter, IDocXMLFormat.SAP_RELEASE_610, encoding, options);
    }

    /**
     * One renderer per call, given the document, the caller's writer, format, encoding and
     * options; the encoding is forwarded even when null, leaving its handling to the renderer.
     * This method neither flushes nor closes the writer.
     */
    public void render(IDocDocument idoc, Writer xmlWriter, IDocXMLFormat format, String encoding, int options)
            throws IOException {
        DefaultIDocXMLRenderer anIDocXMLRenderer = new DefaultIDocXMLRenderer(idoc, xmlWriter, format, encoding, options);
        anIDocXMLRenderer.render();
    }

    /**
     * List rendering mirrors the single-document overloads with the same defaults:
     * SAP_RELEASE_610, null encoding, options 0.
     */
    public String render(IDocDocumentList idocList) {
        return render(idocList, IDocXMLFormat.SAP_RELEASE_610, null, 0);
    }

    public String render(IDocDocumentList idocList, IDocXMLFormat format) {
        return render(idocList, format, null, 0);
    }

    public String render(IDocDocumentList idocList, String encoding) {
        return render(idocList, IDocXMLFormat.SAP_RELEASE_610, encoding, 0);
    }

    public String render(IDocDocumentList idocList, int options) {
        return render(idocList, IDocXMLFormat.SAP_RELEASE_610, null, options);
    }

    public String render(IDocDocumentList idocList, IDocXMLFormat format, String encoding) {
        return render(idocList, format, encoding, 0);
    }

    public String render(IDocDocumentList idocList, IDocXMLFormat format, int options) {
        return render(idocList, format, null, options);
    }

    public String render(IDocDocumentList idocList, String encoding, int options) {
        return render(idocList, IDocXMLFormat.SAP_RELEASE_610, encoding, options);
    }

    /**
     * Same buffering as the single-document String form: output goes to a StringWriter, a caught
     * IOException is dropped and the text written so far is returned.
     */
    public String render(IDocDocumentList idocList, IDocXMLFormat format, String encoding, int options) {
        StringWriter xmlWriter = new StringWriter();

        try {
            render(idocList, xmlWriter, format, encoding, options);
        } catch (IOException e) {
            // should not happen
        }

        return xmlWriter.toString();
    }

    /**
     * Writer overloads for lists fill the same defaults and end in the five-argument list form.
     */
    public void render(IDocDocumentList idocList, Writer xmlWriter) throws IOException {
        render(idocList, xmlWriter, IDocXMLFormat.SAP_RELEASE_610, null, 0);
    }

    public void render(IDocDocumentList idocList, Writer xmlWriter, IDocXMLFormat format) throws IOException {
        render(idocList, xmlWriter, format, null, 0);
    }

    public void render(IDocDocumentList idocList, Writer xmlWriter, String encoding) throws IOException {
        render(idocList, xmlWriter, IDocXMLFormat.SAP_RELEASE_610, encoding, 0);
    }

    public void render(IDocDocumentList idocList, Writer xmlWriter, int options) throws IOException {
        render(idocList, xmlWriter, IDocXMLFormat.SAP_RELEASE_610, null, options);
    }

    public void render(IDocDocumentList idocList, Writer xmlWriter, IDocXMLFormat format, String encoding)
            throws IOException {
        render(idocList, xmlWriter, format, encoding, 0);
    }

    public void render(IDocDocumentList idocList, Writer xmlWriter, IDocXMLFormat format, int options)
            throws IOException {
        render(idocList, xmlWriter, format, null, options);
    }

    public void render(IDocDocumentList idocList, Writer xmlWriter, String encoding, int options) throws IOException {
        render(idocList, xmlWriter, IDocXMLFormat.SAP_RELEASE_610, encoding, options);
    }

    /**
     * Builds one renderer over the whole list, so all documents are written by a single render()
     * call into the caller's writer.
     */
    public void render(IDocDocumentList idocList, Writer xmlWriter, IDocXMLFormat format, String encoding, int options)
            throws IOException {
        DefaultIDocXMLRenderer anIDocXMLRenderer = new DefaultIDocXMLRenderer(idocList, xmlWriter, format, encoding,
                options);
        anIDocXMLRenderer.render();
    }

}
