/*
 * Shows one archived version as a tree node. The constructor builds the name from the element
 * label and ingest time and reads format, owner, count, date and size data from the Version. It
 * then adds one MigrationNode child per migration, raising ingestDate and totalSize as it goes.
 * openManifestation and restore walk the manifestations in order and use the first available
 * storage medium that succeeds, and restore then hands on to super.restore for the children. The
 * property tabs are built from the version's properties and characteristics, and a clone shares
 * the same Version reference.
 */
package at.tuwien.hoppla.client.clientgui.view.treenodes;

import at.tuwien.hoppla.client.api.datamodel.Manifestation;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Property;
import at.tuwien.hoppla.client.api.datamodel.Value;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.datamodel.VersionCharacteristic;
import at.tuwien.hoppla.client.api.datamodel.VersionProperties;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;
import at.tuwien.hoppla.client.clientgui.util.MiscUtils;
import at.tuwien.hoppla.client.storagemedia.utils.StorageMediumAccessor;
import at.tuwien.hoppla.client.utils.Utilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

/**
 * Tree node view of a version.
 * 
 */
public class VersionNode extends CollectionNode {
    /**
     * Shared with clones by reference, since the clone constructor stores the same object.
     */
    private final Version version;

    /**
     * Constructor with parameters.
     * 
     * @param v
     *            the version
     * @param parentName
     *            the parent collection pathname
     */
    public VersionNode(final Version v, final String parentName) {
        this.version = v;

        // The name is the label, an underscore and the ingest time as yyyy-MM-dd_HH:mm:ss, so two
        // versions of one element differ by timestamp.
        this.name = version.getElement().getLabel() + "_"
                + new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(version.getIngestDate());
        this.pathname = parentName + File.separatorChar + this.name;
        this.type = LocaleUtil.getString("NodeType.Version");

        Collection<Property> formats = v.getProperties().getFormats();
        for (Iterator<Property> formit = formats.iterator(); formit.hasNext();) {
            Property prop = formit.next();

            // Extension
            if (prop.getName().equals("extension")) {
                // If the property has several values, the last one wins; a null value becomes the
                // localized "undefined" text.
                for (Iterator<Value> valit = prop.getValues().iterator(); valit.hasNext();) {
                    Value val = valit.next();
                    this.extension = val.getValue() != null ? val.getValue() : LocaleUtil.getString("Filter.Undef");
                }
            }

            // DROID
            if (prop.getName().equals("droid")) {
                // droidFormat keeps the raw value even when null, while format falls back to the
                // localized "undefined" text when no format name is found; the last value wins.
                for (Iterator<Value> valit = prop.getValues().iterator(); valit.hasNext();) {
                    Value val = valit.next();
                    this.droidFormat = val.getValue();
                    this.format = Utilities.getFormatName(val.getValue()) != null ? Utilities.getFormatName(val
                            .getValue()) : LocaleUtil.getString("Filter.Undef");
                }
            }
        }

        // MIME type
        this.mimetype = Utilities.getMimeType(getDROIDFormat());

        // Owner
        this.owner = v.getProperties().getSourceOwner();

        // With no migration collection the count keeps its inherited value.
        if (v.getMigrations() != null) {
            this.nrMigrations = v.getMigrations().size();
        }
        if (v.getManifestations() != null) {
            this.nrManifestations = v.getManifestations().size();
        }

        this.ingestDate = v.getIngestDate();

        if (v.getProperties() != null) {
            this.lastModifiedDate = v.getProperties().getSourceLastModified();
        }
        // size is the version's own size; totalSize starts equal to it and then grows by each
        // migration's size below.
        this.size = calculateSize();
        this.totalSize = this.size;
        // add migrations
        int i = -1;
        // i starts at -1 so the first migration goes to index 0; it stays -1 when there are no
        // migrations, which the leaf test below relies on.
        if (v.getMigrations() != null) {
            Iterator<Migration> it = v.getMigrations().iterator();
            while (it.hasNext()) {
                i++;
                CollectionNode node = new MigrationNode(it.next(), this.pathname);
                node.setParent(this);
                // Migrations are placed at consecutive indexes 0, 1, 2… in iteration order.
                this.children.add(i, node);

                // A migration without an ingest date is skipped; otherwise ingestDate only ever
                // moves later, so it ends as the latest of the version and its migrations.
                if (node.getIngestDate() != null) {
                    if (this.ingestDate.before(node.getIngestDate())) {
                        this.ingestDate = node.getIngestDate();
                    }
                }

                // For example, a version of 100 bytes with migrations of 40 and 60 gives totalSize
                // 200.
                this.totalSize += node.getSize();
            }
        }

        // True exactly when no MigrationNode child was added.
        this.isLeaf = (i < 0);

        if (this.isLeaf) {
            this.icon = CollectionNode.versionLeafIcon;
            this.openIcon = CollectionNode.versionLeafIcon;
        } else {
            this.icon = CollectionNode.versionFolderIcon;
            this.openIcon = CollectionNode.versionFolderIcon;
        }

        this.isReadable = v.getProperties().isSourceReadable();
        this.isWriteable = v.getProperties().isSourceWritable();
    }

