/*
 * Gson target for one page of a paginated list. getContent repairs the list on read: it replaces
 * null with an empty ArrayList and copies any other list type into an ArrayList, so callers always
 * get a growable list.
 */
package com.solvomex.position.net.net;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a server list: {"content": [...], "totalPages": int}.
 */
public class PagedList<T> {

  private List<T> content = new ArrayList<>();

  private int totalPages;

  /**
   * Never null and mutable: callers keep it as an adapter's backing list and addAll later pages.
   */
  public List<T> getContent() {
    if (content == null) {
      content = new ArrayList<>();
    } else if (!(content instanceof ArrayList)) {
      content = new ArrayList<>(content);
    }
    return content;
  }

  public PagedList<T> setContent(List<T> content) {
    // Stored as given. getContent copies it later if it is not an ArrayList, and after that the
    // caller's list is no longer the one held.
    this.content = content;
    return this;
  }

  public int getTotalPages() {
    return totalPages;
  }

  public PagedList<T> setTotalPages(int totalPages) {
    this.totalPages = totalPages;
    return this;
  }
}
