package com.adobe.aam.metrics.core;

import com.adobe.aam.metrics.metric.Metric;
import com.adobe.aam.metrics.metric.Tags;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable implementation of {@link MetricSnapshot}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableMetricSnapshot.builder()}.
 */
@SuppressWarnings({"all"})
public final class ImmutableMetricSnapshot implements MetricSnapshot {
  private final String name;
  private final Metric.Type type;
  private final long timestamp;
  private final double value;
  private final Tags tags;

  // No null checks here; every caller in this class (the builder and the with* methods) rejects
  // null name, type and tags before calling.
  private ImmutableMetricSnapshot(
      String name,
      Metric.Type type,
      long timestamp,
      double value,
      Tags tags) {
    this.name = name;
    this.type = type;
    this.timestamp = timestamp;
    this.value = value;
    this.tags = tags;
  }

  /**
   * @return The value of the {@code name} attribute
   */
  @Override
  public String name() {
    return name;
  }

  /**
   * @return The value of the {@code type} attribute
   */
  @Override
  public Metric.Type type() {
    return type;
  }

  /**
   * @return The value of the {@code timestamp} attribute
   */
  @Override
  public long timestamp() {
    return timestamp;
  }

  /**
   * @return The value of the {@code value} attribute
   */
  @Override
  public double value() {
    return value;
  }

