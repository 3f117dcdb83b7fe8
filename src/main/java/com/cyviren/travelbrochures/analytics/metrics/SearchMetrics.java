/*
 * Keeps the current search under dps.search.*. The reset methods store null, which removes the
 * key, so a cleared position or count is absent from the map rather than zero; getPageName is
 * fixed and does not read the stored data.
 */
package com.cyviren.travelbrochures.analytics.metrics;

/** Describes a search: term, previous term (refining), result count and the position opened. */
public class SearchMetrics extends BaseMetrics {
   public SearchMetrics() {
      super("search");
   }

   public void setSearchTerm(String searchTerm) {
      setData("term", searchTerm);
   }

   public String getSearchTerm() {
      return (String) getData("term");
   }

   public void setSearchPosition(int position) {
      setData("position", position);
   }

   public void resetSearchPosition() {
      setData("position", null);
   }

   public void setSearchResultCount(int resultCount) {
      setData("resultcount", resultCount);
   }

   public void resetSearchResultCount() {
      setData("resultcount", null);
   }

   public String getPageName() {
      return "Search Results";
   }
}
