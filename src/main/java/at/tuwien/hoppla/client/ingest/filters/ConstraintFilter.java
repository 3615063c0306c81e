/*
 * Decides for each element whether it is left out, looking only at its last version, and reports
 * the constraint's size bounds as its configuration.
 */
package at.tuwien.hoppla.client.ingest.filters;

import at.tuwien.hoppla.client.api.datamodel.Constraint;
import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.filter.ElementFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * Leaves out the elements whose last version does not meet the constraint; with no constraint
 * nothing is left out.
 */
public class ConstraintFilter implements ElementFilter {

    private final Constraint constraint;

    public ConstraintFilter(final Constraint constraint) {
        this.constraint = constraint;
    }

    @Override
    public boolean isFilteredOut(final Element element) {
        // Short circuits on a null constraint, so meetsConstraint is never called in that case.
        return constraint != null && !constraint.meetsConstraint(element.getLastVersion());
    }

    @Override
    public Map<String, String> getConfig() {
        final Map<String, String> config = new HashMap<String, String>();
        // Without a constraint the map stays empty; otherwise both bounds are stored as decimal
        // strings, so a minimum of 1024 becomes "1024".
        if (constraint != null) {
            config.put("minSize", String.valueOf(constraint.getMinSize()));
            config.put("maxSize", String.valueOf(constraint.getMaxSize()));
        }
        return config;
    }
}
