package com.adobe.aam.metrics.metric;

import java.util.Map;
import java.util.TreeMap;

/**
 * The tags of one metric reading: name/value pairs, held as an immutable value.
 * Two instances with the same pairs are equal and have the same hash code.
 */
public final class Tags {
  private final Map<String, String> tags;

  // The copy is never handed out, so it cannot change after it is made.
  private Tags(Map<String, String> tags) {
    this.tags = tags;
  }

  /**
   * Creates tags from a copy of the given pairs; later changes to {@code tags} do not show here.
   * @param tags Tag names mapped to their values
   * @return The tags, sorted by name
   */
  public static Tags of(Map<String, String> tags) {
    return new Tags(new TreeMap<>(tags));
  }

  @Override
  public boolean equals(Object another) {
    return this == another
        || another instanceof Tags && tags.equals(((Tags) another).tags);
  }

  @Override
  public int hashCode() {
    return tags.hashCode();
  }

  /**
   * @return The pairs, as {@code {name=value, ...}}
   */
  @Override
  public String toString() {
    return tags.toString();
  }
}