    /**
     * Calculate size of version.
     * 
     * @return the size
     */
    private long calculateSize() {
        // Without properties the version counts as size 0.
        if (version.getProperties() != null) {
            return version.getProperties().getSize();
        } else {
            return 0L;
        }
    }

    /**
     * Constructor used for cloning.
     * 
     * @param v
     *            the version
     */
    private VersionNode(Version v) {
        // The other fields are filled afterwards by copyNode in clone.
        this.version = v;
    }

    @Override
    public CollectionNode clone() {
        VersionNode retVal = new VersionNode(this.version);
        copyNode(retVal);

        return retVal;
    }

    /**
     * Open the manifestation of the version (from the first available storage medium that holds it).
     * 
     * @param p
     *            the project
     * @return true, if a manifestation on an available storage medium was opened
     */
    @Override
    public boolean openManifestation(final Project p) {
        boolean fileNotAvailable = true;

        // Manifestations
        Iterator<Manifestation> it = this.version.getManifestations().iterator();
        // pathname of source node
        String source = getSourceName(this);
        // The first available medium that holds the file opens it; false means none did.
        while (it.hasNext() && fileNotAvailable) {
            Manifestation m = it.next();
            // the storage medium is available and its copy is there
            if (m.getStorageMedium().isAvailable() && StorageMediumAccessor.openFile(m, p, source)) {
                fileNotAvailable = false;
                return true;
            }
        }
        // Reached when there are no manifestations or no available medium could open the file.
        return false;
    }

    /**
     * Copy manifestation of version to recovery directory (from the first available storage medium), then its
     * migrations.
     * 
     * @param p
     *            the project
     * @param source
     *            the source name
     * @param path
     *            the absolute recovery path
     */
    @Override
    public void restore(Project p, String source, String path) {
        boolean fileNotAvailable = true;

        // Manifestations
        Iterator<Manifestation> it = this.version.getManifestations().iterator();
        // Media are tried in turn until one copy succeeds.
        while (it.hasNext() && fileNotAvailable) {
            Manifestation m = it.next();
            if (m.getStorageMedium().isAvailable()) { // the storage medium is available
                try {
                    // An IOException means this copy failed and the loop moves on; other
                    // exceptions are not caught here.
                    StorageMediumAccessor.copyTo(p, source, m, path);
                    fileNotAvailable = false;
                } catch (IOException e) {
                    // this copy is missing: the next medium is tried
                }
            }
        }

        if (fileNotAvailable) { // no storage medium had the file
            // The pathname goes into the shared list of failed recoveries; super.restore still
            // runs, so the migrations are attempted even when the version itself failed.
            CollectionNode.failedRecoveryList.add(this.pathname);
        }
        // the migrations of the version
        super.restore(p, source, path);
    }

    // /////////////////////////////////////////////////////////////////////////
    // PropertiesDialog
    // /////////////////////////////////////////////////////////////////////////
    @Override
    public void addPropertyPanes(final PropertiesDialog d) {
        d.addTab(LocaleUtil.getString("NodeProp.General"), getGeneralPanel());
        // Migrations
        if (getChildren() != null && getChildCount() > 0) {
            // The migrations tab appears only when the node has children.
            d.addTab(LocaleUtil.getString("NodeProp.Migrations"), getMigrationsPanel());
        }
        d.addTab(LocaleUtil.getString("NodeProp.SystemProps"), getSystemPropertiesPanel());
        if (version.getCharacteristics() != null && !version.getCharacteristics().isEmpty()) {
            // The characteristics tab appears only when at least one characteristic exists.
            d.addTab(LocaleUtil.getString("NodeProp.VersionCharacteristics"), getCharacteristicsPanel());
        }
    }

