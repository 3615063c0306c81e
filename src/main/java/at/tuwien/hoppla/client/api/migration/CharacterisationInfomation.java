/*
 * Groups Property characteristics under one service id, with one method to read the list and two
 * to add single or several entries.
 */
package at.tuwien.hoppla.client.api.migration;

import at.tuwien.hoppla.client.api.datamodel.Property;

import java.util.List;

public interface CharacterisationInfomation {

	public long getServiceId();

	public List<Property> getCharacteristics();

	public void add(Property characteristic);

	public void addAll(List<Property> characteristics);
}
