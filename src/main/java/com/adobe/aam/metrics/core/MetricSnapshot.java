package com.adobe.aam.metrics.core;

import com.adobe.aam.metrics.metric.Metric;
import com.adobe.aam.metrics.metric.Tags;

/**
 * One reading of a metric: its name, type, timestamp, value and tags.
 * <p>
 * {@link ImmutableMetricSnapshot#copyOf(MetricSnapshot)} turns any implementation into an immutable one.
 */
public interface MetricSnapshot {
  String name();

  Metric.Type type();

  long timestamp();

  double value();

  Tags tags();
}
