/*
 * Holds the article name under dps.article.name, and each setMetrics call replaces all earlier
 * values. getPageName reads the name back, or returns null once a null element has cleared it.
 */
package com.cyviren.travelbrochures.analytics.metrics;

import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.ContentElement;

/** Describes an article. */
public class ArticleMetrics extends BaseMetrics {
   public ArticleMetrics() {
      super("article");
   }

   public ArticleMetrics(Article article) {
      this();
      setMetrics(article);
   }

   public void setMetrics(ContentElement<?> contentElement) {
      clearMetrics();
      if (contentElement != null) {
         setData("name", contentElement.getName());
      }
   }

   public String getPageName() {
      return (String) getData("name");
   }
}
