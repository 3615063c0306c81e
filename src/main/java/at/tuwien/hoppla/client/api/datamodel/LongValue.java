/*
 * Wraps a single long value, as PARule uses for substituted rules.
 */
package at.tuwien.hoppla.client.api.datamodel;

/**
 * Numeric Value.
 */
public interface LongValue {
  long getValue();
}
