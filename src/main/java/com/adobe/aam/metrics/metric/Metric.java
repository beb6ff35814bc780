package com.adobe.aam.metrics.metric;

/**
 * A metric, as far as a {@link com.adobe.aam.metrics.core.MetricSnapshot} needs it: its kind.
 */
public interface Metric {

  /** The kind of a metric. Compared by reference, as an enum. */
  enum Type {
    COUNT,
    GAUGE,
    TIMER
  }
}
