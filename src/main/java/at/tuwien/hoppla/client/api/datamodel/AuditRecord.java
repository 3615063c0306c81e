package at.tuwien.hoppla.client.api.datamodel;

import java.util.Date;

/**
 * records of past events.
 */
public interface AuditRecord {

  /**
   * returns action or null.
   */
  String getAction();

  /**
   * sets action.
   * 
   */
  void setAction(String action);

  /**
   * returns date or null.
   */
  Date getDate();

  /**
   * sets date.
   * 
   */
  void setDate(Date date);

  /**
   * returns processType or null.
   */
  String getProcessType();

  /**
   * sets processType.
   * 
   */
  void setProcessType(String process);

  /**
   * returns component or null.
   */
  String getComponent();

  /**
   * sets component.
   * 
   */
  void setComponent(String component);

  /**
   * returns log or null.
   */
  String getLog();

  /**
   * sets log.
   * 
   */
  void setLog(String log);
}