    /**
     * Get panel with general properties (path name, size, owner, last modified, last seen, storage media,
     * formats).
     * 
     * @return the panel
     */
    private JPanel getGeneralPanel() {
        String nodef = LocaleUtil.getString("NodeProp.NotDefined");
        VersionProperties vp = version.getProperties();

        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        // Created fresh for each format row below, because every row needs its own gridy.
        GridBagConstraints gbc = null;

        int i = 0;
        // path name
        addPropertyValue(p, i++, LocaleUtil.getString("Collection.PathName"), pathname);
        addPropertySeparator(p, i++);

        // Size
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.Size"),
                MiscUtils.getSizeAsString(size.longValue()));

        // Owner
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.Owner"),
                (owner != null && !owner.isEmpty()) ? owner : nodef);

        // Last modified
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.LastModified"), MiscUtils
                .getDateAsString(vp.getSourceLastModified()));
        // Last seen
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.LastSeen"),
                MiscUtils.getDateAsString(new Date(vp.getLastSeen())));

        addPropertySeparator(p, i++);
        // Heading row with an empty value; one row per manifestation follows, with the medium
        // label and no key.
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.StoredOn"), "");
        // Manifestations
        for (Manifestation m : version.getManifestations()) {
            addPropertyValue(p, i++, null, m.getStorageMedium().getLabel());
        }

        // FORMATS
        addPropertySeparator(p, i++);
        addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.Formats"), "");
        for (Property prop : vp.getFormats()) {
            // Format rows sit in column 0 with a 20-pixel left inset, so they appear indented
            // under the heading.
            gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 20, 0, 0);
            gbc.gridy = i;
            gbc.gridx = 0;
            gbc.anchor = GridBagConstraints.WEST;
            p.add(getPropertyPanel(prop, prop.getName()), gbc);
            i++;
        }
        // Given the next free row so the filler goes below the last format.
        fillPanel(p, i);
        return p;
    }

    /**
     * Get panel with info about migrations.
     * 
     * @return the JPanel
     */
    private JPanel getMigrationsPanel() {
        // The migrations tab shows a tree view over this node and its migration children.
        return new NodeTreeView(this);
    }

    /**
     * Get panel with system properties
     * 
     * @return the panel
     */
    private JPanel getSystemPropertiesPanel() {
        VersionProperties vp = version.getProperties();

        JPanel p = new JPanel(new GridBagLayout());

        int i = 0;
        // Rows follow the key iteration order of the map; with no system properties the panel only
        // gets the filler.
        if (vp.getSystemProperties() != null && !vp.getSystemProperties().isEmpty()) {
            for (String key : vp.getSystemProperties().keySet()) {
                addPropertyValue(p, i++, key, vp.getSystemProperties().get(key));
            }
        }
        fillPanel(p, i);
        return p;
    }

    /**
     * Get panel with characteristics of the version.
     * 
     * @return the panel
     */
    private JPanel getCharacteristicsPanel() {
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        int i = 0;
        for (VersionCharacteristic vc : version.getCharacteristics()) {
            // The rule id is shown as a decimal string, heading the indented property rows of its
            // characteristic.
            addPropertyValue(p, i++, LocaleUtil.getString("NodeProp.CharacterisationRuleID"), new Long(vc
                    .getCharacterisationRuleId()).toString().trim());

            for (Property cp : vc.getCharacteristics()) {
                gbc = new GridBagConstraints();
                gbc.insets = new Insets(0, 20, 0, 0);
                gbc.gridy = i;
                gbc.gridx = 0;
                gbc.anchor = GridBagConstraints.WEST;
                p.add(getPropertyPanel(cp, cp.getName()), gbc);
                i++;
            }
            // A separator follows each characteristic group, including the last one.
            addPropertySeparator(p, i++);
        }
        fillPanel(p, i);
        return p;
    }

    @Override
    public List<StorageMedium> getStorageMedia() {
        // One entry per manifestation in order; duplicate media are not removed.
        List<StorageMedium> list = new ArrayList<>();
        for (Manifestation m : version.getManifestations()) {
            list.add(m.getStorageMedium());
        }
        return list;
    }

}
