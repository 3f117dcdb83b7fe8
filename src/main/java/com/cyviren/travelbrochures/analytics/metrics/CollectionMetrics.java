/*
 * Describes the shown collection under dps.collection.*, either from a CollectionElement, whose
 * content decides the type, or from a Collection with an explicit type. The open count and search
 * term are added on top and last until the next setMetrics call clears them.
 */
package com.cyviren.travelbrochures.analytics.metrics;

import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.joins.CollectionElement;

/** Describes a collection: name, type, open count and, for search results, the search term. */
public class CollectionMetrics extends BaseMetrics {
   /**
    * toString returns the display label, so SEARCH prints as Search.
    */
   public enum CollectionType {
      HOME("Home"),
      STATIC("Static"),
      SEARCH("Search");

      private final String _name;

      CollectionType(String name) {
         _name = name;
      }

      @Override
      public String toString() {
         return _name;
      }
   }

   public CollectionMetrics() {
      super("collection");
   }

   public CollectionMetrics(CollectionElement collectionElement) {
      this();
      setMetrics(collectionElement);
   }

   /** Describes the element's content; a null element clears the metrics. */
   public void setMetrics(CollectionElement collectionElement) {
      ContentElement<?> content = collectionElement == null ? null : collectionElement.getContentElement();
      // Collection content goes to the two-argument overload, typed SEARCH when isSearch() is true
      // and STATIC otherwise. Any other content is recorded by name with type STATIC.
      if (content instanceof Collection) {
         Collection collection = (Collection) content;
         setMetrics(collection, collection.isSearch() ? CollectionType.SEARCH : CollectionType.STATIC);
      }
      else {
         clearMetrics();
         if (content != null) {
            setData("name", content.getName());
            setData("type", CollectionType.STATIC);
         }
      }
   }

   public void setMetrics(Collection collection, CollectionType collectionType) {
      clearMetrics();
      if (collection != null) {
         setData("name", collection.getName());
      }
      // The type is written even for a null collection, so such a call leaves only the type; a
      // null type removes that key too.
      setData("type", collectionType);
   }

   public String getCollectionName() {
      return (String) getData("name");
   }

   public String getPageName() {
      return getCollectionName();
   }

   public void setCollectionOpenCount(int openCount) {
      setData("opencount", openCount);
   }

   public void setSearchCollectionMetrics(String searchTerm) {
      setData("searchterm", searchTerm);
   }
}
