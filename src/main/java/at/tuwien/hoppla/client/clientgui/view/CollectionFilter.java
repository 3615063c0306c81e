/*
 * Filters a fixed list of collection nodes by attribute filters, a version choice and a filename
 * wildcard, then recounts how many remaining nodes each filter item matches. filterCollection
 * applies the attribute and version tests, removes duplicates by equals and narrows by filename.
 * It then overwrites every item's number, so the counts describe the latest result. The version
 * filter and search string are state that must be set before the call.
 */
package at.tuwien.hoppla.client.clientgui.view;

import at.tuwien.hoppla.client.clientgui.view.treenodes.CollectionNode;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;

public class CollectionFilter {
    private Vector<CollectionNode> data = null;

    public static enum VersionFilter {
        FIRST,
        LAST,
        FIRST_AND_LAST,
        ALL
    };
    /**
     * ALL by default, which leaves attribute matches as they are.
     */
    private VersionFilter versionFilter = VersionFilter.ALL;

    /**
     * Null means no filename filtering. Otherwise it is a wildcard using * and ?, matched against
     * each node's file name.
     */
    private String searchString = null;

    public CollectionFilter(Vector<CollectionNode> data) {
        this.data = data;
    }

    public VersionFilter getVersionFilter() {
        return versionFilter;
    }

    public void setVersionFilter(VersionFilter versionFilter) {
        this.versionFilter = versionFilter;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public Vector<CollectionNode> filterCollection(Vector<AttributeFilter> filterList) {
        Vector<CollectionNode> filteredData = new Vector<CollectionNode>();

        // A node passes when, for every attribute filter, at least one selected item matches its
        // value. An empty filterList lets every node pass, and a filter with no selected items
        // rejects every node.
        for(CollectionNode node : data) {
            boolean itemMatchesAllFilters = true;

            Iterator<AttributeFilter> attrIt = filterList.iterator();
            while(itemMatchesAllFilters && attrIt.hasNext()) {
                AttributeFilter af =  attrIt.next();
                CollectionAttributes attr = af.getAttribute();
                boolean itemMatchesFilter = false;

                Iterator<FilterItem> filterIt = af.getFilterItems().iterator();
                while(!itemMatchesFilter && filterIt.hasNext()) {
                    FilterItem item = filterIt.next();
                    if (item.isSelected()) {
                        itemMatchesFilter = item.isInFilter(node.getAttribute(attr));
                        // The version test runs only after a value match. If the node fails it,
                        // the loop tries the remaining items, which fail the same test. ALL has no
                        // case, so the match stands.
                        if (itemMatchesFilter) {
                            switch (versionFilter) {
                                case FIRST:
                                    itemMatchesFilter = node.isFirstVersion();
                                    break;
                                case LAST:
                                    itemMatchesFilter = node.isLastVersion();
                                    break;
                                case FIRST_AND_LAST:
                                    itemMatchesFilter = (node.isFirstVersion() || node.isLastVersion());
                                    break;
                            }
                        }
                    }
                }

                itemMatchesAllFilters = itemMatchesFilter;
            }

            if (itemMatchesAllFilters)
                filteredData.add(node);
        }

        // compile de-double list
        Vector<CollectionNode> filteredVersions = eliminateDoubleItems(filteredData);
        // filter list by filename
        Vector<CollectionNode> filteredNames = filterByName(filteredVersions);



        // recount the filter items over the de-doubled and searched list
        for(AttributeFilter f : filterList) for(FilterItem i : f.getFilterItems()) i.setNumber(0);

        // The counts cover all items, selected or not, over the final list; a node that matches
        // two items of one filter adds to both.
        for(CollectionNode n : filteredNames)
            for(AttributeFilter f : filterList)
                for(FilterItem i : f.getFilterItems())
                    if(i.isInFilter(n.getAttribute(f.getAttribute())))
                        i.setNumber(i.getNumber() + 1);

        return filteredNames;
    }

    private Vector<CollectionNode> eliminateDoubleItems(Vector<CollectionNode> data) {
        Vector<CollectionNode> retVal = new Vector<CollectionNode>();

        // Duplicates are found with contains, which uses equals; the first occurrence is kept and
        // the order is preserved.
        for(CollectionNode n : data)
            if(!retVal.contains(n))
                retVal.add(n);

        return retVal;
    }

    private Vector<CollectionNode> filterByName(Vector<CollectionNode> data) {
        if (searchString == null) return data; // no need to filter

        Vector<CollectionNode> retVal = new Vector<CollectionNode>();
        HashMap<String, CollectionNode> hs = new HashMap<String, CollectionNode>();

        // Keyed by pathname, so nodes that share a path collapse to the last one put. The result
        // follows HashMap iteration order, not input order.
        for(CollectionNode n : data)
            hs.put(n.getPathname(), n);

        String substr = new String();
        for(String s : hs.keySet()) {

            // Takes the text after the last File.separatorChar; with no separator, lastIndexOf
            // gives -1 and the whole path is used.
            substr = s.substring(s.lastIndexOf(File.separatorChar) + 1);

            if (Pattern.matches(wildcardToRegex(searchString), substr))
                retVal.add(hs.get(s));
        }

        return retVal;
    }

    /**
     * Translates * to .* and ? to ., escapes regex metacharacters and anchors both ends. For
     * example, "*.tx?" becomes "^.*\.tx.$", which matches "notes.txt" but not "notes.tx".
     */
    private static String wildcardToRegex(String wildcard){
        StringBuffer regex = new StringBuffer(wildcard.length());
        regex.append('^');
        for (int i = 0, is = wildcard.length(); i < is; i++) {
            char c = wildcard.charAt(i);
            switch(c) {
                case '*':
                    regex.append(".*");
                    break;
                case '?':
                    regex.append(".");
                    break;
                // escape special regex chars
                case '\\':
                case '^':
                case '$':
                case '.':
                case '[':
                case ']':
                case '|':
                case '(':
                case ')':
                case '{':
                case '}':
                case '+':
                    regex.append("\\");
                    regex.append(c);
                    break;
                default:
                    regex.append(c);
            }
        }
        regex.append('$');
        return(regex.toString());
    }
}
