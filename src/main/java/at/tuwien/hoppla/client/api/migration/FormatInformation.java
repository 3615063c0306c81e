/*
 * Describes one format by its identifying service and identifier, general file information, and a
 * list of characterisation results.
 */
package at.tuwien.hoppla.client.api.migration;

import java.util.List;

public interface FormatInformation {

	public String getFormatService();

	public String getFormatIdentifier();

	public GeneralInformation getGeneralInformation();

	public List<CharacterisationInfomation> getCharacterisationInformation();

}
