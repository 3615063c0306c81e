/*
 * Carries, as plain settable fields, the values JHOVE reported for one file: where it is, which
 * module handled it, and its size, format, version, status, mime type and dates. Nothing is parsed
 * or checked here, and every field stays null until its setter is called.
 */
package at.tuwien.hoppla.client.jhove;

/**
 * What JHOVE reported about one file.
 */
public class JHoveFileProperty {

	/**
	 * The dates are kept exactly as the strings given to the setters, with no conversion or format
	 * check.
	 */
	private String extractionDate;
	private String fileURI;
	private String jhoveModuleName;
	/**
	 * Boxed, so an unknown size can be null rather than zero.
	 */
	private Long fileSize;
	private String format;
	private String status;
	private String mimetype;
	private String version;
	private String lastModified;

	public String getExtractionDate() { return extractionDate; }
	public void setExtractionDate(String extractionDate) { this.extractionDate = extractionDate; }
	public String getFileURI() { return fileURI; }
	public void setFileURI(String fileURI) { this.fileURI = fileURI; }
	public String getJhoveModuleName() { return jhoveModuleName; }
	public void setJhoveModuleName(String jhoveModuleName) { this.jhoveModuleName = jhoveModuleName; }
	public Long getFileSize() { return fileSize; }
	public void setFileSize(Long fileSize) { this.fileSize = fileSize; }
	public String getFormat() { return format; }
	public void setFormat(String format) { this.format = format; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getMimetype() { return mimetype; }
	public void setMimetype(String mimetype) { this.mimetype = mimetype; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getLastModified() { return lastModified; }
	public void setLastModified(String lastModified) { this.lastModified = lastModified; }
}
