/*
 * Copies an array or iterable into a private ArrayList at creation, so later changes to the source
 * are not seen. map builds a new wrapper, and forEach and join walk the copy in order.
 */
package com.solvomex.position.net.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Small fluent wrapper over a list. A null source counts as empty.
 */
public class Linq<T> {

  private final List<T> items;

  private Linq(List<T> items) {
    this.items = items;
  }

  public static <T> Linq<T> of(T[] array) {
    List<T> list = new ArrayList<>();
    if (array != null) {
      Collections.addAll(list, array);
    }
    return new Linq<>(list);
  }

  public static <T> Linq<T> of(Iterable<T> iterable) {
    List<T> list = new ArrayList<>();
    if (iterable != null) {
      for (T item : iterable) {
        list.add(item);
      }
    }
    return new Linq<>(list);
  }

  public void forEach(Consumer<? super T> action) {
    for (T item : items) {
      action.accept(item);
    }
  }

  public <R> Linq<R> map(Function<? super T, ? extends R> mapper) {
    // Sized to the source, with exactly one output per item, in the same order.
    List<R> mapped = new ArrayList<>(items.size());
    for (T item : items) {
      mapped.add(mapper.apply(item));
    }
    return new Linq<>(mapped);
  }

  /**
   * String.valueOf of each item, separated by the given text.
   */
  public String join(String separator) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < items.size(); i++) {
      if (i > 0) {
        sb.append(separator);
      }
      // append(Object) uses String.valueOf, so a null item prints as "null". For example, items 1,
      // 2, 3 joined with "-" give "1-2-3".
      sb.append(items.get(i));
    }
    return sb.toString();
  }
}
