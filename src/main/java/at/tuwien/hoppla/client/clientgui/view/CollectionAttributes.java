/*
 * Enumerates the columns a collection view can show. Each constant supplies a localized header,
 * the value class of its column, and a comparator that reads that attribute from two
 * CollectionNode objects. Most comparators replace a missing value with a neutral default (an
 * empty string, zero or the epoch date), so a missing value sorts like that default; the Boolean
 * columns have no such default. SIZE, TYPE, FORMAT, EXTENSION and INGEST_DATE also turn a raw
 * attribute value into a FilterItem, and SIZE and INGEST_DATE fold per-value items into fixed
 * ranges through packFilterItems. Constants that override nothing keep the defaults at the bottom:
 * hideable, no filter item, and the item list returned unchanged.
 */
package at.tuwien.hoppla.client.clientgui.view;

import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.view.treenodes.CollectionNode;
import at.tuwien.hoppla.client.clientgui.view.treetable.TreeTableModel;

import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public enum CollectionAttributes {
    /**
     * Tree column of the table. It shares the "Collection.Name" header key with NAME and sorts by
     * the NAME attribute rather than its own, so sorting either column gives the same order.
     */
    TREENAME {
        @Override
        public String getLocaleName() {
            return LocaleUtil.getString("Collection.Name"); //$NON-NLS-1$
        }

        @Override
        public Class<?> getColumnClass() {
            // Reports the TreeTableModel class instead of a value type; unlike the other
            // constants, this class is not the type of the value its comparator reads.
            return TreeTableModel.class;
        }

        @Override
        public Comparator<CollectionNode> getComparator() {
            Comparator<CollectionNode> comp = new Comparator<CollectionNode>() {
                @Override
                public int compare(CollectionNode n1, CollectionNode n2) {
                    // Reads NAME, not TREENAME. A node without a name is ordered as an empty
                    // string, and the comparison ignores case, so "apple" sorts before "Banana".
                    String str1 = (String)n1.getAttribute(NAME);
                    if(str1 == null) str1 = new String(""); //$NON-NLS-1$
                    String str2 = (String)n2.getAttribute(NAME);
                    if(str2 == null) str2 = new String(""); //$NON-NLS-1$
                    return str1.compareToIgnoreCase(str2);
                }
            };
            return comp;
        }

        // Neither TREENAME nor NAME can be hidden; every other constant is hideable, through the
        // default or, for MIMETYPE, an explicit true.
        @Override
        public boolean isHideable() {
            return false;
        }
    },
    /**
     * Plain text name column with the same header key and the same comparator logic as TREENAME.
     */
    NAME {
        @Override
        public String getLocaleName() {
            return LocaleUtil.getString("Collection.Name"); //$NON-NLS-1$
        }

        @Override
        public Class<?> getColumnClass() {
            return String.class;
        }

        @Override
        public Comparator<CollectionNode> getComparator() {
            Comparator<CollectionNode> comp = new Comparator<CollectionNode>() {
                @Override
                public int compare(CollectionNode n1, CollectionNode n2) {
                    String str1 = (String)n1.getAttribute(NAME);
                    if(str1 == null) str1 = new String(""); //$NON-NLS-1$
                    String str2 = (String)n2.getAttribute(NAME);
                    if(str2 == null) str2 = new String(""); //$NON-NLS-1$
                    return str1.compareToIgnoreCase(str2);
                }
            };
            return comp;
        }

        @Override
        public boolean isHideable() {
            return false;
        }

    },
    /**
     * Sorts by full path, ignoring case, with a missing path treated as an empty string. It has no
     * filter item, so asFilterItem returns null for it.
     */
    PATHNAME {
        @Override
        public String getLocaleName() {
            return LocaleUtil.getString("Collection.PathName"); //$NON-NLS-1$
        }

        @Override
        public Class<?> getColumnClass() {
            return String.class;
        }

        @Override
        public Comparator<CollectionNode> getComparator() {
            Comparator<CollectionNode> comp = new Comparator<CollectionNode>() {
                @Override
                public int compare(CollectionNode n1, CollectionNode n2) {
                    String str1 = (String)n1.getAttribute(PATHNAME);
                    if(str1 == null) str1 = new String(""); //$NON-NLS-1$
                    String str2 = (String)n2.getAttribute(PATHNAME);
                    if(str2 == null) str2 = new String(""); //$NON-NLS-1$
                    return str1.compareToIgnoreCase(str2);
                }
            };
            return comp;
        }
    },
    /**
     * Size column holding Long values; the comparator treats a missing size as 0, so nodes without
     * a size sort together with zero-sized ones.
     */
    SIZE {
        @Override
        public String getLocaleName() {
            return LocaleUtil.getString("Collection.Size"); //$NON-NLS-1$
        }

        @Override
        public Class<?> getColumnClass() {
            return Long.class;
        }

        @Override
        public Comparator<CollectionNode> getComparator() {
            Comparator<CollectionNode> comp = new Comparator<CollectionNode>() {
                @Override
                public int compare(CollectionNode n1, CollectionNode n2) {
                    // The cast requires the SIZE attribute to be a Long, matching getColumnClass;
                    // a value of any other type throws ClassCastException.
                    Long size1 = (Long)n1.getAttribute(SIZE);
                    if(size1 == null) size1 = Long.valueOf(0);
                    Long size2 = (Long)n2.getAttribute(SIZE);
                    if(size2 == null) size2 = Long.valueOf(0);
                    return size1.compareTo(size2);
                }
            };
            return comp;
        }

        // Wraps one Long size in a SizeFilterItem tagged with SIZE, so the item carries the
        // attribute it filters.
        @Override
        public FilterItem asFilterItem(Object value) {
            Long val = (Long)value;
            SizeFilterItem item = new SizeFilterItem(val);
            item.setAttribute(SIZE);
            return item;
        }

        // Replaces per-size items with the range items from SizeFilterItem.getRangeItems. Each
        // input item's count is added to the number of every range whose isInFilter accepts its
        // size. For example, inputs of size 10 counted 2 and size 20 counted 3 that both fall in
        // one range raise that range's number by 5. An input that no range accepts adds nothing to
        // the result.
        @Override
        public Vector<FilterItem> packFilterItems(Vector<FilterItem> itemList) {
            Vector<FilterItem> packedList = SizeFilterItem.getRangeItems(this);
            Iterator<FilterItem> itemIt = itemList.iterator();
            while(itemIt.hasNext()) {
                // Every element of itemList must be a SizeFilterItem, or this cast throws
                // ClassCastException.
                SizeFilterItem item = (SizeFilterItem)itemIt.next();
                Iterator<FilterItem> packedIt = packedList.iterator();
                // The inner loop does not stop at the first matching range, so overlapping ranges
                // each receive the same count.
                while(packedIt.hasNext()) {
                    SizeFilterItem packedItem = (SizeFilterItem)packedIt.next();
                    if(packedItem.isInFilter(item.getSize()))
                        packedItem.setNumber(packedItem.getNumber() + item.getNumber());
                }
            }
            return packedList;
        }
    },
    /**
     * Text type column. Its comparator and filter item both work on the String TYPE value, and
     * because it has no packFilterItems override, its item list is returned unchanged.
     */
    TYPE {
        @Override
        public String getLocaleName() {
            return LocaleUtil.getString("Collection.Type"); //$NON-NLS-1$
        }

        @Override
        public Class<?> getColumnClass() {
            return String.class;
        }

        @Override
        public Comparator<CollectionNode> getComparator() {
            Comparator<CollectionNode> comp = new Comparator<CollectionNode>() {
                @Override
                public int compare(CollectionNode n1, CollectionNode n2) {
                    String str1 = (String)n1.getAttribute(TYPE);
                    if(str1 == null) str1 = new String(""); //$NON-NLS-1$
                    String str2 = (String)n2.getAttribute(TYPE);
                    if(str2 == null) str2 = new String(""); //$NON-NLS-1$
                    return str1.compareToIgnoreCase(str2);
                }
            };
            return comp;
        }

        // Each raw TYPE value becomes its own StringFilterItem. There is no null check here,
        // whereas INGEST_DATE returns null for a missing date.
        @Override
        public FilterItem asFilterItem(Object value) {
            String val = (String)value;
            StringFilterItem item = new StringFilterItem(val);
            item.setAttribute(TYPE);
            return item;
        }
    },
    /**
     * Same String handling as TYPE, but toString returns the localized header, so the constant
     * shows as its header text rather than "FORMAT" wherever it is turned into a string.
     */
    FORMAT {
        @Override
        public String getLocaleName() {
            return LocaleUtil.getString("Collection.Format"); //$NON-NLS-1$
        }

        @Override
        public Class<?> getColumnClass() {
            return String.class;
        }

        @Override
        public Comparator<CollectionNode> getComparator() {
            Comparator<CollectionNode> comp = new Comparator<CollectionNode>() {
                @Override
                public int compare(CollectionNode n1, CollectionNode n2) {
                    String str1 = (String)n1.getAttribute(FORMAT);
                    if(str1 == null) str1 = new String(""); //$NON-NLS-1$
                    String str2 = (String)n2.getAttribute(FORMAT);
                    if(str2 == null) str2 = new String(""); //$NON-NLS-1$
                    return str1.compareToIgnoreCase(str2);
                }
            };
            return comp;
        }

        @Override
        public FilterItem asFilterItem(Object value) {
            String val = (String)value;
            StringFilterItem item = new StringFilterItem(val);
            item.setAttribute(FORMAT);
            return item;
        }

        @Override
        public String toString() {
            return this.getLocaleName();
        }
    },
    /**
     * Behaves like FORMAT for its own EXTENSION attribute, including the localized toString.
     */
    EXTENSION {
        @Override
        public String getLocaleName() {
            return LocaleUtil.getString("Collection.Extension"); //$NON-NLS-1$
        }

        @Override
        public Class<?> getColumnClass() {
            return String.class;
        }

        @Override
        public Comparator<CollectionNode> getComparator() {
            Comparator<CollectionNode> comp = new Comparator<CollectionNode>() {
                @Override
                public int compare(CollectionNode n1, CollectionNode n2) {
                    String str1 = (String)n1.getAttribute(EXTENSION);
                    if(str1 == null) str1 = new String(""); //$NON-NLS-1$
                    String str2 = (String)n2.getAttribute(EXTENSION);
                    if(str2 == null) str2 = new String(""); //$NON-NLS-1$
                    return str1.compareToIgnoreCase(str2);
                }
            };
            return comp;
        }

        @Override
        public FilterItem asFilterItem(Object value) {
            String val = (String)value;
            StringFilterItem item = new StringFilterItem(val);
            item.setAttribute(EXTENSION);
            return item;
        }

        @Override
        public String toString() {
            return this.getLocaleName();
        }
    },
    /**
     * Date column; a missing date is replaced by new Date(0), the epoch, so undated nodes sort
     * before every later date.
     */
    INGEST_DATE {
        @Override
        public String getLocaleName() {
            return LocaleUtil.getString("Collection.IngestDate"); //$NON-NLS-1$
        }

        @Override
        public Class<?> getColumnClass() {
            return Date.class;
        }

        @Override
        public Comparator<CollectionNode> getComparator() {
            Comparator<CollectionNode> comp = new Comparator<CollectionNode>() {
                @Override
                public int compare(CollectionNode n1, CollectionNode n2) {
                    Date date1 = (Date)n1.getAttribute(INGEST_DATE);
                    if (date1 == null) date1 = new Date(0);
                    Date date2 = (Date)n2.getAttribute(INGEST_DATE);
                    if (date2 == null) date2 = new Date(0);
                    return date1.compareTo(date2);
                }
            };
            return comp;
        }

        @Override
        public FilterItem asFilterItem(Object value) {
            // Only a non-null date gives a DateFilterItem; a null value yields null, the same as
            // attributes that offer no filter item.
            if (value != null) {
                Date val = (Date)value;
                DateFilterItem item = new DateFilterItem(val);
                item.setAttribute(INGEST_DATE);
                return item;
            }
            return null;
        }

        // Folds per-date items into the ranges from DateFilterItem.getRangeItems the same way SIZE
        // folds sizes. Each input's count is added to every range whose isInFilter accepts its
        // date, and inputs that no range accepts are not carried into the result. Every input must
        // be a DateFilterItem.
        @Override
        public Vector<FilterItem> packFilterItems(Vector<FilterItem> itemList) {
            Vector<FilterItem> packedList = DateFilterItem.getRangeItems(this);
            Iterator<FilterItem> itemIt = itemList.iterator();
            while(itemIt.hasNext()) {
                DateFilterItem item = (DateFilterItem)itemIt.next();
                Iterator<FilterItem> packedIt = packedList.iterator();
                while(packedIt.hasNext()) {
                    DateFilterItem packedItem = (DateFilterItem)packedIt.next();
                    if(packedItem.isInFilter(item.getDate()))
                        packedItem.setNumber(packedItem.getNumber() + item.getNumber());
                }
            }
            return packedList;
        }

        @Override
        public String toString() {
            return this.getLocaleName();
        }
    },
    /**
     * Integer count column; a missing count compares as 0. It is not filterable, because
     * asFilterItem keeps the default null.
     */
    NR_VERSIONS {
        @Override
        public String getLocaleName() {
            return LocaleUtil.getString("Collection.NrVersions"); //$NON-NLS-1$
        }

        @Override
        public Class<?> getColumnClass() {
            return Integer.class;
        }

        @Override
        public Comparator<CollectionNode> getComparator() {
            Comparator<CollectionNode> comp = new Comparator<CollectionNode>() {
                @Override
                public int compare(CollectionNode n1, CollectionNode n2) {
                    Integer count1 = (Integer)n1.getAttribute(NR_VERSIONS);
                    if(count1 == null) count1 = Integer.valueOf(0);
                    Integer count2 = (Integer)n2.getAttribute(NR_VERSIONS);
                    if(count2 == null) count2 = Integer.valueOf(0);
                    return count1.compareTo(count2);
                }
            };
            return comp;
        }
    },
    /**
     * Same Integer handling as NR_VERSIONS, applied to the manifestation count.
     */
    NR_MANIFESTATIONS {
        @Override
        public String getLocaleName() {
            return LocaleUtil.getString("Collection.NrManifestations"); //$NON-NLS-1$
        }

        @Override
        public Class<?> getColumnClass() {
            return Integer.class;
        }

        @Override
        public Comparator<CollectionNode> getComparator() {
            Comparator<CollectionNode> comp = new Comparator<CollectionNode>() {
                @Override
                public int compare(CollectionNode n1, CollectionNode n2) {
                    Integer count1 = (Integer)n1.getAttribute(NR_MANIFESTATIONS);
                    if(count1 == null) count1 = Integer.valueOf(0);
                    Integer count2 = (Integer)n2.getAttribute(NR_MANIFESTATIONS);
                    if(count2 == null) count2 = Integer.valueOf(0);
                    return count1.compareTo(count2);
                }
            };
            return comp;
        }
    },
    /**
     * Date column sorted like INGEST_DATE, with the epoch standing in for a missing date. It
     * offers no filter item and keeps the default toString.
     */
    LAST_MODIFIED {
        @Override
        public String getLocaleName() {
            return LocaleUtil.getString("Collection.LastModified"); //$NON-NLS-1$
        }

        @Override
        public Class<?> getColumnClass() {
            return Date.class;
        }

        @Override
        public Comparator<CollectionNode> getComparator() {
            Comparator<CollectionNode> comp = new Comparator<CollectionNode>() {
                @Override
                public int compare(CollectionNode n1, CollectionNode n2) {
                    Date date1 = (Date)n1.getAttribute(LAST_MODIFIED);
                    if(date1 == null) date1 = new Date(0);
                    Date date2 = (Date)n2.getAttribute(LAST_MODIFIED);
                    if(date2 == null) date2 = new Date(0);
                    return date1.compareTo(date2);
                }
            };
            return comp;
        }
    },
    /**
     * Text column compared without regard to case, with a missing owner treated as an empty
     * string.
     */
    OWNER {
        @Override
        public String getLocaleName() {
            return LocaleUtil.getString("Collection.Owner"); //$NON-NLS-1$
        }

        @Override
        public Class<?> getColumnClass() {
            return String.class;
        }

        @Override
        public Comparator<CollectionNode> getComparator() {
            Comparator<CollectionNode> comp = new Comparator<CollectionNode>() {
                @Override
                public int compare(CollectionNode n1, CollectionNode n2) {
                    String str1 = (String)n1.getAttribute(OWNER);
                    if(str1 == null) str1 = new String(""); //$NON-NLS-1$
                    String str2 = (String)n2.getAttribute(OWNER);
                    if(str2 == null) str2 = new String(""); //$NON-NLS-1$
                    return str1.compareToIgnoreCase(str2);
                }
            };
            return comp;
        }
    },
    /**
     * Boolean flag column; Boolean.compareTo orders false before true.
     */
    READABLE {
        @Override
        public String getLocaleName() {
            return LocaleUtil.getString("Collection.Readable"); //$NON-NLS-1$
        }

        @Override
        public Class<?> getColumnClass() {
            return Boolean.class;
        }

        @Override
        public Comparator<CollectionNode> getComparator() {
            Comparator<CollectionNode> comp = new Comparator<CollectionNode>() {
                @Override
                public int compare(CollectionNode n1, CollectionNode n2) {
                    // No default replaces a missing value here. Both nodes must hold a non-null
                    // Boolean READABLE attribute, because the first one is dereferenced directly.
                    return ((Boolean)n1.getAttribute(READABLE)).compareTo((Boolean)n2.getAttribute(READABLE));
                }
            };
            return comp;
        }
    },
    /**
     * Boolean column compared like READABLE: false sorts before true, and both nodes need a
     * non-null value.
     */
    WRITEABLE {
        @Override
        public String getLocaleName() {
            return LocaleUtil.getString("Collection.Writeable"); //$NON-NLS-1$
        }

        @Override
        public Class<?> getColumnClass() {
            return Boolean.class;
        }

        @Override
        public Comparator<CollectionNode> getComparator() {
            Comparator<CollectionNode> comp = new Comparator<CollectionNode>() {
                @Override
                public int compare(CollectionNode n1, CollectionNode n2) {
                    return ((Boolean)n1.getAttribute(WRITEABLE)).compareTo((Boolean)n2.getAttribute(WRITEABLE));
                }
            };
            return comp;
        }
    },
    /**
     * Boolean column compared like READABLE. CollectionFilter's version filter calls the node's
     * isFirstVersion rather than reading this attribute.
     */
    FIRST_VERSION {
        @Override
        public String getLocaleName() {
            return LocaleUtil.getString("Collection.FirstVersion"); //$NON-NLS-1$
        }

        @Override
        public Class<?> getColumnClass() {
            return Boolean.class;
        }

        @Override
        public Comparator<CollectionNode> getComparator() {
            Comparator<CollectionNode> comp = new Comparator<CollectionNode>() {
                @Override
                public int compare(CollectionNode n1, CollectionNode n2) {
                    return ((Boolean)n1.getAttribute(FIRST_VERSION)).compareTo((Boolean)n2.getAttribute(FIRST_VERSION));
                }
            };
            return comp;
        }
    },
    MIMETYPE {
        @Override
        public String getLocaleName() {
            return LocaleUtil.getString("Collection.Mimetype"); //$NON-NLS-1$
        }

        @Override
        public Class<?> getColumnClass() {
            return String.class;
        }

        @Override
        public Comparator<CollectionNode> getComparator() {
            Comparator<CollectionNode> comp = new Comparator<CollectionNode>() {
                @Override
                public int compare(CollectionNode n1, CollectionNode n2) {
                    String str1 = (String)n1.getAttribute(MIMETYPE);
                    if(str1 == null) str1 = new String(""); //$NON-NLS-1$
                    String str2 = (String)n2.getAttribute(MIMETYPE);
                    if(str2 == null) str2 = new String(""); //$NON-NLS-1$
                    return str1.compareToIgnoreCase(str2);
                }
            };
            return comp;
        }

        // Explicitly hideable, the same value the default isHideable returns.
        @Override
        public boolean isHideable() {
            return true;
        }

        // Like FORMAT, renders as the localized header rather than the constant name.
        @Override
        public String toString() {
            return this.getLocaleName();
        }

    },
    /**
     * Boolean column compared like FIRST_VERSION, and it also needs a non-null Boolean on both
     * nodes.
     */
    LAST_VERSION {
        @Override
        public String getLocaleName() {
            return LocaleUtil.getString("Collection.LastVersion"); //$NON-NLS-1$
        }

        @Override
        public Class<?> getColumnClass() {
            return Boolean.class;
        }

        @Override
        public Comparator<CollectionNode> getComparator() {
            Comparator<CollectionNode> comp = new Comparator<CollectionNode>() {
                @Override
                public int compare(CollectionNode n1, CollectionNode n2) {
                    return ((Boolean)n1.getAttribute(LAST_VERSION)).compareTo((Boolean)n2.getAttribute(LAST_VERSION));
                }
            };
            return comp;
        }
    };

    /**
     * Localized column header, looked up through LocaleUtil with one "Collection." key per
     * constant; TREENAME and NAME share a key.
     */
    public abstract String getLocaleName();
    /**
     * Column value type. Each comparator except TREENAME's casts attribute values to this type, so
     * the values stored on nodes must match it.
     */
    public abstract Class<?> getColumnClass();
    /**
     * Each call builds a new comparator instance that reads only this constant's attribute;
     * TREENAME reads NAME instead.
     */
    public abstract Comparator<CollectionNode> getComparator();
    /**
     * Hideable by default; only TREENAME and NAME return false.
     */
    public boolean isHideable() { return true; }

    /**
     * Default for constants whose values cannot be filtered: null means no filter item. SIZE,
     * TYPE, FORMAT, EXTENSION and INGEST_DATE override it.
     */
    public FilterItem asFilterItem(Object value) { return null; }
    /**
     * By default the same Vector instance is returned as given; SIZE and INGEST_DATE instead
     * return a new list of range items.
     */
    public Vector<FilterItem> packFilterItems(Vector<FilterItem> itemList) { return itemList; }
}
