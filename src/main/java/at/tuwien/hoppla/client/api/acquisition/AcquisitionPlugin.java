package at.tuwien.hoppla.client.api.acquisition;

/**
 * plugin types.
 */
public enum AcquisitionPlugin {

  /**
   * filesystem plugin.
   */
  HD,
  /**
   * mail plugin.
   */
  MAIL,
  /**
   * ssh plugin.
   */
  SSH
}
