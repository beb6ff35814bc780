/*
 * Runs the immutable snapshot API from start to finish: it builds a snapshot, makes a with-copy,
 * checks equality, and prints the results to standard output.
 */
import com.adobe.aam.metrics.core.ImmutableMetricSnapshot;
import com.adobe.aam.metrics.metric.Metric;
import com.adobe.aam.metrics.metric.Tags;

import java.util.HashMap;
import java.util.Map;

/** Builds a snapshot with two tags, derives a copy with another value, and prints both. */
public class Example {
  public static void main(String[] args) {
    Map<String, String> tags = new HashMap<>();
    tags.put("host", "web-1");
    tags.put("region", "eu");
    ImmutableMetricSnapshot first = ImmutableMetricSnapshot.builder()
        .name("requests")
        .type(Metric.Type.COUNT)
        .timestamp(System.currentTimeMillis())
        .value(42)
        .tags(Tags.of(tags))
        .build();
    // The value 43 differs from 42, so this returns a new instance, and first still holds 42.
    ImmutableMetricSnapshot second = first.withValue(43);
    System.out.println(first);
    System.out.println(second);
    // This prints false, because equality includes the value, and the value differs.
    System.out.println("equal: " + first.equals(second));
  }
}
