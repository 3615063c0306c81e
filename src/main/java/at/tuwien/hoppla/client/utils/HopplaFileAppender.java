package at.tuwien.hoppla.client.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;

/**
 * Class used to instantiate a file appender for
 * the apache log4j
 * 
 *
 */
public class HopplaFileAppender extends FileAppender{

 private static final String LOG_PATH = "logs/";
 private static final String LOG_NAME = "log_";
 private static final String LOG_EXT = ".log";
	
 public HopplaFileAppender(){
	 super();
	 
	 SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
	 // The date is taken once at construction, giving logs/log_yyyyMMdd.log relative to the
	 // working directory; the name does not change at midnight.
	 this.setFile(LOG_PATH+LOG_NAME+formatter.format(new Date())+LOG_EXT);
	 
	 //set the debug level only for the file
	 super.setThreshold(Level.DEBUG);
 }
}
