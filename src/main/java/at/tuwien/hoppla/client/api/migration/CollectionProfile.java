/*
 * Describes a collection only through the list of FormatInformation entries it returns.
 */
package at.tuwien.hoppla.client.api.migration;

import java.util.List;

public interface CollectionProfile {
	public List<FormatInformation> getFormatInformations();
}
