package at.tuwien.hoppla.client.api.datamodel;

/**
 * plugin types for storage.
 */
public enum StoragePlugin {

  /**
   * filesystem plugin.
   */
  HD,
  /**
   * optical disk plugin.
   */
  DVD,
  /**
   * compact disk plugin.
   */
  CD,

  /**
  * ssh plugin.
  */
  SSH,

  /**
  * iso image plugin.
  */
  ISO;
}