  /**
   * @return The value of the {@code tags} attribute
   */
  @Override
  public Tags tags() {
    return tags;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MetricSnapshot#name() name} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMetricSnapshot withName(String value) {
    // A null value fails this equals check and then throws NullPointerException below, so null is
    // never stored.
    if (this.name.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "name");
    return new ImmutableMetricSnapshot(newValue, this.type, this.timestamp, this.value, this.tags);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MetricSnapshot#type() type} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for type
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMetricSnapshot withType(Metric.Type value) {
    // Enum-style reference comparison; a null value is never equal to the stored non-null type, so
    // it reaches requireNonNull and throws.
    if (this.type == value) return this;
    Metric.Type newValue = Objects.requireNonNull(value, "type");
    return new ImmutableMetricSnapshot(this.name, newValue, this.timestamp, this.value, this.tags);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MetricSnapshot#timestamp() timestamp} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for timestamp
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMetricSnapshot withTimestamp(long value) {
    if (this.timestamp == value) return this;
    return new ImmutableMetricSnapshot(this.name, this.type, value, this.value, this.tags);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MetricSnapshot#value() value} attribute.
   * A bit-wise equality is used to account not only for {@code 0.0} and {@code -0.0} but {@code NaN} as well.
   * @param value A new value for value
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMetricSnapshot withValue(double value) {
    // Bit comparison means withValue(NaN) on a NaN snapshot returns this, while withValue(-0.0) on
    // a 0.0 snapshot returns a new copy, since 0.0 and -0.0 have different bits.
    if (Double.doubleToLongBits(this.value) == Double.doubleToLongBits(value)) return this;
    return new ImmutableMetricSnapshot(this.name, this.type, this.timestamp, value, this.tags);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MetricSnapshot#tags() tags} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for tags
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMetricSnapshot withTags(Tags value) {
    if (this.tags == value) return this;
    Tags newValue = Objects.requireNonNull(value, "tags");
    return new ImmutableMetricSnapshot(this.name, this.type, this.timestamp, this.value, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableMetricSnapshot} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableMetricSnapshot
        && equalTo((ImmutableMetricSnapshot) another);
  }

  private boolean equalTo(ImmutableMetricSnapshot another) {
    // value is compared by its bits, the same form Double.hashCode uses, so equals stays
    // consistent with hashCode, and two NaN snapshots are equal.
    return name.equals(another.name)
        && type.equals(another.type)
        && timestamp == another.timestamp
        && Double.doubleToLongBits(value) == Double.doubleToLongBits(another.value)
        && tags.equals(another.tags);
  }

  /**
   * Computes a hash code from attributes: {@code name}, {@code type}, {@code timestamp}, {@code value}, {@code tags}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + fieldHash, with int overflow wrapping silently. Reordering
    // these lines changes the hash values but keeps them consistent with equals.
    int h = 5381;
    h += (h << 5) + name.hashCode();
    h += (h << 5) + type.hashCode();
    h += (h << 5) + Long.hashCode(timestamp);
    h += (h << 5) + Double.hashCode(value);
    h += (h << 5) + tags.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code MetricSnapshot} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "MetricSnapshot{"
        + "name=" + name
        + ", type=" + type
        + ", timestamp=" + timestamp
        + ", value=" + value
        + ", tags=" + tags
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link MetricSnapshot} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable MetricSnapshot instance
   */
  public static ImmutableMetricSnapshot copyOf(MetricSnapshot instance) {
    // Returns the same instance, not a copy. A null instance fails instanceof and then throws
    // NullPointerException on the first accessor call below.
    if (instance instanceof ImmutableMetricSnapshot) {
      return (ImmutableMetricSnapshot) instance;
    }
    // Any null accessor result makes the matching builder setter throw NullPointerException.
    return ImmutableMetricSnapshot.builder()
        .name(instance.name())
        .type(instance.type())
        .timestamp(instance.timestamp())
        .value(instance.value())
        .tags(instance.tags())
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableMetricSnapshot ImmutableMetricSnapshot}.
   * <pre>
   * ImmutableMetricSnapshot.builder()
   *    .name(String) // required {@link MetricSnapshot#name() name}
   *    .type(com.adobe.aam.metrics.metric.Metric.Type) // required {@link MetricSnapshot#type() type}
   *    .timestamp(long) // required {@link MetricSnapshot#timestamp() timestamp}
   *    .value(double) // required {@link MetricSnapshot#value() value}
   *    .tags(com.adobe.aam.metrics.metric.Tags) // required {@link MetricSnapshot#tags() tags}
   *    .build();
   * </pre>
   * @return A new ImmutableMetricSnapshot builder
   */
  public static ImmutableMetricSnapshot.NameBuildStage builder() {
    // Callers see only the first stage, so the compiler enforces the order name, type, timestamp,
    // value, tags before build() becomes reachable.
    return new ImmutableMetricSnapshot.Builder();
  }

  /** First stage of the staged builder for {@link ImmutableMetricSnapshot ImmutableMetricSnapshot}. */
  public interface NameBuildStage {
    TypeBuildStage name(String name);
  }

  // Each stage returns the next one, so an attribute cannot be skipped without a cast to Builder;
  // the runtime initBits checks still cover that case.
  public interface TypeBuildStage {
    TimestampBuildStage type(Metric.Type type);
  }

  public interface TimestampBuildStage {
    ValueBuildStage timestamp(long timestamp);
  }

  public interface ValueBuildStage {
    TagsBuildStage value(double value);
  }

  public interface TagsBuildStage {
    BuildFinal tags(Tags tags);
  }

  public interface BuildFinal {
    ImmutableMetricSnapshot build();
  }

  /** Builds instances of type {@link ImmutableMetricSnapshot ImmutableMetricSnapshot}. */
  public static final class Builder implements NameBuildStage, TypeBuildStage, TimestampBuildStage, ValueBuildStage, TagsBuildStage, BuildFinal {
    private static final long INIT_BIT_NAME = 0x1L;
    private static final long INIT_BIT_TYPE = 0x2L;
    private static final long INIT_BIT_TIMESTAMP = 0x4L;
    private static final long INIT_BIT_VALUE = 0x8L;
    private static final long INIT_BIT_TAGS = 0x10L;
    /**
     * 0x1f has all five INIT_BIT flags set, one per required attribute. Each setter clears its own
     * bit, and build() succeeds only at 0. After name and type are set, initBits is 0x1c.
     */
    private long initBits = 0x1f;

    private String name;
    private Metric.Type type;
    /**
     * timestamp and value are primitives and cannot signal "unset" with null, which is why setting
     * is tracked in initBits rather than by field values.
     */
    private long timestamp;
    private double value;
    private Tags tags;

    private Builder() {
    }

    /**
     * Initializes the value for the {@link MetricSnapshot#name() name} attribute.
     * @param name The value for name 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final Builder name(String name) {
      // The duplicate check runs before the null check, so a second call throws
      // IllegalStateException even with a null argument. A null first call throws before the bit
      // is cleared, so the attribute stays unset and can still be set later.
      checkNotIsSet(nameIsSet(), "name");
      this.name = Objects.requireNonNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return this;
    }

    /**
     * Initializes the value for the {@link MetricSnapshot#type() type} attribute.
     * @param type The value for type 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final Builder type(Metric.Type type) {
      checkNotIsSet(typeIsSet(), "type");
      this.type = Objects.requireNonNull(type, "type");
      initBits &= ~INIT_BIT_TYPE;
      return this;
    }

    /**
     * Initializes the value for the {@link MetricSnapshot#timestamp() timestamp} attribute.
     * @param timestamp The value for timestamp 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final Builder timestamp(long timestamp) {
      checkNotIsSet(timestampIsSet(), "timestamp");
      this.timestamp = timestamp;
      initBits &= ~INIT_BIT_TIMESTAMP;
      return this;
    }

    /**
     * Initializes the value for the {@link MetricSnapshot#value() value} attribute.
     * @param value The value for value 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final Builder value(double value) {
      checkNotIsSet(valueIsSet(), "value");
      this.value = value;
      initBits &= ~INIT_BIT_VALUE;
      return this;
    }

    /**
     * Initializes the value for the {@link MetricSnapshot#tags() tags} attribute.
     * @param tags The value for tags 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public final Builder tags(Tags tags) {
      checkNotIsSet(tagsIsSet(), "tags");
      this.tags = Objects.requireNonNull(tags, "tags");
      initBits &= ~INIT_BIT_TAGS;
      return this;
    }

    /**
     * Builds a new {@link ImmutableMetricSnapshot ImmutableMetricSnapshot}.
     * @return An immutable instance of MetricSnapshot
     * @throws IllegalStateException if any required attributes are missing
     */
    @Override
    public ImmutableMetricSnapshot build() {
      checkRequiredAttributes();
      return new ImmutableMetricSnapshot(name, type, timestamp, value, tags);
    }

    private boolean nameIsSet() {
      return (initBits & INIT_BIT_NAME) == 0;
    }

    private boolean typeIsSet() {
      return (initBits & INIT_BIT_TYPE) == 0;
    }

    private boolean timestampIsSet() {
      return (initBits & INIT_BIT_TIMESTAMP) == 0;
    }

    private boolean valueIsSet() {
      return (initBits & INIT_BIT_VALUE) == 0;
    }

    private boolean tagsIsSet() {
      return (initBits & INIT_BIT_TAGS) == 0;
    }

    private void checkNotIsSet(boolean isSet, String name) {
      if (isSet) throw new IllegalStateException("Builder of MetricSnapshot is strict, attribute is already set: " + name);
    }

    private void checkRequiredAttributes() throws IllegalStateException {
      // Any bit still set means at least one required attribute was never given.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    /**
     * Missing names are listed in declaration order. With only name and type set, the message ends
     * in [timestamp, value, tags].
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if (!nameIsSet()) attributes.add("name");
      if (!typeIsSet()) attributes.add("type");
      if (!timestampIsSet()) attributes.add("timestamp");
      if (!valueIsSet()) attributes.add("value");
      if (!tagsIsSet()) attributes.add("tags");
      return "Cannot build MetricSnapshot, some of required attributes are not set " + attributes;
    }
  }
}
