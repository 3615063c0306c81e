/*
 * Warnings are only logged with their line number and parsing goes on; recoverable errors are
 * rethrown exactly like fatal ones, so the first error of either kind ends the parse with that
 * SAXParseException.
 */
package at.tuwien.hoppla.client.discovery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Logs warnings of the service file parser and stops it on errors.
 */
public class SMErrorHandler implements ErrorHandler {

	private static final Logger LOG = LoggerFactory.getLogger(SMErrorHandler.class);

	public void warning(SAXParseException exception) throws SAXException {
		LOG.warn("Service file line {}: {}", exception.getLineNumber(), exception.getMessage());
	}

	public void error(SAXParseException exception) throws SAXException {
		throw exception;
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}
}
