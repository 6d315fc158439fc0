package com.dalrirel.fastscrollrecyclerview;

import java.util.HashMap;

/**
 * This interface needs to be implemented by the FastScrollRecyclerView adapter to set the sections
 */
public interface SectionIndex {
  /**
   * Values are the positions the sidebar jumps to. Keys are matched upper-cased.
   */
  public HashMap<String, Integer> getSectionMap();
}
