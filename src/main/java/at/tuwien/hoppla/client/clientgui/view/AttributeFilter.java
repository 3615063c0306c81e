/*
 * Pairs one collection attribute with the filter items offered for it; CollectionFilter keeps a
 * node only when a selected item of each such pair matches.
 */
package at.tuwien.hoppla.client.clientgui.view;

import java.util.Vector;

public class AttributeFilter {
    private CollectionAttributes attribute = null;
    private Vector<FilterItem> filterItems = null;

    public AttributeFilter(CollectionAttributes attribute, Vector<FilterItem> filterItems) {
        this.attribute = attribute;
        this.filterItems = filterItems;
    }

    public CollectionAttributes getAttribute() {
        return attribute;
    }

    public Vector<FilterItem> getFilterItems() {
        return filterItems;
    }

}
