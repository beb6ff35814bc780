/*
 * JUnit tests that pin down how ImmutableMetricSnapshot behaves. They cover a strict builder (each
 * attribute set once, nulls refused, missing attributes reported), with-methods that reuse the
 * instance when nothing changes, copyOf for any MetricSnapshot, and equality, hashing and
 * printing. The shared TAGS and the helper snapshot(value) give a fixed baseline that only the
 * value varies. assertHolds checks all five accessors in one call.
 */
package com.adobe.aam.metrics.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adobe.aam.metrics.metric.Metric;
import com.adobe.aam.metrics.metric.Tags;

import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ImmutableMetricSnapshotTest {
  /**
   * Map.of gives no iteration order, but Tags sorts by name, so the printed form always lists host
   * before region.
   */
  private static final Tags TAGS = Tags.of(Map.of("host", "a", "region", "eu"));

  private static ImmutableMetricSnapshot snapshot(double value) {
    return ImmutableMetricSnapshot.builder()
        .name("requests").type(Metric.Type.COUNT).timestamp(1000L).value(value).tags(TAGS).build();
  }

  /**
   * Type and tags are checked by identity, which shows that a snapshot keeps the exact Tags object
   * it was given.
   */
  private static void assertHolds(MetricSnapshot s, String name, Metric.Type type, long timestamp, double value, Tags tags) {
    assertEquals(name, s.name());
    assertSame(type, s.type());
    assertEquals(timestamp, s.timestamp());
    assertEquals(value, s.value());
    assertSame(tags, s.tags());
  }

  // A. Build a snapshot

  @Test
  void builderGivesSnapshotHoldingItsValues() {
    assertHolds(snapshot(2.5), "requests", Metric.Type.COUNT, 1000L, 2.5, TAGS);
  }

  @Test
  void builderRefusesAnAttributeSetTwiceNamingIt() {
    // The builder is held in a variable so that its state can be checked again after a call has
    // been refused.
    ImmutableMetricSnapshot.Builder builder = (ImmutableMetricSnapshot.Builder) ImmutableMetricSnapshot.builder();
    builder.name("a").value(1.0);
    IllegalStateException e = assertThrows(IllegalStateException.class, () -> builder.value(2.0));
    assertEquals("Builder of MetricSnapshot is strict, attribute is already set: value", e.getMessage());
    // the duplicate check comes before the null check
    e = assertThrows(IllegalStateException.class, () -> builder.name(null));
    assertEquals("Builder of MetricSnapshot is strict, attribute is already set: name", e.getMessage());
  }

  @Test
  void builderRefusesNullAndLeavesTheAttributeUnset() {
    // A null type is refused even though name was already set successfully.
    assertThrows(NullPointerException.class, () -> ImmutableMetricSnapshot.builder().name("a").type(null));
    assertThrows(NullPointerException.class,
        () -> ImmutableMetricSnapshot.builder().name("a").type(Metric.Type.GAUGE).timestamp(1L).value(1.0).tags(null));
    ImmutableMetricSnapshot.Builder builder = (ImmutableMetricSnapshot.Builder) ImmutableMetricSnapshot.builder();
    // The refused null does not count as setting name, so the next line is not rejected as a
    // duplicate.
    assertThrows(NullPointerException.class, () -> builder.name(null));
    builder.name("later");
    assertEquals("later", builder.type(Metric.Type.GAUGE).timestamp(1L).value(1.0).tags(TAGS).build().name());
  }

  @Test
  void buildListsMissingAttributesInDeclarationOrder() {
    // Only value and type are set here, which leaves three required attributes missing.
    ImmutableMetricSnapshot.Builder builder = (ImmutableMetricSnapshot.Builder) ImmutableMetricSnapshot.builder();
    builder.value(1.0).type(Metric.Type.GAUGE);
    IllegalStateException e = assertThrows(IllegalStateException.class, builder::build);
    // The list follows the accessor order of MetricSnapshot and skips the attributes already set,
    // so the result is name, timestamp, tags.
    assertEquals("Cannot build MetricSnapshot, some of required attributes are not set [name, timestamp, tags]",
        e.getMessage());
  }

  // B. Derive a changed copy

  @Test
  void withChangesOneAttributeAndKeepsTheRest() {
    ImmutableMetricSnapshot s = snapshot(2.5);
    Tags other = Tags.of(Map.of("host", "b"));
    // Each call changes only its own attribute, and the last check shows that the original
    // snapshot is unchanged.
    assertHolds(s.withName("errors"), "errors", Metric.Type.COUNT, 1000L, 2.5, TAGS);
    assertHolds(s.withType(Metric.Type.GAUGE), "requests", Metric.Type.GAUGE, 1000L, 2.5, TAGS);
    assertHolds(s.withTimestamp(2000L), "requests", Metric.Type.COUNT, 2000L, 2.5, TAGS);
    assertHolds(s.withValue(7.0), "requests", Metric.Type.COUNT, 1000L, 7.0, TAGS);
    assertHolds(s.withTags(other), "requests", Metric.Type.COUNT, 1000L, 2.5, other);
    assertHolds(s, "requests", Metric.Type.COUNT, 1000L, 2.5, TAGS);
  }

  @Test
  void withTheSameValueReturnsTheSameInstance() {
    ImmutableMetricSnapshot s = snapshot(2.5);
    // new String gives an equal but distinct object, so getting the same instance back means the
    // name is compared by equality, not identity.
    assertSame(s, s.withName(new String("requests")));
    assertSame(s, s.withType(Metric.Type.COUNT));
    assertSame(s, s.withTimestamp(1000L));
    assertSame(s, s.withValue(2.5));
    assertSame(s, s.withTags(TAGS));
    ImmutableMetricSnapshot nan = snapshot(Double.NaN);
    // NaN != NaN under ==, yet the same instance comes back. 0.0 == -0.0, yet a new instance comes
    // back. Both show that values are compared by their bits.
    assertSame(nan, nan.withValue(Double.NaN));
    ImmutableMetricSnapshot zero = snapshot(0.0);
    assertNotSame(zero, zero.withValue(-0.0));
  }

  @Test
  void withRefusesNull() {
    ImmutableMetricSnapshot s = snapshot(2.5);
    assertThrows(NullPointerException.class, () -> s.withName(null));
    assertThrows(NullPointerException.class, () -> s.withType(null));
    assertThrows(NullPointerException.class, () -> s.withTags(null));
  }

  // C. Copy any MetricSnapshot

  private static MetricSnapshot plain(String name, Tags tags) {
    // Type, timestamp and value are fixed at TIMER, 5 and 0.25, while name and tags come from the
    // arguments so that tests can pass in nulls.
    return new MetricSnapshot() {
      public String name() { return name; }
      public Metric.Type type() { return Metric.Type.TIMER; }
      public long timestamp() { return 5L; }
      public double value() { return 0.25; }
      public Tags tags() { return tags; }
    };
  }

  @Test
  void copyOfCopiesAnyImplementationAndKeepsAnImmutableOne() {
    assertHolds(ImmutableMetricSnapshot.copyOf(plain("latency", TAGS)), "latency", Metric.Type.TIMER, 5L, 0.25, TAGS);
    ImmutableMetricSnapshot s = snapshot(2.5);
    // An argument that is already immutable is returned as it is, with no copy made.
    assertSame(s, ImmutableMetricSnapshot.copyOf(s));
  }

  @Test
  void copyOfRefusesNullAttributes() {
    assertThrows(NullPointerException.class, () -> ImmutableMetricSnapshot.copyOf(plain(null, TAGS)));
    assertThrows(NullPointerException.class, () -> ImmutableMetricSnapshot.copyOf(plain("latency", null)));
  }

  // D. Compare, hash and print

  @Test
  void equalsAndHashCodeCoverAllAttributesWithTagsByContent() {
    // A mutable HashMap is used so that it can be changed after the tags are made from it.
    Map<String, String> pairs = new HashMap<>(Map.of("region", "eu", "host", "a"));
    ImmutableMetricSnapshot s = snapshot(2.5);
    ImmutableMetricSnapshot same = snapshot(2.5).withTags(Tags.of(pairs));
    // Tags.of copied the pairs, so this change does not reach same, which still equals s.
    pairs.put("host", "changed");
    assertEquals(s, same);
    assertEquals(s.hashCode(), same.hashCode());
    assertNotEquals(s, s.withName("errors"));
    assertNotEquals(s, s.withType(Metric.Type.GAUGE));
    assertNotEquals(s, s.withTimestamp(1L));
    assertNotEquals(s, s.withValue(3.0));
    // Dropping the region pair makes the tags unequal by content.
    assertNotEquals(s, s.withTags(Tags.of(Map.of("host", "a"))));
    assertNotEquals(s, plain("requests", TAGS));
  }

  @Test
  void valuesCompareByTheirBits() {
    // NaN snapshots are equal to each other and hash alike, because the value is compared by bits.
    assertEquals(snapshot(Double.NaN), snapshot(Double.NaN));
    assertEquals(snapshot(Double.NaN).hashCode(), snapshot(Double.NaN).hashCode());
    assertNotEquals(snapshot(0.0), snapshot(-0.0));
  }

  @Test
  void toStringShowsEveryAttribute() {
    // The tags appear sorted by name, as Tags stores them in a TreeMap.
    assertEquals("MetricSnapshot{name=requests, type=COUNT, timestamp=1000, value=2.5, tags={host=a, region=eu}}",
        snapshot(2.5).toString());
  }
}
