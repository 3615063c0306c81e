/*
 * Empty type that CollectionFilter subclasses return as list entries; holds no state.
 */
package at.tuwien.hoppla.client.treeanalyzer;

public class FilterValue {
}
