/*
 * Builds the collection profile in one walk over every source root. The walker callback reads each
 * element's last version and passes every value of each format property named after an
 * IdentificationService to count. count accumulates the results per service and format entry in a
 * shared map. The map's entries, in the order first met, become the profile's format list.
 */
package at.tuwien.ifs.hoppla.profile;

import at.tuwien.hoppla.client.TreeWalker;
import at.tuwien.hoppla.client.TreeWalkerCallback;
import at.tuwien.hoppla.client.TreeWalkerCollectionImpl;
import at.tuwien.hoppla.client.TreeWalkerImpl;
import at.tuwien.hoppla.client.api.administration.PersistentStrategyType;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.datamodel.VersionCharacteristic;
import at.tuwien.hoppla.client.api.migration.CharacterisationInfomation;
import at.tuwien.hoppla.client.api.migration.CollectionProfile;
import at.tuwien.hoppla.client.api.migration.CollectionProfiler;
import at.tuwien.hoppla.client.api.migration.FormatInformation;
import at.tuwien.hoppla.client.api.migration.IdentificationService;
import at.tuwien.hoppla.client.datamodel.CharacterisationInformationImpl;
import at.tuwien.hoppla.client.datamodel.CollectionProfileImpl;
import at.tuwien.hoppla.client.datamodel.FormatInformationImpl;
import at.tuwien.hoppla.client.datamodel.GeneralInformationImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Profiles the last versions of a project's elements: for each format an identification service
 * ("extension", "droid") gave them, the number and size of the files and the characteristics each
 * characterisation tool found.
 */
public class CollectionProfilerImpl implements CollectionProfiler {

	/**
	 * In memory the walk follows the tree just acquired; from the database it follows the stored
	 * collection.
	 */
	public CollectionProfile profileCollection(Project p, PersistentStrategyType type) {
		final TreeWalker walker = type == PersistentStrategyType.memory ? new TreeWalkerImpl()
				: new TreeWalkerCollectionImpl();
		// key: service and format identifier
		final Map<String, FormatInformationImpl> formats = new LinkedHashMap<String, FormatInformationImpl>();
		walker.addCallback(new TreeWalkerCallback() {
			public void callback(Folder folder, Element element) {
				Version version = element.getLastVersion();
				for (Property format : version.getProperties().getFormats()) {
					// Only format properties whose name exactly equals an enum constant's name are
					// counted; all others are ignored.
					for (IdentificationService service : IdentificationService.values()) {
						if (service.name().equals(format.getName())) {
							// A version with two values from one service is counted under both
							// formats, so file counts can add up to more than the number of
							// elements.
							for (Value value : format.getValues()) {
								count(formats, service.name(), value.getValue(), version);
							}
						}
					}
				}
			}
		});
		for (Source source : p.getSources()) {
			walker.walk(source.getRoot());
		}
		return new CollectionProfileImpl(new ArrayList<FormatInformation>(formats.values()));
	}

	private static void count(Map<String, FormatInformationImpl> formats, String service, String format,
			Version version) {
		// Entries are keyed like "extension:pdf", so the same format identifier from two services
		// gives two separate entries.
		FormatInformationImpl info = formats.get(service + ':' + format);
		if (info == null) {
			info = new FormatInformationImpl(new GeneralInformationImpl(),
					new ArrayList<CharacterisationInfomation>(), service, format);
			formats.put(service + ':' + format, info);
		}
		GeneralInformationImpl general = (GeneralInformationImpl) info.getGeneralInformation();
		// Each call adds one file and the version's size, so versions of 1000 and 500 bytes give 2
		// files and a sum of 1500.
		general.setNumberOfFiles(general.getNumberOfFiles() + 1);
		general.setSizeSum(general.getSizeSum() + version.getProperties().getSize());
		// one characterisation information per tool, holding what the tool found in these files
		for (VersionCharacteristic characteristic : version.getCharacteristics()) {
			CharacterisationInfomation tool = null;
			// A linear search by service id. Entries are created below only when none matches, so
			// at most one ever exists per id.
			for (CharacterisationInfomation c : info.getCharacterisationInformation()) {
				if (c.getServiceId() == characteristic.getCharacterisationRuleId()) {
					tool = c;
				}
			}
			if (tool == null) {
				tool = new CharacterisationInformationImpl(characteristic.getCharacterisationRuleId(),
						new ArrayList<Property>());
				info.getCharacterisationInformation().add(tool);
			}
			// Hands over a copy of the version's characteristics, so the list added is not the
			// version's own.
			tool.addAll(new ArrayList<Property>(characteristic.getCharacteristics()));
		}
	}
}
